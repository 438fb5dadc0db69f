/*
 * Application exception that records a severity and the class and method names. takeAction logs it
 * with the class name as tag and shows a message to the user as a toast on the activity's UI
 * thread.
 */
package com.ixnorel.r.service.callback;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Application exception carrying a severity, the class and the method where it was raised.
 */
public class GPRException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ExceptionType {
        SEVERE, WARNING
    }

    private final ExceptionType type;
    private final String className;
    private final String methodName;

    public GPRException(ExceptionType type, Throwable cause, String className, String methodName) {
        // The cause's message becomes this exception's message, so getMessage() shows the
        // underlying error; a null cause leaves it null.
        super(cause != null ? cause.getMessage() : null, cause);
        this.type = type;
        this.className = className;
        this.methodName = methodName;
    }

    public GPRException(ExceptionType type, String className, String methodName, String message) {
        super(message);
        this.type = type;
        this.className = className;
        this.methodName = methodName;
    }

    public GPRException(ExceptionType type, String className, String methodName) {
        this(type, className, methodName, null);
    }

    public ExceptionType getType() {
        return type;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Logs the exception and shows the message to the user, from any thread. With no activity the
     * message is only logged.
     */
    public void takeAction(final String message, final Activity activity) {
        // The log line joins the method name, the user text and getMessage(), for example
        // "doInBackground: Failed to Load Physician Details! (null)" when there is no message;
        // passing this adds the stack trace.
        Log.e(className == null ? "GPRException" : className,
                methodName + ": " + message + " (" + getMessage() + ")", this);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}

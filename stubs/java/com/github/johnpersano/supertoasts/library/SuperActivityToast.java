// Stand-in for SuperToasts (com.github.johnpersano.supertoasts), an outside library not served by
// any registry. Only the members the app calls; the text is shown as a plain android.widget.Toast.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.widget.Toast;

public class SuperActivityToast {

    // The look setters (icon, colours, frame, progress, animations) keep nothing: a plain toast
    // has none of them.

    private final Context context;
    private String text = "";
    private int duration = 2000;
    private Toast toast;

    public SuperActivityToast(Context context) {
        this.context = context;
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    /** Milliseconds; anything above 2 seconds shows as Toast.LENGTH_LONG. */
    public SuperActivityToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SuperActivityToast setButtonIconResource(int buttonIconResource) {
        return this;
    }

    public SuperActivityToast setProgressBarColor(int progressBarColor) {
        return this;
    }

    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public SuperActivityToast setIndeterminate(boolean indeterminate) {
        return this;
    }

    public SuperActivityToast setProgress(int progress) {
        return this;
    }

    public SuperActivityToast setProgressMax(int progressMax) {
        return this;
    }

    public SuperActivityToast setColor(int color) {
        return this;
    }

    public SuperActivityToast setAnimations(int animations) {
        return this;
    }

    public void show() {
        // The platform toast lasts its own short or long time, never the exact number of
        // milliseconds for which SuperToasts would keep its toast up.
        toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

}

/*
 * Gives every screen test the same starting point and clean-up. Before each test it clears
 * singletons, credentials and DataHolder statics, starts a new BackendStub and publishes its URL.
 * After each test it drains pending AsyncTasks before it stops the stub, so no task talks to a
 * server that is gone. The helpers let tests type, click, follow started activities, read dialogs
 * and spin the main looper until a condition holds.
 */
package com.ixnorel.r;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.fe.activity.DataHolder;
import com.ixnorel.r.fe.activity.PhysicianHomeActivity;
import com.ixnorel.r.fe.activity.SigninActivity;
import com.ixnorel.r.service.datamodel.PhyFilter;
import com.ixnorel.r.stub.backend.BackendStub;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.GPRContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app's screens against the backend stand-in: starts the stand-in,
 * points the app at it, clears the app's process-wide state, and waits for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Nulling these singleton fields makes the next getInstance build new objects, so one
        // test's database and user do not carry over.
        setStatic(GprDatabaseHelper.class, "sInstance", null);
        setStatic(GPRContext.class, "instance", null);
        // Removing the stored credentials ensures that no test begins with a saved sign-in.
        CredentialManager.getInstance().remove();
        DataHolder.setCountries(null);
        DataHolder.setSpecialities(null);
        DataHolder.setSuperSpecialities(null);
        DataHolder.setLoggedInUser(null);
        DataHolder.setCurrentReferral(null);
        // The filter maps are reset to empty maps, not to null.
        DataHolder.setSpecialityFilterMap(new TreeMap<String, PhyFilter>());
        DataHolder.setSuperSpecialityFilterMap(new TreeMap<String, PhyFilter>());
        DataHolder.setCountryFilterMap(new TreeMap<String, PhyFilter>());
        DataHolder.lastSearchTotalCount = 0;
        // A new stub for each test gives every test its own users, referrals and recorded
        // requests.
        backend = BackendStub.start(0);
        // Set before any activity is built, so the app's first requests already go to this stub.
        System.setProperty("ixnorel.backend.url", backend.baseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        try {
            // Draining happens inside try, so the property is cleared and the stub stopped even
            // when draining times out.
            drainBackgroundWork();
        } finally {
            System.clearProperty("ixnorel.backend.url");
            backend.stop();
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Works on private static fields without rerunning the class's static initialisation.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Waits until the AsyncTask executors have run everything queued so far, then delivers what
     * those tasks posted to the main looper.
     */
    protected static void drainBackgroundWork() throws InterruptedException {
        CountDownLatch serial = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this marker counts down only after
        // every earlier serial task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
        assertTrue("serial AsyncTasks still running", serial.await(15, TimeUnit.SECONDS));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        // The pool has no such ordering, so it is polled every 20 ms until no thread is active and
        // nothing is queued, and it fails after 15 s.
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            assertTrue("pooled AsyncTasks still running", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Results that the tasks posted to the paused main looper run only when idle() is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets posted results run before each check; the loop fails an assertion
            // after 15 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the device look offline; the other branch reports a connected
        // Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The activity the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class is checked first, then the activity is built from that same intent so
        // that its extras reach the new screen.
        assertTrue("expected " + type.getSimpleName() + " to start, got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** All texts shown by the latest dialog, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed earlier dialog reads as "".
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    protected static void collectTexts(View view, StringBuilder into) {
        if (view instanceof TextView) {
            // Each text ends with a newline, so callers match with contains rather than equals.
            into.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Signs in through the launcher screen and returns the home screen it opens. */
    protected PhysicianHomeActivity signIn(String username, String password) {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.signin_username, username);
        type(signin, R.id.signin_password, password);
        signin.findViewById(R.id.signin_button).performClick();
        // Sign-in finishes the launcher once the backend accepts the user, so finishing marks
        // success; a refusal leaves it open until the wait times out.
        waitUntil("sign-in", () -> signin.isFinishing());
        return next(signin, PhysicianHomeActivity.class);
    }
}

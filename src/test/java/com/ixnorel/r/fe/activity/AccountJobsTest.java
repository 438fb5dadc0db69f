/*
 * Drives the account flows through the real activities against BackendStub. The flows are sign-up
 * by phone or email, sign-in success and refusal, sign-out, forgotten-password reset, password
 * change and push registration. Each test seeds users on the stub and clicks through the screens
 * with the AppTestSupport helpers. It then checks the stored user, credentials, chat preferences
 * and local data, as well as what the stub recorded.
 */
package com.ixnorel.r.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.r.AppTestSupport;
import com.ixnorel.r.R;
import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.utility.AppPreference;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.GPRContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestSupport {

    /**
     * The full number that the sign-up screen builds from country code "44" and number
     * "7700900123"; other tests seed users under it directly.
     */
    private static final String PHONE = "447700900123";

    private SigninActivity launcher() {
        return Robolectric.buildActivity(SigninActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean flagSent() {
        // Set once the push registration has been sent and cleared again on sign-out, as the tests
        // below rely on.
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("registration_id_sent", false);
    }

    @Test
    public void phoneSignUpReachesHome() {
        // The controller is kept so that the launcher's lifecycle can be driven at the end.
        ActivityController<SigninActivity> launcher = Robolectric.buildActivity(SigninActivity.class).setup();
        SigninActivity signin = launcher.get();
        signin.findViewById(R.id.signup_link).performClick();
        SignupPhoneActivity phone = next(signin, SignupPhoneActivity.class);
        // Specialities must have loaded before the details screen's spinner is used.
        waitUntil("specialities", () -> DataHolder.getSpecialities() != null);
        type(phone, R.id.country_code, "44");
        type(phone, R.id.phone_number, "7700900123");
        phone.findViewById(R.id.continue_button).performClick();
        waitUntil("validation", phone::isFinishing);

        SignupUserDetailActivity details = next(phone, SignupUserDetailActivity.class);
        type(details, R.id.first_name, "Ada");
        type(details, R.id.last_name, "Lovelace");
        ((Spinner) details.findViewById(R.id.speciality)).setSelection(1);
        type(details, R.id.reg_num, "R-1");
        type(details, R.id.password, "pw1234");
        details.findViewById(R.id.submit).performClick();
        waitUntil("account created", details::isFinishing);
        assertTrue(backend.user(PHONE).contains(DataHolder.getSpecialities().get(0).getName()));

        SignupConfirmationActivity done = next(details, SignupConfirmationActivity.class);
        assertEquals(PHONE, text(done, R.id.username));
        // Each tap toggles the field between the real password and the tap_to_see_password prompt.
        done.findViewById(R.id.password).performClick();
        assertEquals("pw1234", text(done, R.id.password));
        done.findViewById(R.id.password).performClick();
        assertEquals(done.getString(R.string.tap_to_see_password), text(done, R.id.password));
        done.findViewById(R.id.auto_signin).performClick();
        waitUntil("auto sign-in", done::isFinishing);
        next(done, PhysicianHomeActivity.class);
        assertEquals(PHONE, GPRContext.getInstance().getCurrentUser(app()).getUsername());
        assertFalse("the launcher stays under the sign-up screens", signin.isFinishing());
        launcher.pause().stop().restart();
        assertTrue("Back from home leaves the app", signin.isFinishing());
    }

    @Test
    public void emailSignUpChecksTheAddressAndTheLinksGoBack() {
        // The address is registered first so that the second attempt gets the server's
        // duplicate-user error.
        backend.addUser("taken@example.com", "pw1234", "Taken", "User", 1);
        SigninActivity signin = launcher();
        signin.findViewById(R.id.signup_link).performClick();
        SignupPhoneActivity phone = next(signin, SignupPhoneActivity.class);
        phone.findViewById(R.id.signup_with_email).performClick();
        SignupEmailActivity email = next(phone, SignupEmailActivity.class);

        type(email, R.id.email_address, "not-an-address");
        email.findViewById(R.id.continue_button).performClick();
        // A malformed address is refused without waiting, so no request is needed for this check.
        assertTrue(dialogText().contains("Invalid Email Address"));
        type(email, R.id.email_address, "taken@example.com");
        email.findViewById(R.id.continue_button).performClick();
        waitUntil("server's error", () -> dialogText().contains("User taken@example.com already exists"));
        // After either refusal, no next screen has been started.
        assertNull(shadowOf(email).peekNextStartedActivity());

        email.findViewById(R.id.signin_link).performClick();
        assertTrue(email.isFinishing());
        assertFalse("back on the sign-in screen", signin.isFinishing());
    }

    @Test
    public void signInStoresTheUserThenTheLauncherGoesStraightHome() {
        // addUser returns the enrollment id, which must end up both as the current user's id and
        // as the chat login.
        long id = backend.addUser(PHONE, "pw1234", "Ada", "Lovelace", 1);
        signIn(PHONE, "pw1234");
        assertEquals(Long.valueOf(id), GPRContext.getInstance().getCurrentUser(app()).getEnrollmentId());
        AppPreference chat = new AppPreference(app());
        assertEquals(String.valueOf(id), chat.getUserId());
        assertEquals("pw1234", chat.getUserPassword());

        // A second launcher with a stored user finishes at once and opens home without showing the
        // form.
        SigninActivity again = launcher();
        assertTrue(again.isFinishing());
        next(again, PhysicianHomeActivity.class);
    }

    @Test
    public void signInWithAWrongPasswordStays() {
        backend.addUser(PHONE, "pw1234", "Ada", "Lovelace", 1);
        SigninActivity signin = launcher();
        type(signin, R.id.signin_username, PHONE);
        type(signin, R.id.signin_password, "wrong");
        signin.findViewById(R.id.signin_button).performClick();
        // A wrong password shows up only as a toast, and no user is stored.
        waitUntil("refusal", () -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signin.isFinishing());
        assertNull(GPRContext.getInstance().getCurrentUser(app()));
    }

    @Test
    public void signOutClearsTheUserAndData() {
        long me = backend.addUser(PHONE, "pw1234", "Ada", "Lovelace", 1);
        // A referral from a second user gives home data to download, so the test can see local
        // data exist before sign-out clears them.
        backend.addReferral(backend.addUser("b@example.com", "pw", "Bo", "B", 1), me, "Pat", "Cough");
        PhysicianHomeActivity home = signIn(PHONE, "pw1234");
        GprDatabaseHelper db = GprDatabaseHelper.getInstance(app());
        // Waits for both the stored referrals and the registration flag, so sign-out meets a fully
        // loaded home.
        waitUntil("referrals stored", () -> !db.getIncomingReferralsOffline(0, 10).isEmpty() && flagSent());

        shadowOf(home).clickMenuItem(R.id.action_sign_out);
        assertTrue(home.isFinishing());
        assertNull(GPRContext.getInstance().getCurrentUser(app()));
        assertNull(CredentialManager.getInstance().get(app()));
        assertTrue(db.getIncomingReferralsOffline(0, 10).isEmpty());
        assertFalse(flagSent());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), intent.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK drops every screen of the old session from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void forgotAndResetSignsInWithTheNewPassword() {
        backend.addUser(PHONE, "old1", "Ada", "Lovelace", 1);
        SigninActivity signin = launcher();
        signin.findViewById(R.id.forgot_password_link).performClick();
        ForgotPasswordActivity forgot = next(signin, ForgotPasswordActivity.class);
        type(forgot, R.id.mobile_number, PHONE);
        forgot.findViewById(R.id.submit).performClick();
        waitUntil("code sent", () -> dialogText().contains("Password reset code sent to SMS"));
        assertFalse(forgot.isFinishing());
        // button1 is the dialog's positive button; the forgot screen finishes only after it is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil("message closed", forgot::isFinishing);

        PasswordResetActivity reset = next(forgot, PasswordResetActivity.class);
        String code = backend.lastCode(PHONE);
        // Any six digits other than the real code serve as the wrong one; "111111" is used only
        // when the real code is "000000".
        type(reset, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.password, "new1");
        reset.findViewById(R.id.submit).performClick();
        waitUntil("wrong code refused", () -> dialogText().contains("Invalid reset code"));

        type(reset, R.id.code, code);
        reset.findViewById(R.id.submit).performClick();
        waitUntil("reset and signed in", reset::isFinishing);
        next(reset, PhysicianHomeActivity.class);
        // The new password must reach both the server and the chat password kept in AppPreference.
        assertEquals("new1", backend.password(PHONE));
        assertEquals("new1", new AppPreference(app()).getUserPassword());
    }

    @Test
    public void changePasswordThenSignInWithTheNewOne() {
        backend.addUser(PHONE, "old1", "Ada", "Lovelace", 1);
        PhysicianHomeActivity home = signIn(PHONE, "old1");
        // The token is read before the change so the check at the end can show that the automatic
        // sign-in got a new one.
        String oldToken = GPRContext.getInstance().getCurrentUser(app()).getToken();
        shadowOf(home).clickMenuItem(R.id.action_change_password);
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);

        type(change, R.id.old_password, "nope");
        type(change, R.id.new_password, "new1");
        type(change, R.id.confirm_password, "new1");
        change.findViewById(R.id.submit).performClick();
        waitUntil("refusal", () -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        type(change, R.id.old_password, "old1");
        change.findViewById(R.id.submit).performClick();
        waitUntil("changed and signed in again", change::isFinishing);
        // After the change the app goes back to the launcher, which signs in with the new password
        // and opens home by itself.
        SigninActivity signin = next(change, SigninActivity.class);
        next(signin, PhysicianHomeActivity.class);
        assertEquals("new1", backend.password(PHONE));
        assertEquals("new1", new AppPreference(app()).getUserPassword());
        assertNotEquals(oldToken, GPRContext.getInstance().getCurrentUser(app()).getToken());
    }

    @Test
    public void pushRegistrationIsSentOncePerSignIn() throws Exception {
        long id = backend.addUser(PHONE, "pw1234", "Ada", "Lovelace", 1);
        PhysicianHomeActivity home = signIn(PHONE, "pw1234");
        waitUntil("registered", AccountJobsTest::flagSent);
        assertEquals(1, backend.pushRegistrationCount(id));
        assertTrue(backend.lastBody("/api/settings/register/notification").contains("\"appVersion\":\"1.0\""));

        // Building a second home while signed in must not register again, because the flag is
        // already set.
        Robolectric.buildActivity(PhysicianHomeActivity.class).setup();
        drainBackgroundWork();
        assertEquals(1, backend.pushRegistrationCount(id));

        shadowOf(home).clickMenuItem(R.id.action_sign_out);
        // Sign-out cleared the flag, so this sign-in registers again and the count reaches 2.
        signIn(PHONE, "pw1234");
        waitUntil("registered again", () -> backend.pushRegistrationCount(id) == 2);
    }
}

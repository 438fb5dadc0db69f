/*
 * Entry screen that either skips straight ahead or signs the user in. onCreate sends a user
 * already held by GPRContext to PhysicianHomeActivity and finishes; otherwise it shows the form. A
 * sign-in click checks the fields and connectivity locally, then runs UserLoginTask. The task's
 * callback dismisses the progress dialog on every outcome. On a user with a token, it swaps the
 * stored credential and current user before opening the home screen. onRestart closes this screen
 * once a user exists.
 */
package com.ixnorel.r.fe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.UserLoginTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.User;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.GPRContext;

/**
 * Launcher. A stored user goes straight to the home screen; otherwise the user signs in with
 * username and password, or follows the sign-up or forgot-password links.
 */
public class SigninActivity extends BaseActivity {

    private EditText mUsername;
    private EditText mPassword;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps the layout from being inflated for a screen that is
        // already closing.
        if (GPRContext.getInstance().getCurrentUser(this) != null) {
            startActivity(new Intent(this, PhysicianHomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_signin);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        mUsername = findViewById(R.id.signin_username);
        mPassword = findViewById(R.id.signin_password);
    }

    public void onSigninButtonClick(View view) {
        // Only the username is trimmed. The password is sent exactly as typed, so leading or
        // trailing spaces count.
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.signin_credentials_required), Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a connection no dialog is shown and no task is started.
        if (!isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog field is replaced on each attempt, and each callback path below dismisses it.
        dialog = CommonUtils.createProgressDialog(this);
        UserLoginTask task = new UserLoginTask(this);
        task.setCallback(new GenericCallback<User>() {

            @Override
            public void onComplete(User user) {
                dialog.dismiss();
                // A reply with no user or with an empty token counts as a failure. Since
                // showFailure gets null, it shows the general message.
                if (user == null || TextUtils.isEmpty(user.getToken())) {
                    showFailure(null);
                    return;
                }
                // The old token is forgotten before the new user becomes current.
                CredentialManager.getInstance().remove();
                // UserLoginTask has kept the chat id and password (AppPreference) for MyService.
                GPRContext.getInstance().setCurrentUser(SigninActivity.this, user);
                startActivity(new Intent(SigninActivity.this, PhysicianHomeActivity.class));
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onError(User user, GPRException error) {
                dialog.dismiss();
                showFailure(error);
            }
        });
        // The task receives the username first and the password second.
        task.execute(username, password);
    }

    /**
     * Unlike BaseActivity's link, this screen stays under the sign-up screens, whose "Sign in"
     * link (BaseActivity.onSigninClick) finishes them and so comes back here.
     */
    @Override
    public void onSignupClick(View view) {
        startActivity(new Intent(this, SignupPhoneActivity.class));
    }

    /**
     * Back from a home screen that sign-up's auto sign-in opened above this one leaves the app.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (GPRContext.getInstance().getCurrentUser(this) != null) {
            finish();
        }
    }

    public void onForgotPasswordClick(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * A server refusal (WARNING) shows the server's message; anything else a general one.
     */
    private void showFailure(GPRException error) {
        String message = getString(R.string.signin_failed);
        if (error != null && error.getType() == GPRException.ExceptionType.WARNING
                && !TextUtils.isEmpty(error.getMessage())) {
            message = error.getMessage();
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

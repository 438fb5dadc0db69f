/*
 * Collects the old password, the new password and its confirmation, checks that each is filled and
 * that a network is active, then runs a ChangePasswordTask in the background. When that task
 * reports TRUE, reLogin signs in again through a UserLoginTask, using the stored username and the
 * new password, while a progress dialog shows. Every outcome of that login (error, cancel, or
 * completion with or without a token) dismisses the dialog, finishes this screen and opens
 * SigninActivity in a fresh task. Only a completed login whose user has a non-empty token also
 * clears stored credentials and saves that user as current.
 */
package com.ixnorel.r.fe.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.ChangePasswordTask;
import com.ixnorel.r.service.asynctask.UserLoginTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.User;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.GPRContext;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; the new password field is read again in reLogin, so the login uses
     * whatever text the field holds when reLogin runs.
     */
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed just above, so these calls must stay
        // after setSupportActionBar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mOldPassword = findViewById(R.id.old_password);
        mNewPassword = findViewById(R.id.new_password);
        mConfirmPassword = findViewById(R.id.confirm_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar shows only the up arrow enabled
        // in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow arrives with the id android.R.id.home, and selecting it closes this
            // screen.
            case android.R.id.home: {
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order and stop at the first failure, so only one field is marked. For
     * example, if the old and confirmation fields are both empty, only the old field gets an
     * error. All three strings go to the task in this order.
     */
    public void onPasswordChangeSubmitClick(final View view) {
        if (mOldPassword.getText().toString().isEmpty()) {
            mOldPassword.setError("Enter old password");
        } else if (mNewPassword.getText().toString().isEmpty()) {
            mNewPassword.setError("Enter new password");
        } else if (mConfirmPassword.getText().toString().isEmpty()) {
            mConfirmPassword.setError("Confirm new password");
        } else if (!isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            final ChangePasswordTask task = new ChangePasswordTask(this);
            // onError and onCancel do nothing here, so a failed or cancelled change leaves the
            // user on this screen.
            task.setCallback(new GenericCallback<Boolean>() {
                @Override
                public void onError(Boolean response, GPRException exception) {

                }

                @Override
                public void onComplete(Boolean response) {
                    // Boolean.TRUE.equals treats a null response as not-true rather than throwing
                    // on unboxing.
                    if (Boolean.TRUE.equals(response)) {
                        reLogin();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            task.execute(mOldPassword.getText().toString(), mNewPassword.getText().toString(), mConfirmPassword.getText().toString());
        }
    }

    private void reLogin() {
        // The dialog reference may be null, which is why every callback below checks it before
        // dismissing.
        final ProgressDialog dialog = CommonUtils.createProgressDialog(this);
        final UserLoginTask task = new UserLoginTask(this);
        task.setCallback(new GenericCallback<User>() {
            @Override
            public void onError(User user, GPRException exception) {
                // Each branch ends the same way: finish this screen, then start sign-in with
                // NEW_TASK and CLEAR_TASK, which removes every activity in the task so Back cannot
                // return to it.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ChangePasswordActivity.this.finish();
                Intent intent = new Intent(ChangePasswordActivity.this, SigninActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ChangePasswordActivity.this.startActivity(intent);
            }

            @Override
            public void onComplete(User user) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A user counts as logged in only if it is non-null and its token is non-empty.
                if (user != null && !TextUtils.isEmpty(user.getToken())) {
                    // Stored credentials are cleared before the returned user is saved through
                    // GPRContext.
                    CredentialManager.getInstance().remove();
                    GPRContext.getInstance().setCurrentUser(ChangePasswordActivity.this, user);
                    ChangePasswordActivity.this.finish();
                    Intent intent = new Intent(ChangePasswordActivity.this, SigninActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ChangePasswordActivity.this.startActivity(intent);
                } else {
                    ChangePasswordActivity.this.finish();
                    Intent intent = new Intent(ChangePasswordActivity.this, SigninActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ChangePasswordActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ChangePasswordActivity.this.finish();
                Intent intent = new Intent(ChangePasswordActivity.this, SigninActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ChangePasswordActivity.this.startActivity(intent);
            }
        });
        // The username comes from the current user in GPRContext, so a current user must exist or
        // this line throws before the task starts.
        task.execute(GPRContext.getInstance().getCurrentUser(this).getUsername(), mNewPassword.getText().toString());
    }


    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null result means there is no active network. A network that exists but is not yet
        // connected also counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

}

/*
 * Collects an email address as the sign-up username, checks its format on the device, then asks
 * the server through ValidateUserTask whether it can be used. The Continue handler builds a
 * CreateUserRequest and passes this activity to the task as its callback. onComplete reads the
 * result and either shows an alert or forwards the same request to SignupUserDetailActivity.
 */
package com.ixnorel.r.fe.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.ValidateUserTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.CreateUserRequest;
import com.ixnorel.r.service.datamodel.ValidateUserResponse;
import com.ixnorel.r.utility.CommonUtils;

public class SignupEmailActivity extends BaseActivity implements GenericCallback<ValidateUserResponse> {
    private static final String TAG = "SignupEmailActivity";

    private EditText mEmail;
    /**
     * Each Continue click writes this before the task starts, and onComplete reads it back, so the
     * request forwarded is the one the server just checked; a second click replaces it.
     */
    private CreateUserRequest createUserRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_email);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Sign Up with Email");

        mEmail = findViewById(R.id.email_address);
    }

    /**
     * finish() runs before the new activity starts, so the email screen leaves the back stack and
     * Back from the phone screen does not return here.
     */
    public void onSignupWithPhoneClick(View view) {
        finish();
        Intent intent = new Intent(this, SignupPhoneActivity.class);
        startActivity(intent);
    }

    /**
     * Stops at the first failed check: no network shows a toast, and a bad address shows an alert
     * and refocuses the field; only a passing address starts validation.
     */
    public void onContinueClick(View view) {
        if (!isNetworkConnected(this)) {
            Toast.makeText(this, "No internet", Toast.LENGTH_LONG).show();
            return;
        }

        String email = mEmail.getText().toString();

        if (!CommonUtils.isValidEmailAddress(email)) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getText(R.string.ok), null);
            builder.setMessage("Invalid Email Address").create().show();
            mEmail.requestFocus();
            return;
        }

        // The field text becomes the username untrimmed, with type "EMAIL".
        createUserRequest = new CreateUserRequest();
        createUserRequest.setUsername(email);
        createUserRequest.setUsernameType("EMAIL");
        ValidateUserTask validateUserTask = new ValidateUserTask(this);
        validateUserTask.setCallback(this);
        validateUserTask.execute(new CreateUserRequest[]{createUserRequest});

    }

    /**
     * A null response means nothing came back. A status of "ERROR" in any case, such as "error",
     * shows the server's message. Any other status, including none, counts as accepted and opens
     * the details screen while this one stays on the stack.
     */
    @Override
    public void onComplete(ValidateUserResponse validateUserResponse) {
        if (validateUserResponse == null) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getText(R.string.ok), null);
            builder.setMessage(getResources().getText(R.string.error_validate_user_null_response)).create().show();
        } else {
            Log.i(TAG, validateUserResponse.getStatus() + ":" + validateUserResponse.getMessage());
            if ("ERROR".equalsIgnoreCase(validateUserResponse.getStatus())) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setPositiveButton(getResources().getText(R.string.ok), null);
                builder.setMessage(validateUserResponse.getMessage()).create().show();
            } else {
                Intent intent = new Intent(this, SignupUserDetailActivity.class);
                intent.putExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST", createUserRequest);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onError(ValidateUserResponse result, GPRException gprException) {

    }

    @Override
    public void onCancel() {

    }
}

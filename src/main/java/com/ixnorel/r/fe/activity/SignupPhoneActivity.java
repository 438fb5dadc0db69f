/*
 * Collects a country code and a mobile number as the sign-up username, checks their lengths, then
 * has ValidateUserTask confirm them with the server. When online and no list is held yet, onCreate
 * also starts loading the speciality list through DataHolder, ahead of the details screen that
 * shows it. On success, onComplete forwards the stored request to SignupUserDetailActivity and
 * closes this screen.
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

public class SignupPhoneActivity extends BaseActivity implements GenericCallback<ValidateUserResponse> {

    private static final String TAG = "SignupPhoneActivity";

    /**
     * Built on each Continue click and read in onComplete, so the request forwarded matches the
     * one just validated.
     */
    private CreateUserRequest createUserRequest = null;

    private EditText mPhoneNumber;
    private EditText mCountryCode;
    /**
     * Built lazily by getAlertBuilder and reused for every alert on this screen.
     */
    private AlertDialog.Builder alertBuilder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_phone);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Sign Up with Mobile Number");
        CommonUtils.track(this, "SignupPhoneActivity");

        mCountryCode = findViewById(R.id.country_code);
        mPhoneNumber = findViewById(R.id.phone_number);

        mCountryCode.requestFocus();

        // Loading is skipped when offline or when a list is already held; the null second argument
        // is passed as given.
        if (isNetworkConnected(this)) {
            if (DataHolder.getSpecialities() == null) {
                DataHolder.initSpecialities(this, null);
            }
        }
    }

    /**
     * Finishes first, so this screen is dropped from the back stack when switching to email.
     */
    public void onSignupWithEmailClick(View view) {
        finish();
        Intent intent = new Intent(this, SignupEmailActivity.class);
        startActivity(intent);
    }

    public void onUseEmailClick(View view) {
    }

    public void onContinueClick(View view) {
        if (!isNetworkConnected(this)) {
            Toast.makeText(this, "No internet", Toast.LENGTH_LONG).show();
            return;
        }

        String countryCode = mCountryCode.getText().toString().trim();
        String phoneNumber = mPhoneNumber.getText().toString().trim();

        // Only the trimmed length is checked: "44" passes, while "" and "4412" fail; the
        // characters themselves are not examined.
        if (countryCode.length() < 1 || countryCode.length() > 3) {
            getAlertBuilder().setMessage("Invalid Country Code").create().show();
            mCountryCode.requestFocus();
            return;
        }

        // Any trimmed number of four or more characters passes.
        if (phoneNumber.length() < 4) {
            getAlertBuilder().setMessage("Invalid Mobile Number").create().show();
            mPhoneNumber.requestFocus();
            return;
        }

        createUserRequest = new CreateUserRequest();
        // The username joins the two trimmed parts with no separator, so "44" and "7700900" give
        // "447700900"; the code is also stored on its own.
        createUserRequest.setUsername(countryCode + phoneNumber);
        createUserRequest.setUsernameType("PHONE");
        createUserRequest.setCountryCode(countryCode);
        ValidateUserTask validateUserTask = new ValidateUserTask(this);
        validateUserTask.setCallback(this);
        validateUserTask.execute(new CreateUserRequest[]{createUserRequest});

    }

    /**
     * A null response shows a fixed error string, and an "ERROR" status in any case shows the
     * server's message. Any other status opens the details screen and finishes this one, so Back
     * skips it.
     */
    @Override
    public void onComplete(ValidateUserResponse validateUserResponse) {
        if (validateUserResponse == null) {
            getAlertBuilder().setMessage(getResources().getText(R.string.error_validate_user_null_response)).create().show();
        } else {
            Log.i(TAG, validateUserResponse.getStatus() + ":" + validateUserResponse.getMessage());
            if ("ERROR".equalsIgnoreCase(validateUserResponse.getStatus())) {
                getAlertBuilder().setMessage(validateUserResponse.getMessage()).create().show();
            } else {
                Intent intent = new Intent(this, SignupUserDetailActivity.class);
                intent.putExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST", createUserRequest);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    public void onError(ValidateUserResponse result, GPRException gprException) {
    }

    /**
     * One builder serves the whole activity: each caller sets a new message over the last one, and
     * create() makes a fresh dialog, so the OK button set here applies to all of them.
     */
    private AlertDialog.Builder getAlertBuilder() {
        if (alertBuilder == null) {
            alertBuilder =
                    new AlertDialog.Builder(this);
            alertBuilder.setPositiveButton(getResources().getText(R.string.ok), null);
        }
        return alertBuilder;
    }


    @Override
    public void onCancel() {

    }
}

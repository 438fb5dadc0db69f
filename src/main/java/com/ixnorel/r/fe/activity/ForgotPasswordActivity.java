/*
 * Screen where a user enters a mobile number to ask for a password reset code. On submit it checks
 * connectivity and that the field is not empty, then runs ForgotPasswordTask with the number. An
 * ERROR status shows the server's message in a dialog. A SUCCESS status shows a confirmation, and
 * closing it opens PasswordResetActivity with the number and the returned verification id.
 */
package com.ixnorel.r.fe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.ForgotPasswordTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.ForgotPasswordResponse;

public class ForgotPasswordActivity extends BaseActivity {

    private EditText mMobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        // getSupportActionBar() returns the toolbar only after this call, so the icon and title
        // calls below depend on this order.
        setSupportActionBar(toolbar);

        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Forgot Password");


        mMobileNumber = findViewById(R.id.mobile_number);
    }

    public void onSubmitClick(View view){
        if(!isNetworkConnected(this)){
            //show error message
            Toast.makeText(ForgotPasswordActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }else {
            // One dialog with an OK button is built up front and reused for the empty-field
            // warning, the server error and the success message.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, null).create();
            // length() counts every character, so input made only of spaces passes this check and
            // is sent as typed.
            if(mMobileNumber.length() == 0){
                alertDialog.setMessage(getString(R.string.mobile_number_required));
                alertDialog.show();
                mMobileNumber.requestFocus();
            } else {

                ForgotPasswordTask task = new ForgotPasswordTask(this);
                task.setCallback(new GenericCallback<ForgotPasswordResponse>() {

                    @Override
                    public void onError(ForgotPasswordResponse result, GPRException exception) {
                    }

                    @Override
                    public void onComplete(ForgotPasswordResponse result) {
                        // The status is compared ignoring case. A null result, or any status other
                        // than ERROR or SUCCESS, shows nothing.
                        if(null != result){
                            if("ERROR".equalsIgnoreCase(result.getStatus())){
                                alertDialog.setMessage(result.getMessage());
                                alertDialog.show();
                            } else if("SUCCESS".equalsIgnoreCase(result.getStatus())){
                                alertDialog.setMessage("Password reset code sent to SMS");
                                // The reset screen opens once the message has been closed.
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showPasswordResetActivity(result);
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                });
                task.execute(mMobileNumber.getText().toString());
            }

        }
    }

    /**
     * The typed number goes as the user id extra and the server's verification id as the second
     * extra. finish() takes this screen off the back stack, so Back from the reset screen does not
     * return here.
     */
    private void showPasswordResetActivity(ForgotPasswordResponse result){
        Intent intent = new Intent(this, PasswordResetActivity.class);
        intent.putExtra("com.bostonnh.gpr.extra.USER_ID", mMobileNumber.getText().toString());
        intent.putExtra("com.bostonnh.gpr.extra.VERIFICATION_ID", result.getVerificationId());
        finish();
        startActivity(intent);
    }
}

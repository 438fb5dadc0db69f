/*
 * Collects a reset code and a new password, sends them with the username and verification id from
 * the launching intent through PasswordResetTask, and on a SUCCESS status signs in again with the
 * new password through UserLoginTask. onCreate must run first, because it fills username,
 * verificationId and the two field references that onSubmitClick and reLogin read. After the
 * login, a user with a non-empty token is stored as the current user and PhysicianHomeActivity
 * opens in a fresh task. A missing token, an error or a cancel sends the user back to
 * SigninActivity instead.
 */
package com.ixnorel.r.fe.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.PasswordResetTask;
import com.ixnorel.r.service.asynctask.UserLoginTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.ForgotPasswordResponse;
import com.ixnorel.r.service.datamodel.User;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.GPRContext;

public class PasswordResetActivity extends BaseActivity{
	private static final String TAG = "PasswordResetActivity";

	private String username;
	private String verificationId;
	private EditText mResetCode, mPassword;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);

		Toolbar toolbar = findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Password Reset");
		CommonUtils.track(PasswordResetActivity.this, TAG);
		// Both values come from the launching intent's extras and stay null if those extras are
		// absent; they are passed unchanged to the reset task, and username is also passed to the
		// login task.
		username =  getIntent().getStringExtra("com.bostonnh.gpr.extra.USER_ID");
		verificationId =  getIntent().getStringExtra("com.bostonnh.gpr.extra.VERIFICATION_ID");
		
		mResetCode = findViewById(R.id.code);
		mPassword = findViewById(R.id.password);
	}

	public void onSubmitClick(View v) {
		// One dialog is built per click, with an OK button that only closes it, and it is reused
		// for whichever message applies, including a server ERROR message shown later from the
		// callback.
		final AlertDialog alertDialog = new AlertDialog.Builder(PasswordResetActivity.this)
		.setPositiveButton(R.string.ok, null).create();

		// Checks stop at the first failure: an empty code first, then a password under four
		// characters, so "abc" (length 3) is rejected and focus moves to the password field.
		if (mResetCode.length() == 0) {
			alertDialog.setMessage(getString(R.string.password_reset_code_required));
			alertDialog.show();
			mResetCode.requestFocus();
		}else if (mPassword.length() < 4) {
			alertDialog.setMessage(getString(R.string.password_required));
			alertDialog.show();
			mPassword.requestFocus();
		}else{
			PasswordResetTask task = new PasswordResetTask(PasswordResetActivity.this);
			task.setCallback(new GenericCallback<ForgotPasswordResponse>() {

				@Override
				public void onError(ForgotPasswordResponse response, GPRException exception) {
					//TODO: handle error
				}

				@Override
				public void onComplete(ForgotPasswordResponse response) {
					// Only an ERROR or SUCCESS status, compared ignoring case, is acted on; a null
					// response or any other status leaves the screen as it is.
					if(response != null) {
						if("ERROR".equalsIgnoreCase(response.getStatus())){
							alertDialog.setMessage(response.getMessage());
							alertDialog.show();
						}else if("SUCCESS".equalsIgnoreCase(response.getStatus())){
							reLogin();
						}

					}
				}

				@Override
				public void onCancel() {
				}
			});

			// The task gets a four-element array in this order: username, verification id, reset
			// code, new password.
			task.execute(new String[]{username,verificationId, mResetCode.getText().toString(), mPassword.getText().toString()});
		}
	}

	/**
	 * Signs in with the password just set, read again from the field when this runs.
	 */
	private void reLogin(){
		// Every login callback dismisses this dialog, null-checked, before it moves to another
		// screen.
		final ProgressDialog dialog = CommonUtils.createProgressDialog(PasswordResetActivity.this);

		UserLoginTask loginTask = new UserLoginTask(PasswordResetActivity.this);
		loginTask.setCallback(new GenericCallback<User>() {

			@Override
			public void onError(User response, GPRException exception) {
				if(dialog != null) {
					dialog.dismiss();
				}
				PasswordResetActivity.this.finish();
				Intent i = new Intent(PasswordResetActivity.this, SigninActivity.class);
				// NEW_TASK with CLEAR_TASK replaces the whole back stack, so Back cannot return to
				// the reset screen.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);

			}


			@Override
			public void onComplete(final User user) {
				if(dialog != null) {
					dialog.dismiss();
				}
				// A login counts as successful only when a user is returned with a non-empty
				// token; anything else falls through to the sign-in screen.
				if(user != null && !TextUtils.isEmpty(user.getToken())) {

					// Stored credentials are removed through CredentialManager before the new user
					// is set as current.
					CredentialManager.getInstance().remove();
					GPRContext.getInstance().setCurrentUser(PasswordResetActivity.this, user);

					PasswordResetActivity.this.finish();
					Intent i = new Intent(PasswordResetActivity.this, PhysicianHomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);

				} else {
					PasswordResetActivity.this.finish();
					Intent i = new Intent(PasswordResetActivity.this, SigninActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
			}

			@Override
			public void onCancel() {
				if(dialog != null) {
					dialog.dismiss();
				}
			PasswordResetActivity.this.finish();
			Intent i = new Intent(PasswordResetActivity.this, SigninActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	});

	// Login gets a two-element array: username, then the new password.
	loginTask.execute(new String[]{username, mPassword.getText().toString()});
}

}

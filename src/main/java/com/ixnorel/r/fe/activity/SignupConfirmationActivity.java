/*
 * Shows the username of a newly created account, taken from a CreateUserRequest extra, and hides
 * its password behind tap-to-see text that onPasswordClick toggles. Auto sign-in runs
 * UserLoginTask with those credentials. A user with a non-empty token is stored in GPRContext
 * after the stored credential is removed, and PhysicianHomeActivity opens. An error, a cancel or a
 * missing token sends the user to SigninActivity, and in each case this screen finishes.
 */
package com.ixnorel.r.fe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.UserLoginTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.CreateUserRequest;
import com.ixnorel.r.service.datamodel.User;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.GPRContext;

public class SignupConfirmationActivity extends BaseActivity{

	private static final String TAG = "SignupConfirmationActivity";

	private ProgressDialog dialog;	
	private TextView mUsername;
	private TextView mPassword;
	/**
	 * The real password is kept here apart from the view, which shows placeholder text until
	 * tapped; sign-in reads this field, not the view.
	 */
	private String password;
	private boolean passwordShown = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_confirmation);
		Toolbar toolbar = findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Congratulations !!");
		
		CommonUtils.track(this, TAG);

		mUsername = findViewById(R.id.username);
		mPassword = findViewById(R.id.password);
		// If the extra is missing or null, the views keep their layout text and password stays
		// null.
		if (getIntent().hasExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST")) {
			CreateUserRequest request = (CreateUserRequest) getIntent().getSerializableExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST");
			if (request != null) {
				mUsername.setText(request.getUsername());
				mPassword.setText(getResources().getText(R.string.tap_to_see_password));
				password = request.getPassword();
				passwordShown = false;
			}
		}
	}
	
	

	public void onAutoSigninClick(View src) {
		if (!isNetworkConnected(this)) {
			Toast.makeText(this, "No internet", Toast.LENGTH_LONG).show();
		} else {
			// The progress dialog is created once and reused on later taps; each callback
			// dismisses it before leaving.
			if (dialog == null) {
				dialog = CommonUtils.createProgressDialog(this);
			}
			UserLoginTask task = new UserLoginTask(this);
			task.setCallback(new GenericCallback<User>() {

				@Override
				public void onError(User p, GPRException e) {
					if (dialog != null) {
						dialog.dismiss();
					}
					SignupConfirmationActivity.this.finish();
					SignupConfirmationActivity.this.startActivity(new Intent(SignupConfirmationActivity.this, SigninActivity.class));
				}

				@Override
				public void onComplete(User user) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// A null user or an empty token counts as a failed login and leads to the
					// sign-in screen.
					if (user == null || TextUtils.isEmpty(user.getToken())) {
						SignupConfirmationActivity.this.finish();
						SignupConfirmationActivity.this.startActivity(new Intent(SignupConfirmationActivity.this, SigninActivity.class));
					} else {
						// The stored credential is removed before the new user becomes current in
						// GPRContext.
						CredentialManager.getInstance().remove();
						GPRContext
						.getInstance()
						.setCurrentUser(SignupConfirmationActivity.this, user);
						SignupConfirmationActivity.this.finish();
						SignupConfirmationActivity.this.startActivity(new Intent(SignupConfirmationActivity.this, PhysicianHomeActivity.class));
					}
				}

				@Override
				public void onCancel() {
					if (dialog != null) {
						dialog.dismiss();
					}
					SignupConfirmationActivity.this.finish();
					SignupConfirmationActivity.this.startActivity(new Intent(SignupConfirmationActivity.this, SigninActivity.class));
				}
			});
			// The username comes from the text view, which was filled from the request, and the
			// password comes from the field.
			task.execute(mUsername.getText().toString(), password);
		}
	}

	/**
	 * Switches between the placeholder text and the plain password, with passwordShown tracking
	 * which one is visible.
	 */
	public void onPasswordClick(View src) {
		if (passwordShown) {
			mPassword.setText(getResources().getText(R.string.tap_to_see_password));
			passwordShown = false;
		} else {
			mPassword.setText(password);
			passwordShown = true;
		}
	}
}

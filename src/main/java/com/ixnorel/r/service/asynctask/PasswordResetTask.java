/*
 * Sends a password-reset request without authentication and hands the parsed reply to an optional
 * callback. doInBackground builds a JSON body from four ordered params: username, verification id,
 * code and new password. It then POSTs the body and maps "status" and "message" into a
 * ForgotPasswordResponse. A progress dialog is created before the request and dismissed both on
 * completion and on cancellation. Only completion reaches the callback.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.ForgotPasswordResponse;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.HttpClientUtil;

import org.json.JSONObject;

public class PasswordResetTask extends AsyncTask<String, String, ForgotPasswordResponse> {

	public static final String CLASS_NAME = "PasswordResetTask";
	private GenericCallback<ForgotPasswordResponse> callback;

	private Activity mActivity;

	private ProgressDialog dialog;


	public PasswordResetTask(Activity activity) {
		mActivity = activity;
	}


	@Override
	protected ForgotPasswordResponse doInBackground(String... param) {
		ForgotPasswordResponse ret = null;
		// The params must be in this order, and there must be at least four. A shorter call throws
		// inside the try and yields null.
		try{		
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("username", param[0]);
			jsonRequest.put("verificationId", param[1]);
			jsonRequest.put("code", param[2]);
			jsonRequest.put("password", param[3]);
			


			JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost("https://i.service.example/api/settings/password/reset", jsonRequest);
			// A null response leaves ret null. If either key is missing, getString throws
			// JSONException, which takes the catch path.
			if (jsonResponse != null) {
				ret = new ForgotPasswordResponse();
				ret.setStatus(jsonResponse.getString("status"));
				ret.setMessage(jsonResponse.getString("message"));
			}
		
		}
		catch (Exception e) {
			// Any failure, whether network, JSON or a missing param, is reported with takeAction
			// using the stored activity, and then null is returned.
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			ex.takeAction("Error resetting password", mActivity);
			ret = null;
		}
		return ret;
	}

	@Override
	protected void onPostExecute(ForgotPasswordResponse ret) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (callback != null) {
			// The callback receives null on any failure, so callers must handle a null response.
			callback.onComplete(ret);
		}
	}

	@Override
	protected void onCancelled(ForgotPasswordResponse result) {
		// A cancelled task only closes the dialog. The callback is not called.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setCallback(GenericCallback<ForgotPasswordResponse> callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is built only if none exists yet, so repeated pre-execute calls reuse the
		// same dialog.
		if (dialog == null) {
			dialog = CommonUtils.createProgressDialog(mActivity);
		}
	}
}

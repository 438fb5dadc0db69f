/*
 * Asks the signup endpoint, without authentication, whether a username is acceptable. Only the
 * first CreateUserRequest is used, and only its username and username type are sent. A progress
 * dialog is shown on pre-execute and closed on post-execute or cancellation. Every outcome is
 * passed to the callback, including a null response after an error.
 */
package com.ixnorel.r.service.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.CreateUserRequest;
import com.ixnorel.r.service.datamodel.ValidateUserResponse;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.HttpClientUtil;

import org.json.JSONObject;

public class ValidateUserTask extends AsyncTask<CreateUserRequest, Void, ValidateUserResponse> {
	
	private static final String TAG = "ValidateUserTask";
	private GenericCallback<ValidateUserResponse> callback;
	Context mContext;
	ProgressDialog dialog;
	
	public ValidateUserTask(Context context) {
		this.mContext = context;
	}
	
	public void setCallback(GenericCallback<ValidateUserResponse> callback) {
		this.callback = callback;
	}
	
	
	@Override
    protected void onPreExecute() {
        // The first call creates the dialog. A later call finds one already stored and shows it
        // again.
        if (null == dialog) {
        	dialog = CommonUtils.createProgressDialog(mContext);
        }
        else {
        	dialog.show();
        }      
    }

	
	@Override
	protected ValidateUserResponse doInBackground(CreateUserRequest... params) {
		ValidateUserResponse response = null;
		try {
			Log.i(TAG, "Params length: "+params.length);
			// An empty params array throws here. The catch only logs it, and the task returns
			// null.
			CreateUserRequest request = params[0];
			
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("username", request.getUsername());
			jsonRequest.put("usernameType", request.getUsernameType());
			
			JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost("https://i.service.example/api/signup/validate/user", jsonRequest);
			if (jsonResponse != null) {
				response = new ValidateUserResponse();
				// Missing or JSON-null keys are skipped rather than read, so a reply with no
				// "status" still produces a response whose status is left unset.
				if (!jsonResponse.isNull("status")) {
					response.setStatus(jsonResponse.getString("status"));
				}
				if (!jsonResponse.isNull("message")) {
					response.setMessage(jsonResponse.getString("message"));
				}
				
			}
		} catch (Exception e) {
			Log.e(TAG, ""+e);
		}
				
		return response;
	}

	@Override
	protected void onPostExecute(ValidateUserResponse result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onComplete(result);
		}
		// This relies on onPreExecute having assigned the dialog. The dialog is dismissed after
		// the callback runs.
		dialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		// This no-argument override handles cancellation. It cancels the dialog without calling
		// the callback.
		dialog.cancel();
	}
}

/*
 * Signs in off the UI thread. doInBackground posts the credentials without a token, treats an
 * ERROR status or a missing token as failure, builds a User from the reply and saves the login
 * details in AppPreference. Failures are kept in the error field instead of being thrown.
 * onPostExecute picks onComplete or onError depending on whether a user came back, and
 * cancellation reports onCancel.
 */
package com.ixnorel.r.service.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.User;
import com.ixnorel.r.utility.AppPreference;
import com.ixnorel.r.utility.ExtractFromJsonServiceUtil;
import com.ixnorel.r.utility.HttpClientUtil;

import org.json.JSONObject;

/**
 * Signs in with username and password (params 0 and 1). On success the callback gets the User
 * with its token, and the chat id (enrollment id) and password are kept in AppPreference for the
 * XMPP login. Any failure goes to onError with a null user; a server ERROR carries its message.
 */
public class UserLoginTask extends AsyncTask<String, Void, User> {

	public static final String CLASS_NAME = "UserLoginTask";

	private Context mContext;
	private GenericCallback<User> callback;
	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has finished.
	 */
	private GPRException error;

	public UserLoginTask(Context context) {
		this.mContext = context;
	}

	public void setCallback(GenericCallback<User> callback) {
		this.callback = callback;
	}

	@Override
	protected User doInBackground(String... params) {
		User user = null;
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("username", params[0]);
			jsonRequest.put("password", params[1]);
			JSONObject json = HttpClientUtil.sendNoAuthHttpPost("https://api.referrals.example/api/login", jsonRequest);
			// An OK status without a token still counts as failure, so a User is built only when a
			// token is present.
			if ("ERROR".equalsIgnoreCase(json.optString("status")) || TextUtils.isEmpty(ExtractFromJsonServiceUtil.str(json, "token"))) {
				String message = ExtractFromJsonServiceUtil.str(json, "message");
				// These are WARNING rather than SEVERE, which separates rejected sign-ins from the
				// transport or parsing errors wrapped below.
				throw new GPRException(GPRException.ExceptionType.WARNING, CLASS_NAME, "doInBackground",
						TextUtils.isEmpty(message) ? "Sign in failed" : message);
			}
			user = new User();
			user.setToken(json.getString("token"));
			user.setEnrollmentId(json.optLong("enrollmentId"));
			// A missing or null username in the reply falls back to the name that was typed in.
			user.setUsername(json.isNull("username") ? params[0] : json.getString("username"));
			user.setFullName(ExtractFromJsonServiceUtil.str(json, "fullName"));
			user.setProfileImage(ExtractFromJsonServiceUtil.str(json, "profileImage"));
			user.setImageUrlPrefix(ExtractFromJsonServiceUtil.str(json, "imageUrlPrefix"));

			// Preferences are written only after the User has been built from the reply, so a
			// rejected sign-in leaves the earlier stored values in place.
			AppPreference appPreference = new AppPreference(mContext);
			// With no enrollmentId in the reply, optLong gives 0, so the stored id is "0".
			appPreference.setUserId(user.getEnrollmentId().toString());
			appPreference.setUserPassword(params[1]);
		} catch (GPRException e) {
			error = e;
		} catch (Exception e) {
			error = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
		}
		if (error != null) {
			Log.e(CLASS_NAME, "Sign in failed: " + error.getMessage());
		}
		// A null return is what tells onPostExecute to report the error.
		return user;
	}

	@Override
	protected void onPostExecute(User user) {
		if (callback == null) {
			return;
		}
		if (user != null) {
			callback.onComplete(user);
		} else {
			// The first argument is always null here; the GPRException carries the reason.
			callback.onError(null, error);
		}
	}

	@Override
	protected void onCancelled(User user) {
		if (callback != null) {
			callback.onCancel();
		}
	}
}

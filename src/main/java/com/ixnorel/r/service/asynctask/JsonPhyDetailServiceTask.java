/*
 * Fetches a physician profile in the background. doInBackground calls fetchProfile, which posts
 * the enrollment id with a random request id and checks for an ERROR status;
 * ExtractFromJsonServiceUtil.extractPhysician then builds the Physician. Failures are logged and
 * shown through GPRException.takeAction and yield null. onPostExecute hands a non-null result to
 * the PhyDetailAsyncCallback and then passes any result, null included, to the GenericCallback.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Physician;
import com.ixnorel.r.utility.ExtractFromJsonServiceUtil;
import com.ixnorel.r.utility.HttpClientUtil;

import org.json.JSONObject;

/**
 * Loads one physician's full profile. Arguments: token, enrollment id. The physician goes to the
 * PhyDetailAsyncCallback; a failure shows a message.
 */
public class JsonPhyDetailServiceTask extends BaseAsyncTask<String, String, Physician> {

	public static final String CLASS_NAME = "JsonPhyDetailServiceTask";

	public interface PhyDetailAsyncCallback {
		void setPhysician(Physician phy);
	}

	private Activity activity;
	private PhyDetailAsyncCallback physicianCallback;

	public JsonPhyDetailServiceTask(Activity activity) {
		this.activity = activity;
	}

	public void setPhysicianCallback(PhyDetailAsyncCallback physicianCallback) {
		this.physicianCallback = physicianCallback;
	}

	@Override
	protected Physician doInBackground(String... param) {
		Log.i("doInBackground", "Attempting to load physician details");
		try {
			// Errors from extractPhysician are caught here as well, so every failure ends in the
			// same toast and a null result.
			return ExtractFromJsonServiceUtil.extractPhysician(fetchProfile(param[0], param[1]));
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			// takeAction runs on the background thread and posts the toast to the UI thread
			// itself.
			ex.takeAction("Failed to Load Physician Details!", activity);
			return null;
		}
	}

	/**
	 * The profile of the physician with this enrollment id, as the backend answers it; a server
	 * ERROR is thrown with its message.
	 */
	public static JSONObject fetchProfile(String token, String enrollmentId) throws Exception {
		JSONObject userData = new JSONObject();
		userData.put("enrollmentId", Long.parseLong(enrollmentId));
		// A fresh id is drawn per call, in the same range as generateRandomReqId in the service
		// bases: 0 up to Integer.MAX_VALUE − 2.
		userData.put("requestId", new java.util.Random().nextInt(Integer.MAX_VALUE - 1));
		JSONObject json = HttpClientUtil.sendHttpPost("https://api.profile-service.example/api/profile/get", token, userData);
		if ("ERROR".equalsIgnoreCase(json.optString("status"))) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, CLASS_NAME, "fetchProfile", json.optString("message"));
		}
		return json;
	}

	@Override
	protected void onPostExecute(Physician phy) {
		// Skipping null keeps the physician callback for successes only; the generic callback
		// below still receives null.
		if (phy != null && physicianCallback != null) {
			physicianCallback.setPhysician(phy);
		}
		super.onPostExecute(phy);
	}
}

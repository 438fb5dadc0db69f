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
 * PhyDetailAsyncCallback (and to the GenericCallback, if one is set); a failure shows a message.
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
			JSONObject userData = new JSONObject();
			userData.put("enrollmentId", Long.parseLong(param[1]));
			userData.put("requestId", new java.util.Random().nextInt(Integer.MAX_VALUE - 1));
			JSONObject json = HttpClientUtil.sendHttpPost("https://api.profile-service.example/api/profile/get", param[0], userData);
			if ("ERROR".equalsIgnoreCase(json.optString("status"))) {
				throw new GPRException(GPRException.ExceptionType.SEVERE, CLASS_NAME, "doInBackground", json.optString("message"));
			}
			return ExtractFromJsonServiceUtil.extractPhysician(json);
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			ex.takeAction("Failed to Load Physician Details!", activity);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Physician phy) {
		if (phy != null && physicianCallback != null) {
			physicianCallback.setPhysician(phy);
		}
		super.onPostExecute(phy);
	}
}

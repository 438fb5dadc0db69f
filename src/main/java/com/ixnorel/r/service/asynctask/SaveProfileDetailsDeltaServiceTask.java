/*
 * Saves a map of changed profile fields through SaveProfileDetailsDeltaService in the background.
 * Credentials come from CredentialManager using the activity. The map is fixed at construction,
 * and the execute params are only passed to publishProgress. On a true result it shows a "Profile
 * Saved" toast and calls the optional callback. On false or null it only logs, and the callback is
 * not called.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixnorel.r.service.SaveProfileDetailsDeltaService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.utility.CredentialManager;

import java.util.Map;

public class SaveProfileDetailsDeltaServiceTask extends AsyncTask<String, String, Boolean> {

	public static final String CLASS_NAME = "SaveProfileDetailsServiceTask";
	private Map<String, String> profileData;
	private Activity activity;
	private GenericCallback<Boolean> callback;


	public SaveProfileDetailsDeltaServiceTask(Map<String, String> profileData, Activity activity) {
		this.profileData = profileData;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		Log.i("onPreExecute", "Saving Profile...");

	}

	@Override
	protected Boolean doInBackground(String... param) {
		// null marks an exception, false marks a save the service rejected, and true marks
		// success. onPostExecute treats the first two the same way.
		Boolean saved = null;
		Log.i("doInBackground", "Attempting to Save Profile");		
		publishProgress(param);
		try {
			SaveProfileDetailsDeltaService service = new SaveProfileDetailsDeltaService(CredentialManager.getInstance().get(activity));
			saved = service.getParseJson(profileData);
		}
		catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			// The failure is shown with takeAction through the activity before null is returned.
			ex.takeAction("Save Profile Failed!", activity);
			saved = null;
		}		
		return saved;
	}

	@Override
	protected void onPostExecute(Boolean ret) {
		// The null check runs first, so the false comparison never unboxes a null Boolean. For a
		// result of null or false, the method returns here, so callers are never told about a
		// failure.
		if (null == ret || false == ret) {
			Log.e("onPostExecute", "Failed to save profile!");
			return;
		}
		Log.i("onPostExecute", "Successfully saved profile!");
		Toast.makeText(activity, "Profile Saved", Toast.LENGTH_LONG).show();
		// The callback is optional and is reached only after a successful save.
		if(null != callback) {
			callback.onComplete(ret);
		}
	}	

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
	}
	
	public void setCallback(GenericCallback<Boolean> callback) {
		this.callback = callback;
	}
}

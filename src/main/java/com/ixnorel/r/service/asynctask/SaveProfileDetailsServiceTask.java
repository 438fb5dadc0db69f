/*
 * Saves the full profile map through SaveProfileDetailsService in the background. Credentials come
 * from CredentialManager using the activity. Unlike the delta variant, it has no callback: a true
 * result only shows a "Saved!" toast, and null (an exception, which is also reported through
 * GPRException) or false is only logged.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixnorel.r.service.SaveProfileDetailsService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.utility.CredentialManager;

import java.util.Map;

public class SaveProfileDetailsServiceTask extends AsyncTask<String, String, Boolean> {

	public static final String CLASS_NAME = "SaveProfileDetailsServiceTask";
	private Map<String, String> profileData;
	private Activity activity;


	public SaveProfileDetailsServiceTask(Map<String, String> profileData, Activity activity) {
		this.profileData = profileData;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		Log.i("onPreExecute", "Saving Profile...");

	}

	@Override
	protected Boolean doInBackground(String... param) {
		Boolean saved = null;
		Log.i("doInBackground", "Attempting to Save Profile");		
		// Progress published here reaches onProgressUpdate, which is empty below, so the params
		// have no visible effect.
		publishProgress(param);
		try {
			SaveProfileDetailsService service = new SaveProfileDetailsService(CredentialManager.getInstance().get(activity));
			// The map passed to the constructor is sent as is. A null result can only come from
			// the catch block below.
			saved = service.getParseJson(profileData);
		}
		catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			ex.takeAction("Save Profile Failed!", activity);
			saved = null;
		}		
		return saved;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(Boolean ret) {
		// The null test must come before the comparison with false, so a null result is never
		// unboxed.
		if (null == ret || false == ret) {
			Log.e("onPostExecute", "Failed to save profile!");
			return;
		}
		Log.i("onPostExecute", "Successfully saved profile!");
		Toast.makeText(activity, "Saved!", Toast.LENGTH_LONG).show();
	}	

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
	}
}

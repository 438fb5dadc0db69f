/*
 * Sends a status change for one referral in the background through UpdateReferralStatusService.
 * The referral and the new status are fixed at construction, and the execute params are only
 * passed to publishProgress. The referral's numeric id is converted to a string before the call.
 * On any exception the failure is shown with takeAction and the task returns null. No
 * onPostExecute is defined in this class.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.util.Log;

import com.ixnorel.r.service.UpdateReferralStatusService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.CreateResponse;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.utility.CredentialManager;

import java.util.List;

public class UpdateReferralStatusServiceTask extends BaseAsyncTask<String, String, List<CreateResponse>> {

	public static final String CLASS_NAME = "JsonUpdateReferralStatusServiceTask";
	private Referral currentReferral;

	private Activity activity;
	private String status;

	public UpdateReferralStatusServiceTask(Activity activity, Referral currentReferral, String status) {
		this.activity = activity;
		this.currentReferral = currentReferral;
		this.status = status;
	}

	@Override
	protected void onPreExecute() {
		Log.i("onPreExecute", "Updating referral...");
	}

	@Override
	protected List<CreateResponse> doInBackground(String... param) {
		List<CreateResponse> ack = null;
		Log.i("doInBackground", "Attempting to update  referral status");		
		publishProgress(param);
		try {
			UpdateReferralStatusService service = new UpdateReferralStatusService(CredentialManager.getInstance().get(null));
			// A referral id of 42 is sent as "42". A null currentReferral throws
			// NullPointerException here, which the catch turns into a null result.
			ack = service.getParseJson(Long.toString(currentReferral.getId()), status);
		}
		catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			// Unlike the list tasks, this path calls takeAction, so the user sees "Send Failed!"
			// through the activity.
			ex.takeAction("Send Failed!", activity);
		}		
		return ack;
	}	
}

/*
 * Sends one referral, held by the task, either to the server or into the local database, depending
 * on network connectivity when doInBackground runs. When online, it passes the referral's target
 * id, patient contact details, reason and target full name to CreateReferralService and returns
 * that service's parsed list. When offline, it stores the referral with insertNewReferralOffline
 * and returns a one-item list whose message is "Success", so callers get the same shape either
 * way. Any exception is reported through GPRException with "Send Failed!" and leaves the result
 * null.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.util.Log;

import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.service.CreateReferralService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.CreateResponse;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;

import java.util.ArrayList;
import java.util.List;

public class CreateReferralServiceTask extends BaseAsyncTask<String, String, List<CreateResponse>> {

    public static final String CLASS_NAME = "JsonCreateReferralServiceTask";

    private Activity activity;
    private Referral currentReferral;


    public CreateReferralServiceTask(Activity activity, Referral currentReferral) {
        this.activity = activity;
        this.currentReferral = currentReferral;
    }


    @Override
    protected void onPreExecute() {
        Log.i("onPreExecute", "Sending referral...");
    }


    @Override
    protected List<CreateResponse> doInBackground(String... param) {
        List<CreateResponse> list = null;
        Log.i("doInBackground", "Attempting to send referral");
        publishProgress(param);
        try {
            // Connectivity is sampled once per run, and the chosen branch rests on that one
            // sample.
            if (CommonUtils.isNetworkConnected(activity.getBaseContext())) {
                Log.i("SEND REFERRAL", "ON line");

                CreateReferralService service = new CreateReferralService(CredentialManager.getInstance().get(null));
                // getReferringTo() must not be null; its numeric id goes first as a decimal
                // string, e.g. 42L becomes "42".
                list = service.getParseJson(Long.toString(currentReferral.getReferringTo().getId()), currentReferral.getPatientName(),
                        currentReferral.getPatientContactPhone(), currentReferral.getPatientContactEmail(),
                        currentReferral.getPatientContactAddress(), currentReferral.getReason(),
                        currentReferral.getReferringTo().getFullName());

            } else {
                Log.i("SEND REFERRAL", "OFF Line");

                // Store the referral locally and report success while offline
                GprDatabaseHelper gprDatabaseHelper = GprDatabaseHelper.getInstance(activity.getBaseContext());
                gprDatabaseHelper.insertNewReferralOffline(currentReferral);

                // Only the message is set on this offline response.
                CreateResponse createResponse = new CreateResponse();
                createResponse.setMessage("Success");
                list = new ArrayList<>();
                list.add(createResponse);


            }
        } catch (Exception e) {
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            ex.takeAction("Send Failed!", activity);
        }
        return list;
    }

}

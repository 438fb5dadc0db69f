/*
 * Forwards an existing referral to another recipient on a background thread through
 * ForwardReferralService, returning that service's parsed response list. The referral id,
 * recipient and full name are fixed at construction; the execute parameters are only passed to
 * publishProgress. Any failure, including a non-numeric id, is reported through GPRException with
 * "Send Failed!" and leaves the result null.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.util.Log;

import com.ixnorel.r.service.ForwardReferralService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.CreateResponse;
import com.ixnorel.r.utility.CredentialManager;

import java.util.List;

/**
 * Forwards the referral with id referralId to referringTo, passing fullName along.
 */
public class ForwardReferalTask extends BaseAsyncTask<String, String, List<CreateResponse>> {

    public static final String CLASS_NAME = "JsonUpdateReferralStatusServiceTask";

    private Activity activity;
    private String referralId;
    private String fullName;
    private String referringTo;

    /**
     * The service receives these values as id, recipient, full name, the same order as the
     * constructor after the activity.
     */
    public ForwardReferalTask(Activity activity, String referralId, String referringTo, String fullName) {
        this.activity = activity;
        this.referralId = referralId;
        this.referringTo = referringTo;
        this.fullName = fullName;
    }

    @Override
    protected void onPreExecute() {
        Log.i("onPreExecute", "Updating referral...");
    }


    @Override
    protected List<CreateResponse> doInBackground(String... param) {
        List<CreateResponse> list = null;
        Log.i("doInBackground", "Attempting to update  referral status");
        publishProgress(param);
        try {
            // Long.valueOf requires referralId to be numeric. Otherwise NumberFormatException
            // is caught below and the result is null. The round trip normalises, e.g. "007" to
            // "7".
            Log.i("ForwardReferalTask:", Long.valueOf(referralId).toString() +"," + referringTo + "," + fullName);
            ForwardReferralService service = new ForwardReferralService(CredentialManager.getInstance().get(null));
            // The id is sent in its normalised decimal form, so "007" goes out as "7".
            list = service.getParseJson(Long.valueOf(referralId).toString(), referringTo, fullName);

        } catch (Exception e) {
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            ex.takeAction("Send Failed!", activity);
        }
        return list;
    }
}

/*
 * Requests a password reset for a username with an unauthenticated post, and turns the reply into
 * a ForgotPasswordResponse holding status, message and verificationId. Any failure, including a
 * reply that lacks one of those three keys, is reported through GPRException and produces null.
 * onPostExecute dismisses any progress dialog made in onPreExecute, then passes every result, null
 * included, to the optional callback. onCancelled only dismisses the dialog and does not notify
 * the callback.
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

public class ForgotPasswordTask extends AsyncTask<String, String, ForgotPasswordResponse> {

    public static final String CLASS_NAME = "ForgotPasswordTask";

    private Activity mActivity;
    private ProgressDialog dialog;
    private GenericCallback<ForgotPasswordResponse> callback;

    public ForgotPasswordTask(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    protected ForgotPasswordResponse doInBackground(String... param) {
        ForgotPasswordResponse ret = null;
        try {

            JSONObject jsonRequest = new JSONObject();
            // param[0] is the username; any further values are ignored.
            jsonRequest.put("username", param[0]);

            JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost("https://api.referrals.example/api/settings/forgot/password",
                    jsonRequest);

            if (jsonResponse != null) {
                ret = new ForgotPasswordResponse();
                // Each getString throws when its key is missing, so the partly filled object is
                // dropped and the catch returns null.
                ret.setStatus(jsonResponse.getString("status"));
                ret.setMessage(jsonResponse.getString("message"));
                ret.setVerificationId(jsonResponse.getString("verificationId"));
            }
        } catch (Exception e) {
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            ex.takeAction("Error sending password reset code", mActivity);
            ret = null; // Return no partial response on failure
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ForgotPasswordResponse ret) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if(callback != null){
            callback.onComplete(ret);
        }

    }

    @Override
    protected void onCancelled(ForgotPasswordResponse result) {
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
        if (dialog == null) {
            dialog = CommonUtils.createProgressDialog(mActivity);
        }
    }
}

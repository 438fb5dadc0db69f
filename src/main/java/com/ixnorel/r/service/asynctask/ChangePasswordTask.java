/*
 * Sends the old password, the new password and its confirmation to the settings endpoint on a
 * background thread, using the credential CredentialManager returns for the activity.
 * doInBackground yields true for a non-null reply whose status is not ERROR, false for a null
 * reply, and null when any step throws. An ERROR status is turned into an exception carrying the
 * server message, so it goes through the same GPRException handling. onPostExecute shows a toast
 * and fires the optional callback only for true; it and onCancelled both dismiss any progress
 * dialog made in onPreExecute.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.HttpClientUtil;

import org.json.JSONObject;

public class ChangePasswordTask extends AsyncTask<String, String, Boolean> {

    public static final String CLASS_NAME = "ChangePasswordTask";

    private Activity mActivity;
    private ProgressDialog dialog;
    private GenericCallback<Boolean> callback;

    public ChangePasswordTask(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(String... param) {
        Boolean ret = false;
        try {

            JSONObject jsonRequest = new JSONObject();
            // param must hold at least three values, in the order old password, new password,
            // confirmation; fewer throw ArrayIndexOutOfBoundsException, which the catch turns into
            // a null result.
            jsonRequest.put("oldPassword", param[0]);
            jsonRequest.put("password", param[1]);
            jsonRequest.put("confirmPassword", param[2]);

            JSONObject jsonResponse = HttpClientUtil.sendHttpPost("https://api.referrals.example/api/settings/password/update",
                    CredentialManager.getInstance().get(mActivity), jsonRequest);

            if (jsonResponse != null) {
                // getString throws when status or message is missing, so a reply lacking either
                // key counts as a failure.
                String returnCode = jsonResponse.getString("status");
                String returnMsg = jsonResponse.getString("message");
                if ("ERROR".equalsIgnoreCase(returnCode)) {
                    ret = false;
                    throw new Exception(returnMsg);
                }
                ret = true;
            }
        } catch (Exception e) {
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            ex.takeAction((e != null && e.getMessage() != null) ? e.getMessage() : "Change Password Failed", mActivity);
            ret = null; // null signals failure to onPostExecute
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        if(dialog != null){
            dialog.dismiss();
        }
        // Both false (null reply) and null (exception) take the else branch, so the callback hears
        // only of success.
        if (ret != null && true == ret) {
            Toast.makeText(mActivity, "Password Changed", Toast.LENGTH_LONG).show();
            if(callback != null){
                callback.onComplete(ret);
            }
        } else {
            Log.e("onPostExecute", "Failed to change password");
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public void setCallback(GenericCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(dialog == null){
            dialog = CommonUtils.createProgressDialog(mActivity);
        }
    }
}

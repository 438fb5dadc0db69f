/*
 * Registers a push-notification registration id with the server. It posts the id with type "GCM"
 * and the app version under the credential CredentialManager returns for the context.
 * doInBackground returns true only when the reply has a status equal to "SUCCESS". A null reply, a
 * missing status, any other status or an exception all give false, so the result is never null.
 * onPostExecute reports the result to the optional callback, and onCancelled calls its onCancel
 * instead.
 */
package com.ixnorel.r.service.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.HttpClientUtil;

import org.json.JSONObject;

public class GcmRegistrationTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "GcmRegistrationTask";

    private Context mContext;
    private GenericCallback<Boolean> callback;

    public GcmRegistrationTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean registered;

        try {
            JSONObject requestObject = new JSONObject();
            // params must hold the registration id and then the app version; fewer values throw
            // and the result is false.
            requestObject.put("registrationId", params[0]);
            requestObject.put("registrationType", "GCM");
            requestObject.put("appVersion", params[1]);
            JSONObject response = HttpClientUtil.sendHttpPost("https://api.referrals.example/api/settings/register/notification",
                    CredentialManager.getInstance().get(mContext), requestObject);

            if (response != null && response.has("status")) {
                // get returns an Object, and the comparison is case-sensitive, so only the exact
                // string "SUCCESS" counts; a status of "success" or a non-string value gives
                // false.
                registered = "SUCCESS".equals(response.get("status"));
            } else {
                registered = false;
            }

        } catch (Exception e) {
            Log.e(TAG, "" + e);
            registered = false;
        }

        return registered;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void setCallback(GenericCallback<Boolean> callback) {
        this.callback = callback;
    }
}

/*
 * Loads analytics for display. onPreExecute shows a progress dialog, and doInBackground calls
 * GetAnalyticsDataService with a token and a date range. onPostExecute then either passes the
 * single Analytics result to the callback inherited from BaseAsyncTask or reports a failure
 * through GPRException. The dialog is created once and reused on later shows; it is dismissed
 * after the result is handled, or cancelled when the task is cancelled.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Analytics;
import com.ixnorel.r.utility.CommonUtils;

import java.util.List;

public class GetAnalyticsServiceTask extends BaseAsyncTask<String, String, Analytics> {
    public static final String CLASS_NAME = "GetAnalyticsServiceTask";

    ProgressDialog dialog;
    Activity currentActivity;

    public GetAnalyticsServiceTask(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    protected void onPreExecute() {
        Log.i("onPreExecute", "Loading Analytics details...");
        if (dialog == null) {
            dialog = CommonUtils.createProgressDialog(currentActivity);
            dialog.show();
        } else {
            dialog.show();
        }
    }

    @Override
    protected Analytics doInBackground(String... param) {
        Log.i("doInBackground", "Attempting to load Analytics details");
        publishProgress(param);

        List<Analytics> analyticsList;
        try {
            // param must be token, start date and end date in that order; the range used comes
            // from the constructor arguments, not the getParseJson argument.
            analyticsList = new GetAnalyticsDataService(param[0], param[1], param[2]).getParseJson(param[1]);

        } catch (Exception e) {

            // The wrapped exception is only built here; onPostExecute reports the failure when it
            // sees the null result.
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            return null;
        }
        // On success the data service always returns exactly one element, so index 0 is the
        // result.
        return analyticsList.get(0);

    }

    @Override
    protected void onPostExecute(Analytics ret) {
        Log.i("onPostExecute", "Successfully completed loading physician details");
        if (ret != null) {
            // The inherited callback must be set before a successful result arrives, since it is
            // called without a null check.
            callback.onComplete(ret);
        } else {
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, CLASS_NAME, "onPostExecute");
            ex.takeAction("Failed to Load Physician Details!", currentActivity);
        }
        dialog.dismiss();
    }

    @Override
    protected void onCancelled(Analytics result) {
        super.onCancelled(result);
        dialog.cancel();
    }
}

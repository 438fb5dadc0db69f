/*
 * Fetches the most recently referred physicians in the background through
 * RecentReferredPhysicianListService. The list size is fixed at 10. param[0] and the context are
 * passed to the service constructor. An authentication failure is only logged, and other
 * exceptions are reported through GPRException. Both return null.
 */
package com.ixnorel.r.service.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.ixnorel.r.service.RecentReferredPhysicianListService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;

import java.util.List;

import org.apache.http.auth.AuthenticationException;

public class RecentReferredPhysicianListTask extends BaseAsyncTask<String, String, List<SimpleEnrollment>> {
	public static final String TAG = "RecentReferredPhysicianListTask";

	private Context context;

	ProgressDialog dialog;

	public RecentReferredPhysicianListTask(Context context) {		
		this.context = context;
	}

	/**
	 * The empty override means no base pre-execute step runs.
	 */
	@Override
	protected void onPreExecute() {
	}


	@Override
	protected List<SimpleEnrollment> doInBackground(String... param) {
		List<SimpleEnrollment> recentReferrals = null;
		publishProgress(param);
		try {
			// The limit is a constant, so callers cannot change how many entries are requested.
			String limit = "10";
			RecentReferredPhysicianListService service = new RecentReferredPhysicianListService(param[0], context);
			recentReferrals = service.getParseJson(limit);
			Log.i("FFER", recentReferrals+"");
		} catch (AuthenticationException e) {
			Log.e(TAG, "Authentication failed", e);
		}
		catch (Exception e) {
			new GPRException(GPRException.ExceptionType.SEVERE, e, TAG, TAG);
			return null;
		}
		return recentReferrals;
	}



}

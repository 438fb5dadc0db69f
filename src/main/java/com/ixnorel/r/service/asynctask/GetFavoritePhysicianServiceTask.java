/*
 * Loads the signed-in physician's favorites on a background thread. onPreExecute builds the
 * LocalStore on the UI thread, and doInBackground then reads the physician id from it, so that
 * order is relied on. The id goes to GetFavoritePhysicianService, which fetches and parses the
 * list. Any exception is wrapped in a SEVERE GPRException and the task returns null.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.util.Log;

import com.ixnorel.r.fe.activity.LocalStore;
import com.ixnorel.r.service.GetFavoritePhysicianService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Favorites;
import com.ixnorel.r.fe.activity.Suggest;
import com.ixnorel.r.utility.CredentialManager;

import java.util.List;

public class GetFavoritePhysicianServiceTask extends BaseAsyncTask<String, String, List<Favorites>> {

	public static final String TAG = "GetFavoritePhysicianServiceTask";
	private Activity activity;
	private Suggest favorite;
	LocalStore localStore;

	public GetFavoritePhysicianServiceTask(Activity activity) {
		this.activity = activity;
	}
	@Override
	protected void onPreExecute() {
		// The store is created here, not in the constructor. doInBackground reads it, so
		// onPreExecute must have run first.
		localStore = new LocalStore(activity);
	}
	@Override
	protected List<Favorites> doInBackground(String... param) {
		List<Favorites> favorites = null;
		Log.i("Executed:", "Done");
		// The incoming params are passed on as progress and are not otherwise read. The physician
		// id comes from the local store instead.
		publishProgress(param);
		try {
			String physicianId=localStore.getPhysicianId();
			Log.i("TRYIED", physicianId);
			GetFavoritePhysicianService service = new GetFavoritePhysicianService(CredentialManager.getInstance().get(null));
			favorites = service.getParseJson(physicianId);
			Log.i("TRYIED", favorites+"");
			return favorites;
		} catch (Exception e) {
			// The exception is only wrapped; takeAction is not called. favorites is still null
			// here, so the method returns null.
			new GPRException(GPRException.ExceptionType.SEVERE, e, "GetFavoritePhysicianServiceTask", "GetFavoritePhysicianServiceTask");
		}
		return favorites;
	}

}

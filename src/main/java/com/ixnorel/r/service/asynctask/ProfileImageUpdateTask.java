/*
 * Uploads a local image file as the user's profile photo. While the upload runs, it shows an
 * indeterminate progress toast. The constructor creates the toast, onPreExecute styles and shows
 * it, and onPostExecute or onCancelled dismisses it. The background result is three-valued: true
 * when the service reports success, false when it reports failure, and null when an exception was
 * thrown. Only the true case shows a confirmation toast and calls the callback.
 */
package com.ixnorel.r.service.asynctask;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.ixnorel.r.R;
import com.ixnorel.r.service.ImageTransmitService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;

public class ProfileImageUpdateTask extends AsyncTask<String, String, Boolean> {

	public static final String CLASS_NAME = "ProfileImageUpdateTask";
	private Activity mActivity;
	private String filePath;
	/**
	 * Set through setCallback. It must be set before a successful upload, because the success
	 * branch calls it without a null check.
	 */
	GenericCallback<Boolean> callback;
	SuperActivityToast superActivityToast = null;


	public ProfileImageUpdateTask(Activity activity, String filePath) {
		mActivity = activity;
		this.filePath = filePath;
		// The toast is built with the activity here, so onCancelled and onPostExecute can dismiss
		// the same instance even though onPreExecute shows it.
		superActivityToast = new SuperActivityToast(activity);

	}

	@Override
	protected void onPreExecute() {
		Log.i(CLASS_NAME, "Trsmiting Img...");
		superActivityToast.setButtonIconResource(R.mipmap.ic_launcher);
        superActivityToast.setProgressBarColor(Color.WHITE);
        superActivityToast.setText("Uploading...");
        superActivityToast.setFrame(3);
        superActivityToast.setIndeterminate(true);
        superActivityToast.setProgress(20);
        superActivityToast.setProgressMax(100);
        superActivityToast.setColor(PaletteUtils.getSolidColor("9C27B0"));
        superActivityToast.setAnimations(4);
        superActivityToast.show();
	}

	@Override
	protected Boolean doInBackground(String... param) {		
		Boolean transmitSuccess = false;
		Log.i(CLASS_NAME, "Attempting to load recent referrals");
		publishProgress(param);
		try {			
			// param[0] is given to the service constructor, and the file comes from the
			// constructor's filePath. The service's boolean return becomes the task result.
			transmitSuccess = (new ImageTransmitService(param[0])).sendImageAsHttpPost("https://i.service.example/api/profile/image", filePath);
		}
		catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, CLASS_NAME+"doInBackground");
			ex.takeAction("Image Save Failed on Server", mActivity);
			// null, not false, marks an exception, so onPostExecute can tell it apart from a
			// server-side failure. Both cases show the same failure toast.
			transmitSuccess = null;
		}		
		return transmitSuccess;
	}

	@Override
	protected void onPostExecute(Boolean ret) {
		Log.i(CLASS_NAME, "Successfully completed transmitting profile image");
		// The null check must come before unboxing: evaluating if (ret) on a null Boolean would
		// throw NullPointerException.
		if (null != ret) {
			if (ret) {
				superActivityToast.dismiss();			
				showToast("Profile photo saved");
				callback.onComplete(ret);
			} 
			else {
				superActivityToast.dismiss();			
				Toast.makeText(mActivity, "Image Save Failed on Server", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			superActivityToast.dismiss();
			Toast.makeText(mActivity, "Image Save Failed on Server", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
		superActivityToast.dismiss();
	}

	private void showToast(String messageLabel) {
		// This local toast shadows the progress-toast field, so the confirmation is a separate
		// short-lived toast lasting 2750 ms.
		SuperActivityToast superActivityToast = new SuperActivityToast(mActivity);
		superActivityToast.setDuration(2750);
		superActivityToast.setText(messageLabel);
		superActivityToast.show();
	}

	public void setCallback(GenericCallback<Boolean> callback) {
		this.callback = callback;
	}

}

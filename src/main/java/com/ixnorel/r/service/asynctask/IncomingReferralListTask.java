/*
 * Fetches the incoming referral list in the background through IncomingReferralListService. It
 * expects four string params: param[0] is passed to the service constructor along with the
 * context, and param[1] to param[3] go to getParseJson. Either failure path returns null, but only
 * non-authentication errors are reported through GPRException.
 */
package com.ixnorel.r.service.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.ixnorel.r.service.IncomingReferralListService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Referral;

import java.util.List;

import org.apache.http.auth.AuthenticationException;

public class IncomingReferralListTask extends BaseReferralListTask {

	public static final String CLASS_NAME = "IncomingReferralListTask";
	private Context context;

	private ProgressDialog dialog;

	public IncomingReferralListTask(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This empty override replaces the base pre-execute step, and since super is not called, no
	 * base setup runs before the request.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected List<Referral> doInBackground(String... param) {
		List<Referral> incomingReferrals = null;
		Log.i("doInBackground", "Attempting to load incoming referrals");		
		publishProgress(param);
		try {
			// Fewer than four params throws ArrayIndexOutOfBoundsException here or on the next
			// line. For example, execute(a, b) fails on param[2], which lands in the generic catch
			// and returns null.
			IncomingReferralListService service = new IncomingReferralListService(param[0], context);
			incomingReferrals = service.getParseJson(param[1], param[2], param[3]);
			Log.i("param[0]", "" + param[0]);
			Log.i("param[1]", "" + param[1]);
			Log.i("param[2]", "" + param[2]);
			Log.i("param[3]", "" + param[3]);

		} catch (AuthenticationException e) {
			Log.e(CLASS_NAME, "Authentication failed", e);
		}
		catch (Exception e) {
			new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			return null;
		}
		return incomingReferrals;
	}

}

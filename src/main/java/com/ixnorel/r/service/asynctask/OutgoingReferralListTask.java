/*
 * Runs OutgoingReferralListService off the UI thread. The token goes to the service, and the other
 * three arguments are passed on as since-time, offset and limit; any exception yields null for the
 * callback.
 */
package com.ixnorel.r.service.asynctask;

import android.content.Context;

import com.ixnorel.r.service.OutgoingReferralListService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Referral;

import java.util.List;

/**
 * Loads a page of sent referrals; the same four arguments as IncomingReferralListTask (token,
 * since-time, offset, limit). Gives null on failure.
 */
public class OutgoingReferralListTask extends BaseReferralListTask {

	public static final String CLASS_NAME = "OutgoingReferralListTask";

	public OutgoingReferralListTask(Context context) {
		super(context);
	}

	@Override
	protected List<Referral> doInBackground(String... param) {
		try {
			OutgoingReferralListService service = new OutgoingReferralListService(param[0], mContext);
			// For the first page, offset 0, the service also replaces the cached outgoing table.
			return service.getParseJson(param[1], param[2], param[3]);
		} catch (Exception e) {
			new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			return null;
		}
	}
}

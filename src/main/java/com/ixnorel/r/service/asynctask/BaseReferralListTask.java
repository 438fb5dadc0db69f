/*
 * Holds the Context that subclasses hand to their list services, which use it for the network
 * check and the database.
 */
package com.ixnorel.r.service.asynctask;

import android.content.Context;

import com.ixnorel.r.service.datamodel.Referral;

import java.util.List;

/**
 * Base of the referral list tasks. Arguments: token, since-time, offset, limit.
 */
public abstract class BaseReferralListTask extends BaseAsyncTask<String, String, List<Referral>> {

	protected Context mContext;

	public BaseReferralListTask(Context context) {
		this.mContext = context;
	}
}

/*
 * Referral list service that differs from BaseReferralListService only by returning the type
 * "INCOMING"; token and context go straight to the base constructor.
 */
package com.ixnorel.r.service;

import android.content.Context;

import com.ixnorel.r.service.callback.GPRException;

public class IncomingReferralListService extends BaseReferralListService{

   	public static final String CLASS_NAME = "IncomingReferralService";
    public IncomingReferralListService(String token, Context mContext) throws GPRException {
		super(token, mContext);
	}

	@Override
	protected String getType() {
		return "INCOMING";
	}
	
	
}

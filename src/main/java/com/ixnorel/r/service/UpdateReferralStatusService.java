/*
 * Posts a referral id and a new status string with a random request id. The reply is read through
 * CreateReferralService.toResponses, so an ERROR status throws GPRException and success gives a
 * one-element list.
 */
package com.ixnorel.r.service;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.CreateResponse;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONObject;

/**
 * Sets a referral's status. Arguments: referral id, new status (a Referral_Status name).
 */
public class UpdateReferralStatusService extends AbstractRESTService<CreateResponse> {

	public static final String CLASS_NAME = "UpdateReferralStatusService";

	public UpdateReferralStatusService(String token) throws GPRException {
		this.token = token;
	}

	@Override
	public List<CreateResponse> getParseJson(String... params) throws GPRException, AuthenticationException {
		JSONObject userData = new JSONObject();
		try {
			userData.put("referralId", Long.parseLong(params[0]));
			// The status is sent exactly as given, without being checked against the allowed
			// names.
			userData.put("status", params[1]);
			userData.put("requestId", generateRandomReqId());
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		return CreateReferralService.toResponses(HttpClientUtil.sendHttpPost("https://i.referrals.example/api/referrals/status/update", token, userData), CLASS_NAME);
	}
}

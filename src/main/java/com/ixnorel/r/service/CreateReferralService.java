/*
 * Posts a new referral built from seven positional arguments plus a random request id, and wraps
 * the reply in a one-element list. toResponses, which the forward and status-update services
 * reuse, turns an ERROR status into a GPRException and otherwise copies status, message and
 * referral id.
 */
package com.ixnorel.r.service;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.CreateResponse;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONObject;

/**
 * Creates a referral. Arguments: referring-to physician id, patient name, phone, email, address,
 * reason, referring-to name. An ERROR status is thrown as GPRException.
 */
public class CreateReferralService extends AbstractRESTService<CreateResponse> {

	public static final String CLASS_NAME = "CreateReferralService";

	public CreateReferralService(String token) throws GPRException {
		this.token = token;
	}

	@Override
	public List<CreateResponse> getParseJson(String... params) throws GPRException, AuthenticationException {
		JSONObject userData = new JSONObject();
		try {
			// Only the physician id is parsed; a non-numeric id, or fewer than seven arguments, is
			// wrapped as a SEVERE GPRException before any request is sent.
			userData.put("referringTo", Long.parseLong(params[0]));
			userData.put("patientName", params[1]);
			userData.put("patientContactPhone", params[2]);
			userData.put("patientContactEmail", params[3]);
			userData.put("patientContactAddress", params[4]);
			userData.put("reason", params[5]);
			userData.put("referringToEntry", params[6]);
			userData.put("requestId", generateRandomReqId());
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		// The HTTP call sits outside the try, so whatever sendHttpPost throws reaches the caller
		// unwrapped.
		return toResponses(HttpClientUtil.sendHttpPost("https://api.referrals.example/api/referrals/create", token, userData), CLASS_NAME);
	}

	/**
	 * One CreateResponse from status, message and referralId; an ERROR status throws.
	 */
	static List<CreateResponse> toResponses(JSONObject json, String className) throws GPRException {
		// The ERROR check ignores case, and className lets the thrown exception name the calling
		// service.
		if ("ERROR".equalsIgnoreCase(json.optString("status"))) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, className, "getParseJson", json.optString("message"));
		}
		CreateResponse response = new CreateResponse();
		// isNull is true for a missing key as well as for JSON null, so absent fields become null
		// rather than the empty string optString would give.
		response.setStatus(json.isNull("status") ? null : json.optString("status"));
		response.setMessage(json.isNull("message") ? null : json.optString("message"));
		// A missing or non-numeric referralId becomes 0.
		response.setReferralId(json.optLong("referralId"));
		List<CreateResponse> list = new ArrayList<CreateResponse>();
		list.add(response);
		return list;
	}
}

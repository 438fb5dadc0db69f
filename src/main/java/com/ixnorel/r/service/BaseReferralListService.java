/*
 * Fetches one page of referrals in the subclass's direction and falls back to the local database
 * when there is no network. Online, it posts type, since-time, offset, limit and a request id, and
 * turns each element of the referrals array into a Referral. It then stores the page in the
 * incoming or outgoing table through GprDatabaseHelper.
 */
package com.ixnorel.r.service;

import android.content.Context;
import android.util.Log;

import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.ExtractFromJsonServiceUtil;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages referrals of getType() ("INCOMING" or "OUTGOING"). Online, each page is kept in the
 * matching table; offline, the page comes from that table.
 */
public abstract class BaseReferralListService extends AbstractRESTService<Referral> {

	public static final String CLASS_NAME = "BaseReferralListService";
	protected Context mContext;

	public BaseReferralListService(String token, Context mContext) throws GPRException {
		this.token = token;
		this.mContext = mContext;
	}

	protected abstract String getType();

	/**
	 * Arguments: since-time (epoch ms), offset, limit.
	 */
	@Override
	public List<Referral> getParseJson(String... params) throws GPRException, AuthenticationException {
		Log.d("getParseJson", "Start getParseJson method");
		// Any type other than INCOMING is treated as outgoing, both for the offline read and for
		// caching.
		boolean incoming = "INCOMING".equals(getType());
		// Offset and limit are parsed before the network check because the offline query needs
		// them too; a non-numeric value throws NumberFormatException here, outside the try, rather
		// than a GPRException.
		int offset = Integer.parseInt(params[1]);
		int limit = Integer.parseInt(params[2]);
		GprDatabaseHelper db = GprDatabaseHelper.getInstance(mContext);
		if (!CommonUtils.isNetworkConnected(mContext)) {
			return incoming ? db.getIncomingReferralsOffline(offset, limit) : db.getOutgoingReferralsOffline(offset, limit);
		}
		List<Referral> referrals = new ArrayList<Referral>();
		try {
			JSONObject userData = new JSONObject();
			userData.put("type", getType());
			// The since-time is only parsed online, so a bad value there becomes a GPRException
			// through the catch below.
			userData.put("sinceTime", Long.parseLong(params[0]));
			userData.put("offset", offset);
			userData.put("limit", limit);
			userData.put("requestId", generateRandomReqId());
			JSONObject json = HttpClientUtil.sendHttpPost("https://api.referrals.example/api/referrals/list", token, userData);
			if ("ERROR".equalsIgnoreCase(json.optString("status"))) {
				throw new GPRException(GPRException.ExceptionType.SEVERE, CLASS_NAME, "getParseJson", json.optString("message"));
			}
			JSONArray array = json.optJSONArray("referrals");
			// A referrals field that is missing or not an array yields an empty list rather than
			// an error.
			for (int i = 0; array != null && i < array.length(); i++) {
				referrals.add(ExtractFromJsonServiceUtil.extractReferral(array.getJSONObject(i)));
			}
		} catch (AuthenticationException | GPRException e) {
			throw e;
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		// Caching happens only after the whole page has been parsed, so a failed request leaves
		// the tables unchanged; an outgoing call with offset 20, for example, returns its page
		// without storing it.
		if (incoming) {
			db.insertIncomingReferral(referrals);
		} else if (offset == 0) {
			// The outgoing table is replaced on every insert, so it keeps the first page.
			db.insertOutgoingReferral(referrals);
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return referrals;
	}
}

/*
 * Returns the recently referred-to physicians. Offline, it answers from the favourite/MRU table.
 * Online, it posts the limit and a request id, fails on an ERROR status, and converts each element
 * of the physicians array into a SimpleEnrollment. Unlike the referral list service, nothing
 * received here is written to the database.
 */
package com.ixnorel.r.service;

import android.content.Context;

import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.ExtractFromJsonServiceUtil;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Physicians the user referred to most recently; argument: the limit. Offline the favourite/MRU
 * table (which the new-referral screen keeps) is returned.
 */
public class RecentReferredPhysicianListService extends AbstractRESTService<SimpleEnrollment> {

	public static final String CLASS_NAME = "RecentReferredPhysicianListService";
	private Context mContext;

	public RecentReferredPhysicianListService(String token, Context mContext) throws GPRException {
		this.token = token;
		this.mContext = mContext;
	}

	@Override
	public List<SimpleEnrollment> getParseJson(String... params) throws GPRException, AuthenticationException {
		GprDatabaseHelper db = GprDatabaseHelper.getInstance(mContext);
		// The limit argument is ignored on this path; whatever the table holds is returned.
		if (!CommonUtils.isNetworkConnected(mContext)) {
			return db.getFavoriteAndMRUOffline();
		}
		List<SimpleEnrollment> physicians = new ArrayList<SimpleEnrollment>();
		try {
			JSONObject userData = new JSONObject();
			// The limit is parsed inside the try, so a non-numeric value becomes a SEVERE
			// GPRException; this line is reached only when online.
			userData.put("limit", Integer.parseInt(params[0]));
			userData.put("requestId", generateRandomReqId());
			JSONObject json = HttpClientUtil.sendHttpPost("https://api.referrals.example/api/referrals/recent/physicians", token, userData);
			if ("ERROR".equalsIgnoreCase(json.optString("status"))) {
				throw new GPRException(GPRException.ExceptionType.SEVERE, CLASS_NAME, "getParseJson", json.optString("message"));
			}
			JSONArray array = json.optJSONArray("physicians");
			// A missing physicians array gives an empty list.
			for (int i = 0; array != null && i < array.length(); i++) {
				physicians.add(ExtractFromJsonServiceUtil.extractSimpleEnrollment(array.getJSONObject(i)));
			}
		} catch (AuthenticationException | GPRException e) {
			throw e;
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		return physicians;
	}
}

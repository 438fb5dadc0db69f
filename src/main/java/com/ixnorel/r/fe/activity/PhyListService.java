package com.ixnorel.r.fe.activity;

import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;
import com.ixnorel.r.utility.ExtractFromJsonServiceUtil;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Physician search for the advanced search screen. getParseJson takes the split filter string:
 * term, "SPECIALITY", id, "SUPER_SPECIALITY", id, "COUNTRY", id, "STATE", state. Each result
 * becomes a Suggest, and the total match count goes to DataHolder.lastSearchTotalCount.
 */
public class PhyListService {

	public static final String CLASS_NAME = "PhyListService";
	public static final int LIMIT = 20;

	private String token;
	private int offset;

	public PhyListService(String token, int offset) {
		this.token = token;
		this.offset = offset;
	}

	public List<ServiceReturn> getParseJson(String... params) throws GPRException, AuthenticationException {
		Log.d("getParseJson", "Start getParseJson method");
		List<ServiceReturn> suggestions = new ArrayList<ServiceReturn>();
		try {
			JSONObject userData = new JSONObject();
			// "**" is the screen's stand-in for "no term".
			userData.put("searchTerm", "**".equals(params[0]) ? "" : params[0]);
			userData.put("speciality", params.length > 2 ? Long.parseLong(params[2]) : 0);
			userData.put("superSpeciality", params.length > 4 ? Long.parseLong(params[4]) : 0);
			userData.put("country", params.length > 6 ? Long.parseLong(params[6]) : 0);
			userData.put("state", params.length > 8 ? params[8] : "");
			userData.put("offset", offset);
			userData.put("limit", LIMIT);
			userData.put("requestId", new Random().nextInt(Integer.MAX_VALUE - 1));
			JSONObject json = HttpClientUtil.sendHttpPost("https://api.service.example/api/physicians/search", token, userData);
			if ("ERROR".equalsIgnoreCase(json.optString("status"))) {
				throw new GPRException(GPRException.ExceptionType.SEVERE, CLASS_NAME, "getParseJson", json.optString("message"));
			}
			JSONArray physicians = json.optJSONArray("physicians");
			for (int i = 0; physicians != null && i < physicians.length(); i++) {
				SimpleEnrollment phy = ExtractFromJsonServiceUtil.extractSimpleEnrollment(physicians.getJSONObject(i));
				suggestions.add(new Suggest(String.valueOf(phy.getId()), phy.getFullName(), phy.getProfileImageUrl(),
						phy.getLocation(), phy.getSpeciality()));
			}
			DataHolder.lastSearchTotalCount = json.optLong("totalCount", offset + suggestions.size());
		} catch (AuthenticationException | GPRException e) {
			throw e;
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return suggestions;
	}
}

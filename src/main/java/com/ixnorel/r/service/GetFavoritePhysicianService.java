/*
 * Fetches a user's favorites by posting the enrollment id and a generated request id, with the
 * constructor's token, to a fixed profile endpoint. Each element of the response's "favorites"
 * array becomes a Favorites model via ExtractFromJsonServiceUtil. Any failure is rethrown as a
 * SEVERE GPRException tagged with this class and method.
 */
package com.ixnorel.r.service;

import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Favorites;
import com.ixnorel.r.utility.ExtractFromJsonServiceUtil;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFavoritePhysicianService extends AbstractRESTService<Favorites> {
	
	public static final String CLASS_NAME = "GetFavoritePhysicianService";
 
	public GetFavoritePhysicianService(String token) throws GPRException{
		this.token = token;
	}
	@Override
	public List<Favorites> getParseJson(String... params) throws GPRException {
		Log.d("getParseJson", "Start getParseJson method");
		
		List<Favorites> favoritesList;
		favoritesList = new ArrayList<Favorites>();
		List<String> favI = new ArrayList<String>();
		JSONArray favorites = null;
		JSONObject favoriteJson = null;

		try {
			JSONObject userData = new JSONObject();
			// params[0] must hold a decimal long, e.g. "42" sends 42; a missing or non-numeric
			// argument ends up as the SEVERE GPRException below.
			userData.put("enrollmentId", Long.parseLong(params[0]));
			userData.put("requestId", generateRandomReqId());
			Log.i("enrollmentId", "" + Long.parseLong(params[0]));
			
			JSONObject json = HttpClientUtil.sendHttpPost("https://i.backend.example/api/profile/getFavorite", token, userData);
			favorites = json.getJSONArray("favorites");

			// An empty "favorites" array yields an empty list, not an error.
			for (int i = 0; i < favorites.length(); i++) {
				favoriteJson = favorites.getJSONObject(i);

				favoritesList.add(ExtractFromJsonServiceUtil.extractFromFavorites(favoriteJson));

		}
			Log.i("Response", "" +favI);
		}catch(Exception e){
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return favoritesList;
	}	



}

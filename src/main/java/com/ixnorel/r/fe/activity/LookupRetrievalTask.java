/*
 * Loads the lookup list named by the first execute argument, preferring a copy cached in the
 * default SharedPreferences. doInBackground uses the cache when it is under a day old; otherwise
 * it posts to the server and caches the raw JSON with a timestamp. It then parses the JSON into
 * Country, Speciality or SuperSpeciality objects. onPostExecute stores the list in DataHolder and
 * passes it to the optional callback, using the type field to pick the setter.
 */
package com.ixnorel.r.fe.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to retrieve Specialities/Super Specialities/Countries from server.
 * If the data is not found or is older than one day, fetch from Network.
 * Otherwise, from Local store.
 */
public class LookupRetrievalTask extends AsyncTask<String, Void, List<? extends ServiceReturn>> {
    private static final String TAG ="LookupRetrievalTask";
    private Context mContext;
    /**
     * AsyncTask makes a field set in doInBackground visible to onPostExecute, which reads this one
     * to pick the DataHolder setter.
     */
    private String type = null;

    /**
     * This may be null, and each use checks for null first.
     */
    private GenericCallback<List<? extends ServiceReturn>>  callback;

    public void setCallback(GenericCallback<List<? extends ServiceReturn>>  callback) {
        this.callback = callback;
    }


    public LookupRetrievalTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected List<? extends ServiceReturn>  doInBackground(String... params) {
        List<? extends ServiceReturn> result = null;
        // With no arguments nothing is loaded and null is returned, so onPostExecute does nothing.
        if(params.length > 0){
            type = params[0];
            Log.i(TAG, type);
            SharedPreferences preferences = null;
            try {
                //One second = 1000 milliseconds. One day = 1000 * 3600 * 24 milliseconds.
                long now = new Date().getTime();
                JSONObject jsonResponse = null;
                // Without a Context there is no cache: preferences stays null, so the list is
                // always fetched and never saved.
                if(null != mContext){
                    //Check local data store for the list of values
                    preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // The JSON text is stored under the type name and the save time under type +
                    // "_lastupdate". A missing timestamp reads as 0, which makes the data older
                    // than a day and forces a fetch.
                    long lastUpdated = preferences.getLong(type + "_lastupdate", 0);
                    // 1000 * 3600 * 24 = 86,400,000 ms, which fits in an int. Data saved 23 hours
                    // ago (82,800,000 ms) is reused, while data saved 25 hours ago is fetched
                    // again.
                    if((now - lastUpdated) < (1000 * 3600 * 24)){
                        String strJSONData = preferences.getString(type, null);
                        //Load from local store
                        if(!TextUtils.isEmpty(strJSONData)) {
                            try {
                                jsonResponse = new JSONObject(strJSONData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                if(null == jsonResponse){
                    //Fetch from the server without auth, and save in local store.
                    JSONObject uploadJson = new JSONObject();
                    try {
                        uploadJson.put("requestId", generateRandomReqId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonResponse = HttpClientUtil.sendNoAuthHttpPost("https://api.service.example/api/lookup/" + type, uploadJson);
                    // The whole response is saved, so a cached copy goes through the same parsing
                    // as a fresh reply. A null reply is not cached.
                    if(null != jsonResponse && null != preferences){
                        //Save to Local store.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(type + "_lastupdate", now);
                        editor.putString(type, jsonResponse.toString());
                        editor.commit();
                    }

                }
                result = parseResponse(type, jsonResponse);
            } catch (GPRException e) {
                Log.e(TAG, e.toString());
                if(null != callback){
                    callback.onError(null, e);
                }
            }
        }
        return result;
    }

    protected int generateRandomReqId(){
        Random rand = new Random();
        return rand.nextInt(Integer.MAX_VALUE - 1);
    }



    /**
     * The type is matched ignoring case, but the cache keys and URL use the string as given. So
     * "Countries" and "countries" parse the same way but are cached separately.
     */
    private List<? extends ServiceReturn> parseResponse(String type, JSONObject jsonResponse){

         if("countries".equalsIgnoreCase(type)){
            return parseCountries(jsonResponse);
        }else if("specialities".equalsIgnoreCase(type)){
            return parseSpecialities(jsonResponse);
        }else if("superspecialities".equalsIgnoreCase(type)){
            return parseSuperSpecialities(jsonResponse);
        }

        return null;
    }

    /**
     * Returns null when the response or its "specialities" array is missing. Entries without "id"
     * or "specialityName" are still added with those fields unset. If a JSONException occurs
     * partway, the entries parsed so far are returned.
     */
    private List<? extends ServiceReturn> parseSpecialities(JSONObject jsonResponse ){
        List<Speciality> result = null;
        if(null != jsonResponse && jsonResponse.has("specialities")){
            try {
                result = new ArrayList<Speciality>();
                JSONArray arr = jsonResponse.getJSONArray("specialities");
                int len = arr.length();
                for(int i = 0; i < len ; i++){
                    JSONObject obj = arr.getJSONObject(i);
                    if(null != obj) {
                        Speciality speciality = new Speciality();
                        if(obj.has("id")){
                            speciality.setId(obj.getLong("id"));
                        }
                        if(obj.has("specialityName")){
                            speciality.setName(obj.getString("specialityName"));
                        }

                        result.add(speciality);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return result;
    }


    /**
     * Follows the same rules as parseSpecialities, reading the "superSpecialities" array and each
     * entry's "superSpecialityName".
     */
    private List<? extends ServiceReturn> parseSuperSpecialities(JSONObject jsonResponse ){
        List<SuperSpeciality> result = null;
        if(null != jsonResponse && jsonResponse.has("superSpecialities")){
            try {
                result = new ArrayList<SuperSpeciality>();
                JSONArray arr = jsonResponse.getJSONArray("superSpecialities");
                int len = arr.length();
                for(int i = 0; i < len ; i++){
                    JSONObject obj = arr.getJSONObject(i);
                    if(null != obj) {
                        SuperSpeciality speciality = new SuperSpeciality();
                        if(obj.has("id")){
                            speciality.setId(obj.getLong("id"));
                        }
                        if(obj.has("superSpecialityName")){
                            speciality.setName(obj.getString("superSpecialityName"));
                        }

                        result.add(speciality);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return result;
    }


    /**
     * Follows the same rules, with each country's "code", "name" and "isd" also optional.
     */
    private List<? extends ServiceReturn> parseCountries(JSONObject jsonResponse ){
        List<Country> result = null;
        if(null != jsonResponse && jsonResponse.has("countries")){
            try {
                result = new ArrayList<Country>();
                JSONArray arr = jsonResponse.getJSONArray("countries");
                int len = arr.length();
                for(int i = 0; i < len ; i++){
                    JSONObject obj = arr.getJSONObject(i);
                    if(null != obj) {
                        Country country = new Country();
                        if(obj.has("id")){
                            country.setId(obj.getLong("id"));
                        }
                        if(obj.has("code")){
                            country.setCode(obj.getString("code"));
                        }
                        if(obj.has("name")){
                            country.setName(obj.getString("name"));
                        }

                        if(obj.has("isd")){
                            country.setIsd(obj.getString("isd"));
                        }
                        result.add(country);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<? extends ServiceReturn> result) {
        super.onPostExecute(result);
        // A null result skips both DataHolder and the callback; this covers no arguments, a caught
        // failure or an unknown type. An empty list is still stored and delivered.
        if(null != result) {
            if ("countries".equalsIgnoreCase(type)) {
                List<Country> countries = (List<Country>) result;

                DataHolder.setCountries(countries);
                if(null != callback)
                    callback.onComplete(countries);
            } else if ("specialities".equalsIgnoreCase(type)) {
                List<Speciality> specialities = (List<Speciality>) result;
                Log.i("specialities:", specialities+"");
                DataHolder.setSpecialities(specialities);
                if(null != callback)
                    callback.onComplete(specialities);

            } else if ("superspecialities".equalsIgnoreCase(type)) {
                List<SuperSpeciality>  superSpecialities  = (List<SuperSpeciality> ) result;
                DataHolder.setSuperSpecialities(superSpecialities);
                if(null != callback)
                    callback.onComplete(superSpecialities);
            }
        }
    }
}

/*
 * Background task that fetches one lookup list for a FilterType and turns it into a name-keyed map
 * of PhyFilter objects in DataHolder. doInBackground picks the endpoint and JSON keys from the
 * type, posts a request with a random requestId, and builds the filters. onPostExecute runs on the
 * UI thread, builds a TreeMap and passes it to the matching DataHolder setter. No response is
 * cached.
 */
package com.ixnorel.r.fe.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixnorel.r.service.datamodel.FilterType;
import com.ixnorel.r.service.datamodel.PhyFilter;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFilterByTypeServiceTask extends AsyncTask<String, String,
        List<? extends ServiceReturn>> {
    public static final String CLASS_NAME = "GetFilterByTypeServiceTask";

    private FilterType filterType;
    private Activity activity;

    public GetFilterByTypeServiceTask(FilterType type, Activity activity) {
        this.filterType = type;
        this.activity = activity;
    }


    @Override
    protected void onPreExecute( ) {
        Log.i("onPreExecute", "Fetching Filters...");
    }

    /**
     * Reads the filter type's lookup list ({lookup type, array key, name key}) as PhyFilters;
     * null when it cannot be fetched.
     */
    @Override
    protected List<? extends ServiceReturn> doInBackground(String... param) {
        Log.i("doInBackground", "Attempting to Fetch Filters");
        publishProgress(param);
        // Any type other than SPECIALITY or SUPER_SPECIALITY, COUNTRY included, uses the countries
        // triple. Example: SUPER_SPECIALITY posts to the superspecialities lookup, reads the
        // "superSpecialities" array, and takes "id" and "superSpecialityName" from each element.
        String[] lookup = filterType == FilterType.SPECIALITY ? new String[]{"specialities", "specialities", "specialityName"}
                : filterType == FilterType.SUPER_SPECIALITY ? new String[]{"superspecialities", "superSpecialities", "superSpecialityName"}
                : new String[]{"countries", "countries", "name"};
        try {
            JSONObject data = new JSONObject();
            // nextInt(Integer.MAX_VALUE - 1) yields a value from 0 to Integer.MAX_VALUE - 2.
            data.put("requestId", new Random().nextInt(Integer.MAX_VALUE - 1));
            JSONArray arr = HttpClientUtil.sendNoAuthHttpPost("https://api.service.example/api/lookup/" + lookup[0], data)
                    .getJSONArray(lookup[1]);
            List<PhyFilter> filters = new ArrayList<PhyFilter>();
            for (int i = 0; i < arr.length(); i++) {
                filters.add(new PhyFilter(arr.getJSONObject(i).getInt("id"), arr.getJSONObject(i).getString(lookup[2])));
            }
            return filters;
        } catch (Exception e) {
            Log.e("doInBackground", "Failed to fetch filters: " + e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... progress ) {
    }

    @Override
    protected void onPostExecute(List<? extends ServiceReturn> ret){
        Log.i("onPostExecute", "Successfully completed fetching filters");
        // On a null or empty result nothing is set, so the map already in DataHolder stays.
        if(null == ret || ret.isEmpty()){
            Log.e("onPostExecute", "Failed to fetch filters!");
        } else {
            SortedMap<String, PhyFilter> filterMap = new TreeMap<String, PhyFilter>();
            for(ServiceReturn sr : ret){
                PhyFilter filter = (PhyFilter) sr;
                // If two filters share a name, the later one replaces the earlier one in the map.
                filterMap.put(filter.getName(), filter);
            }
            switch (filterType) {
                case SPECIALITY:
                    DataHolder.setSpecialityFilterMap(filterMap);
                    break;
                case SUPER_SPECIALITY:
                    DataHolder.setSuperSpecialityFilterMap(filterMap);
                    break;
                case COUNTRY:
                    DataHolder.setCountryFilterMap(filterMap);
                    break;
            }
        }
    }


    @Override
    protected void onCancelled(List<? extends ServiceReturn> result) {
        super.onCancelled(result);
    }
}

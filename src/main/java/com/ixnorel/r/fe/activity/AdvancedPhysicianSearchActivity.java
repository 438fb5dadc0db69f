/*
 * Android screen that searches physicians by free text plus speciality, super speciality, country
 * and state filters, then either hands the picked physician back to the caller or forwards a
 * stored referral to them. onCreate fills the three spinners with hint-first lists from DataHolder
 * and starts one LookupRetrievalTask per lookup type; each task reuses a cached response or
 * fetches a fresh one, swaps in a new spinner adapter and re-runs selectSavedFilters. Search and
 * load-more both build a separator-delimited constraint string, save the filters and pass the
 * string to the adapter's filter. The filter callback then shows the result panel or a no-match
 * dialog. The intent extra "value" decides what an item click does.
 */
package com.ixnorel.r.fe.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.ForwardReferalTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.CreateResponse;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************************************************
 * Composite view containing search filter and result views
 *
 *********************************************************************************************************/

public class AdvancedPhysicianSearchActivity extends AppCompatActivity {

    private static final String TAG = "AdvancedPhysicianSearchActivity";
    /**
     * Its filter runs the search, and its suggestions list is indexed by the clicked position in
     * both click handlers.
     */
    private PhysicianSearchResultAdapter mAdapter;
    ListView listView;
    //State input field
    TextView state;
    /**
     * Each spinner holds a hint entry at position 0, labelled "Any", ahead of the lookup entries.
     */
    Spinner speciality,super_speciality,country;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    //Suggestion selection hint
    TextView mSelectionHint;
    private Referral referral;
    /**
     * These lists back the spinners and are replaced in LookupRetrievalTask.onPostExecute, so
     * selectSavedFilters always searches the list the spinner currently shows.
     */
    List<Speciality> specialities;
    List<SuperSpeciality> superSpecialities;
    List<Country> countries;
    private ForwardReferalTask forwardReferalTask = null;
    // Selects the saved filters in spinners still on "Any"; run again when a lookup replaces a
    // spinner's adapter.
    private Runnable selectSavedFilters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_physician_view);
        final Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        editor=sp.edit();
        // Compared with "1" on each item click: "1" returns the chosen physician to the caller,
        // and any other value forwards the referral.
        final String mode=getIntent().getStringExtra("value");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending Referral....");
        speciality=findViewById(R.id.speciality);
        super_speciality=findViewById(R.id.super_speciality);
        country=findViewById(R.id.country);
        listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.empty));
        // The filters saved by the last search, used to prefill the state field and to preselect
        // the spinners.
        final SearchFilter searchFilter=CommonUtils.getSavedSearchPreferences(this);
        specialities=DataHolder.getSpecialitiesWithHint(this,"Any");
        superSpecialities=DataHolder.getSuperSpecialitiesWithHint(this,"Any");
        countries=DataHolder.getCountriesWithHint(this,"Any");
        mSelectionHint = findViewById(R.id.selection_hint);
        mAdapter = new PhysicianSearchResultAdapter(this, R.layout.list_physician_search_result_single);
        // Update the UI when suggestions are filtered
        mAdapter.setFilterCallback(new GenericCallback<Integer>() {
            @Override
            public void onComplete(Integer response) {
                Log.i("oncompletecount:", "" + response);

                // Any positive count switches from the filter panel to the result panel, and zero
                // keeps the filters visible and explains the empty search.
                if (response > 0) {
                    mSelectionHint.setVisibility(View.VISIBLE);
                    showResultView();

                } else {
                    mSelectionHint.setVisibility(View.GONE);
                    showNoResultsDialog();

                }
            }

            @Override
            public void onError(Integer response, GPRException gprException) {

            }

            @Override
            public void onCancel() {

            }

        });
        listView.setAdapter(mAdapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Return mode: the physician's name, id and image URL go into preferences, and the
                // Suggest item goes back to the caller through setResult before the screen closes.
                if(mode.equals("1")){
                    hideKeyboard();
                    editor.putString("Advnc_search_name",""+mAdapter.getSuggestions().get(position).getName());
                    editor.putString("Advnc_search_id",""+mAdapter.getSuggestions().get(position).getId());
                    editor.putString("Advnc_search_img",""+mAdapter.getSuggestions().get(position).getImageUrl());
                    // commit writes synchronously, so the values are stored before finish runs.
                    editor.commit();
                    Suggest suggest = mAdapter.getItem(position);
                    Log.i("Suggest:", "" + suggest);
                    Intent returnIntent = new Intent(AdvancedPhysicianSearchActivity.this, PhysicianHomeActivity.class);
                    returnIntent.putExtra("com.bostonnh.gpr.extra.SUGGEST", suggest);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }else{
                    // Forward the referral to the selected physician
                    hideKeyboard();
                    progressDialog.show();
                    // The referral id comes from the preference "referral_id" (an empty string if
                    // unset), and the target id and name come from the clicked suggestion.
                    ForwardReferalTask forwardReferalTask = new ForwardReferalTask(AdvancedPhysicianSearchActivity.this, sp.getString("referral_id", ""), "" + mAdapter.getSuggestions().get(position).getId(), mAdapter.getSuggestions().get(position).getName());
                    forwardReferalTask.setCallback(new GenericCallback<List<CreateResponse>>() {

                        @Override
                        public void onComplete(List<CreateResponse> response) {

                            progressDialog.dismiss();

                            // Only a non-null, non-empty response list counts as sent, and that
                            // case opens PhysicianHomeActivity; null or empty lists only show a
                            // failure toast.
                            if (response != null && !response.isEmpty()) {
                                CreateResponse createResponse = response.get(0);


                                if (createResponse.getStatus() == null && !response.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), "Referral Sent", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(getApplicationContext(), "Referral Sent", Toast.LENGTH_SHORT).show();

                                }
                                startActivity(new Intent(AdvancedPhysicianSearchActivity.this, PhysicianHomeActivity.class));
                            } else {
                                Toast.makeText(getApplicationContext(), "Failed to send referral!", Toast.LENGTH_LONG).show();

                            }

                        }

                        @Override
                        public void onError(List<CreateResponse> response, GPRException gprException) {

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    forwardReferalTask.execute();


                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                // A long press opens the detail screen for the physician whose id is stored as the
                // tag of the row's profile image.
                ImageView imageView = view.findViewById(R.id.profile_image);
                onProfileImageClick(imageView);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do nothing

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last visible row reaches the end of the list, for example first 10
                // plus visible 5 against total 15. The non-zero check keeps an empty list from
                // counting as scrolled to the end.
                boolean loadMore =
                        firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0;

                // Show the "load more" button when the end of the list is reached and more results exist
                if (DataHolder.lastSearchTotalCount > mAdapter.getCount() && loadMore) {
                    findViewById(R.id.load_more).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.load_more).setVisibility(View.GONE);
                }
            }
        });


        //Set default state filter
        state = findViewById(R.id.state);
        state.setText(searchFilter.getState());
        //Perform the search when the "done" button on the on screen keyboard is pressed
        state.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                onSearchClick(textView);
                return true;
            }
        });
        ArrayAdapter<Speciality> specialityAdapter=new ArrayAdapter<Speciality>(this,android.R.layout.simple_spinner_item,specialities);
        specialityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speciality.setAdapter(specialityAdapter);
        super_speciality.setAdapter(new ArrayAdapter<SuperSpeciality>(this,android.R.layout.simple_spinner_item,superSpecialities));
        country.setAdapter(new ArrayAdapter<Country>(this,android.R.layout.simple_spinner_item,countries));
        // Each name starts its own task and selects the cache key, the URL path and the parser
        // used.
        String source[]={"countries","specialities","superspecialities"};

        for(int i=0;i<source.length;i++)

            new LookupRetrievalTask(this).execute(source[i]);

        //Set default filters
        new Handler().post(selectSavedFilters = new Runnable() {
            @Override
            public void run() {
                // A spinner is changed only when a saved id is positive and the spinner still
                // shows the hint or nothing (position 0 or -1), so a choice already made is not
                // overwritten. The first entry with a matching id is selected.
                if (searchFilter.getSpecialityId() > 0 && speciality.getSelectedItemPosition() <= 0) {
                    for (int k = 0; k < specialities.size(); k++) {
                        if (searchFilter.getSpecialityId() == specialities.get(k).getId()) {
                            speciality.setSelection(k);
                            break;
                        }
                    }
                }
                if (searchFilter.getSuperSpecialityId() > 0 && super_speciality.getSelectedItemPosition() <= 0) {
                    for (int k = 0; k < superSpecialities.size(); k++) {
                        if (searchFilter.getSuperSpecialityId() == superSpecialities.get(k).getId()) {
                            super_speciality.setSelection(k);
                            break;
                        }
                    }
                }


                if (searchFilter.getCountryId() > 0 && country.getSelectedItemPosition() <= 0) {
                    for (int k = 0; k < countries.size(); k++) {
                        if (searchFilter.getCountryId() == countries.get(k).getId()) {
                            country.setSelection(k);
                            break;
                        }
                    }
                }



            }
        });
    }

    /**
     * nextInt(bound) returns 0 to bound-1, so ids fall in 0 to Integer.MAX_VALUE - 2.
     */
    protected int generateRandomReqId() {
        Random random = new Random();
        return random.nextInt(Integer.MAX_VALUE - 1);
    }

    /**
     * The view's tag holds the physician id as a string. Empty or "0" does nothing, and otherwise
     * the id is parsed to a Long and sent as the "physician" extra.
     */
    public void onProfileImageClick(View view) {
        String id=(String)view.getTag();
        if (!TextUtils.isEmpty(id) && !id.equals("0")) {
            Intent intent = new Intent(this, PhysicianDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("physician", Long.parseLong(id));
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * After the dialog opens, focus returns to the search term and the filter scroll view jumps to
     * its top so the user can adjust the query.
     */
    private void showNoResultsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.search_no_match)
                .setPositiveButton(R.string.ok, null).create();
        dialog.show();
        TextView term = findViewById(R.id.search_term);
        term.requestFocus();
        ((ScrollView) findViewById(R.id.scroll_view)).scrollTo(0, 0);
    }

    /**
     * Hides the soft keyboard
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Check if a view is focused first
        View v = getCurrentFocus();
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Hides the filter panel and shows the result panel, closing the keyboard first.
     */
    public void showResultView() {
        View filter = findViewById(R.id.filter);
        View result = findViewById(R.id.search_result);

        hideKeyboard();
        filter.setVisibility(View.GONE);
        result.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between the filter and result panels. The search term gets focus when the filters
     * reappear.
     */
    public void toggleFilterView() {
        View filter = findViewById(R.id.filter);
        View result = findViewById(R.id.search_result);
        if(filter.getVisibility() == View.VISIBLE) {

            hideKeyboard();
            filter.setVisibility(View.GONE);
            result.setVisibility(View.VISIBLE);
        } else {
            filter.setVisibility(View.VISIBLE);
            TextView term = findViewById(R.id.search_term);
            term.requestFocus();
            result.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_advanced_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filters action toggles the panels and the home arrow closes the screen; other items
        // go to the superclass.
        if (item.getItemId() == R.id.action_filters) {
            toggleFilterView();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSearchClick(View view) {
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "No network connection", Toast.LENGTH_SHORT).show();
        } else {
            TextView term = findViewById(R.id.search_term);
            // A search needs a term or a speciality or super speciality other than the hint;
            // country and state alone are refused.
            if (TextUtils.isEmpty(term.getText())&&speciality.getSelectedItemPosition()==0&&super_speciality.getSelectedItemPosition()==0) {
                AlertDialog dialog = new AlertDialog.Builder(this ).setMessage(getString(R.string.search_term_required))
                            .setPositiveButton(R.string.ok, null).create();
                dialog.show();
                term.requestFocus();
                ((ScrollView) findViewById(R.id.scroll_view)).scrollTo(0, 0);
            } else {
                String searchText = ((TextView) findViewById(R.id.search_term)).getText().toString();
                if (TextUtils.isEmpty(searchText)) {
                    // setting a default user entered search text to handle requests where user has not
                    // entered a specific search tag but has used other filters such as
                    // Specialty/super specialty/location etc.
                    searchText = "**";
                }
                String constraint = buildFilterString(searchText);
                mAdapter.getFilter().filter(constraint);
            }
        }
    }
    /**
     * Builds the constraint as the search text followed by name/value pairs, all joined by the
     * same separator character. For example, "smith" with speciality 3, super speciality 0,
     * country 5 and state "NY" gives smith, SPECIALITY, 3, SUPER_SPECIALITY, 0, COUNTRY, 5, STATE,
     * NY.
     */
    private String buildFilterString(String searchText) {
        SearchFilter searchFilter=new SearchFilter();
        searchFilter.setSpecialityId(((Speciality)speciality.getSelectedItem()).getId());
        searchFilter.setSuperSpecialityId(((SuperSpeciality)super_speciality.getSelectedItem()).getId());
        searchFilter.setState(state.getText().toString());
        searchFilter.setCountryId(((Country)country.getSelectedItem()).getId());
        StringBuilder constraint = new StringBuilder(searchText).append("\u0a00");
        constraint.append("SPECIALITY").append("\u0a00").append(searchFilter.getSpecialityId()).append("\u0a00");
        constraint.append("SUPER_SPECIALITY").append("\u0a00").append(searchFilter.getSuperSpecialityId()).append("\u0a00");
        constraint.append("COUNTRY").append("\u0a00").append(searchFilter.getCountryId()).append("\u0a00");
        constraint.append("STATE").append("\u0a00").append(searchFilter.getState());
        // Saving here, on every search and load-more, is what lets the next onCreate preselect
        // these filters.
        CommonUtils.saveSearchPreferences(AdvancedPhysicianSearchActivity.this,searchFilter);
        return constraint.toString();
    }


    /**
     * Puts every filter back to its hint or empty text without running a search.
     */
    public void onClearClick(View view) {
        TextView term = findViewById(R.id.search_term);
        term.setText("");
        term.requestFocus();
        speciality.setSelection(0);
        super_speciality.setSelection(0);
        country.setSelection(0);
        ((TextView) findViewById(R.id.state)).setText("");
    }

    /**
     * Sends the same constraint as a search plus one more field holding the number of rows already
     * loaded. For example, 20 loaded rows append the separator and 20.
     */
    public void onLoadMoreClick(View view) {
        String term = ((TextView) findViewById(R.id.search_term)).getText().toString();
        // An empty term is sent as "**", as in onSearchClick.
        String constraint = buildFilterString(TextUtils.isEmpty(term) ? "**" : term);
        constraint += "\u0a00" + mAdapter.getCount();
        mAdapter.getFilter().filter(constraint);
    }

    /**
     * Builds a list with a hint entry named by prompt at index 0, followed by any specialities
     * DataHolder already holds.
     */
    public static List<Speciality> getSpecialitiesWithHint(Context context, String prompt) {
        List<Speciality> specialities = new ArrayList<>();
        Speciality hint = new Speciality();
        hint.setName(prompt);
        specialities.add(hint);
        if (DataHolder.getSpecialities() != null) {
            specialities.addAll(DataHolder.getSpecialities());
        }
        return specialities;
    }


    /**
     * Loads one lookup list per execute call, either from a cached copy under a day old or from
     * the lookup service. onPostExecute then installs it on the matching spinner.
     */
    public class LookupRetrievalTask extends AsyncTask<String, Void, List<? extends ServiceReturn>> {

        private static final String TAG = "LookupRetrievalTask";

        private GenericCallback<List<? extends ServiceReturn>> callback;
        private Context mContext;

        /**
         * Set in doInBackground and read in onPostExecute, so each instance serves a single type.
         */
        private String type = null;

        public LookupRetrievalTask(Context context) {
            this.mContext = context;
        }

        public void setCallback(GenericCallback<List<? extends ServiceReturn>> callback) {
            this.callback = callback;
        }

        @Override
        protected List<? extends ServiceReturn> doInBackground(String... params) {

            // Stays null when no type is given, when the fetch throws GPRException or when the
            // response lacks the expected key.
            List<? extends ServiceReturn> result = null;

            Log.i("doInBackground", "doInBackground");
            if (params.length > 0) {
                type = params[0];

                SharedPreferences sp = null;
                try {
                    long current = new Date().getTime();
                    JSONObject jsonObject = null;

                    // Use the locally cached response if it is less than a day old
                    if (mContext != null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        long lastUpdate = sp.getLong(type + "_lastupdate", 0);
                        // The cache is fresh for 86,400,000 ms (24 hours): a copy saved 23 hours
                        // ago is reused and one saved 25 hours ago is refetched. A missing
                        // timestamp defaults to 0, which is never fresh.
                        if ((current - lastUpdate) < (24 * 60 * 60 * 1000)) {
                            String localResponse = sp.getString(type, null);
                            // An empty or unparseable cached string leaves jsonObject null, which
                            // falls through to the network fetch.
                            if (!TextUtils.isEmpty(localResponse)) {
                                try {
                                    jsonObject = new JSONObject(localResponse);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                            }
                        }
                    }

                    if (jsonObject == null) {

                        JSONObject req = new JSONObject();
                        try {
                            req.put("requestId", generateRandomReqId());
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        // POSTs a body holding only the requestId, without authentication, to the
                        // path ending in the type name.
                        jsonObject = HttpClientUtil.sendNoAuthHttpPost("https://lookup.example/api/lookup/" + type, req);
                        if (jsonObject != null) {
                            // The response and its fetch time are stored under the keys the cache
                            // check above reads.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putLong(type + "_lastupdate", current);
                            editor.putString(type, jsonObject.toString());
                            editor.commit();
                        }
                    }

                    result = parseResponse(type, jsonObject);
                } catch (GPRException e) {
                    Log.e(TAG, e.toString());
                    // onError is called on the background thread, not the UI thread.
                    if (callback != null) {
                        callback.onError(null, e);
                    }
                }
            }
            return result;
        }

        /**
         * Chooses the parser by a case-insensitive type name; an unknown type yields null.
         */
        private List<? extends ServiceReturn> parseResponse(String type, JSONObject jsonRes) {

            List<? extends ServiceReturn> result = null;
            if ("countries".equalsIgnoreCase(type)) {
                result = parseCountries(jsonRes);
            } else if ("specialities".equalsIgnoreCase(type)) {
                result = parseSpecialities(jsonRes);
            } else if ("superspecialities".equalsIgnoreCase(type)) {
                result = parseSuperSpecialities(jsonRes);
            }
            return result;
        }

        /**
         * Returns "Any" at index 0 followed by one entry per array element, copying id and name
         * only when present. On a JSON error mid-array the entries parsed so far are returned.
         * With no response or no "specialities" key the result is null and the spinner is left
         * unchanged.
         */
        private List<? extends ServiceReturn> parseSpecialities(JSONObject jsonRes) {

            List<Speciality> specialities = null;
            if (jsonRes != null && jsonRes.has("specialities")) {
                try {

                    specialities = new ArrayList<>();
                    Speciality hint = new Speciality();
                    hint.setName("Any");
                    specialities.add(hint);
                    JSONArray jsonSpecialities = jsonRes.getJSONArray("specialities");
                    int length = jsonSpecialities.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonSpecialities.getJSONObject(i);
                        if (json != null) {
                            Speciality s = new Speciality();
                            if (json.has("id")) {
                                s.setId(json.getLong("id"));
                            }
                            if (json.has("specialityName")) {
                                s.setName(json.getString("specialityName"));
                            }
                            specialities.add(s);
                        }
                    }
                } catch (JSONException je) {
                    Log.e(TAG, je.getMessage());
                }

            }
            return specialities;
        }

        /**
         * Same shape as parseSpecialities, reading the "superSpecialities" array and the
         * "superSpecialityName" field.
         */
        private List<? extends ServiceReturn> parseSuperSpecialities(JSONObject jsonRes) {
            List<SuperSpeciality> superSpecialities = null;
            if (jsonRes != null && jsonRes.has("superSpecialities")) {
                try {
                    superSpecialities = new ArrayList<>();
                    SuperSpeciality hint = new SuperSpeciality();
                    hint.setName("Any");
                    superSpecialities.add(hint);
                    JSONArray jsonSuperSpecialities = jsonRes.getJSONArray("superSpecialities");
                    int length = jsonSuperSpecialities.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonSuperSpecialities.getJSONObject(i);
                        if (json != null) {
                            SuperSpeciality s = new SuperSpeciality();
                            if (json.has("id")) {
                                s.setId(json.getLong("id"));
                            }
                            if (json.has("superSpecialityName")) {
                                s.setName(json.getString("superSpecialityName"));
                            }
                            superSpecialities.add(s);
                        }
                    }
                } catch (JSONException je) {
                    Log.e(TAG, je.getMessage());
                }

            }
            return superSpecialities;
        }

        /**
         * Same shape as parseSpecialities, with countries also copying code and isd when present.
         */
        private List<? extends ServiceReturn> parseCountries(JSONObject jsonRes) {

            List<Country> countries = null;
            if (jsonRes != null && jsonRes.has("countries")) {
                try {
                    countries = new ArrayList<>();
                    Country hint = new Country();
                    hint.setName("Any");
                    countries.add(hint);
                    JSONArray jsonCountries = jsonRes.getJSONArray("countries");
                    int length = jsonCountries.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonCountries.getJSONObject(i);
                        if (json != null) {
                            Country c = new Country();
                            if (json.has("id")) {
                                c.setId(json.getLong("id"));
                            }
                            if (json.has("code")) {
                                c.setCode(json.getString("code"));
                            }
                            if (json.has("name")) {
                                c.setName(json.getString("name"));
                            }
                            if (json.has("isd")) {
                                c.setIsd(json.getString("isd"));
                            }
                            countries.add(c);
                        }
                    }
                } catch (JSONException je) {
                    Log.e(TAG, je.getMessage());
                }

            }
            return countries;
        }

        /**
         * Runs on the UI thread. A null result leaves the spinners, lists and DataHolder
         * untouched.
         */
        @Override
        protected void onPostExecute(List<? extends ServiceReturn> result) {
            super.onPostExecute(result);
            if (result != null) {

                if ("countries".equalsIgnoreCase(type)) {
                    List<Country> country1 = (List<Country>) result;
                    // A new adapter puts the spinner back on its first entry, the hint. The list
                    // field is therefore updated first and selectSavedFilters then restores the
                    // saved choice from it.
                    ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(getApplicationContext(),R.layout.spinner_item,country1);
                    country.setAdapter(dataAdapter);
                    // DataHolder is the source onCreate reads its hint-first lists from.
                    DataHolder.setCountries(country1);
                    countries = country1;
                    selectSavedFilters.run();

                    if (callback != null) {
                        callback.onComplete(country1);
                    }
                } else if ("specialities".equalsIgnoreCase(type)) {
                    List<Speciality> specialities1 = (List<Speciality>) result;
                    Log.i("specialities:",""+specialities1);
                    ArrayAdapter<Speciality> dataAdapter = new ArrayAdapter<Speciality>(getApplicationContext(), R.layout.spinner_item, specialities1);
                    speciality.setAdapter(dataAdapter);
                    DataHolder.setSpecialities(specialities1);
                    specialities = specialities1;
                    selectSavedFilters.run();
                    if (callback != null) {
                        callback.onComplete(specialities1);
                    }

                } else if ("superspecialities".equalsIgnoreCase(type)) {
                    List<SuperSpeciality> superSpecialities1= (List<SuperSpeciality>) result;

                    ArrayAdapter<SuperSpeciality> dataAdapter = new ArrayAdapter<SuperSpeciality>(getApplicationContext(),R.layout.spinner_item,superSpecialities1);
                    super_speciality.setAdapter(dataAdapter);
                    DataHolder.setSuperSpecialities(superSpecialities1);
                    superSpecialities = superSpecialities1;
                    selectSavedFilters.run();
                    if (callback != null) {
                        callback.onComplete(superSpecialities1);
                    }
                }
            }

        }

    }

}

/*
 * Edits one section of the logged-in user's profile, chosen by the integer request code in the
 * launching intent. onCreate shows that section's container and fills it from the user object; for
 * the professional and location sections it also starts GetLookupList tasks, which load cached or
 * fetched JSON lists, bind them to spinners and record the chosen ids in static fields.
 * onSaveClick switches on the same code to a validate-and-save method, which builds a map of field
 * names to text and hands it to saveProfile. saveProfile runs the save task, and every callback
 * path ends the activity through finishActivity with a Boolean result extra. The parsed JSON
 * arrays and their lengths are shared between the background parsing and the spinner listeners on
 * the main thread.
 */
package com.ixnorel.r.fe.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.SaveProfileDetailsDeltaServiceTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.Physician;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends BaseActivity {
	private static final String TAG = "ProfileEditActivity";
	private Physician mPhysician;
	/**
	 * Read once in onCreate, and both onCreate and onSaveClick switch on it: 100 basic, 101
	 * general, 102 professional, 103 education, 104 contact, 105 location; any other value shows
	 * no section and makes Save do nothing.
	 */
	private int requestCode;
	/**
	 * Built lazily by createAlertDialog and reused for every validation message, so each message
	 * replaces the text of the previous one.
	 */
	private AlertDialog mAlertDialog;
	private View mSave, mCancel;
	/**
	 * Cursor fields written by the parse loops and again by the selection listeners; each holds
	 * only the last element visited.
	 */
	JSONObject countryData,speciality_data,superSpeciality_data;
	/**
	 * Set by the parsers on the background thread and read later by the listeners on the main
	 * thread, so a listener scans whatever array the latest parse of its type stored.
	 */
	JSONArray countryArray,speciality_array,superSpeciality_array;
	Spinner country;
	List<Country> countries;
	List<Speciality> specialities;
	List<SuperSpeciality> superSpecialities;
	Spinner speciality,superSpeciality;
	/**
	 * len counts countries and the other two count their arrays; they bound the listener loops and
	 * must stay in step with the arrays they describe.
	 */
	int len = 0,speciality_len,superSpeciality_len;
	/**
	 * Static, so these ids are shared by every instance and kept for the life of the process; each
	 * starts at 0 and changes only when a listener finds an exact name match.
	 */
	public static long selectedCountryId = 0;
	public static long selectedSpecialityId = 0;
	public static long selectedSuperSpecialityId = 0;
	/**
	 * Default preferences, read in onPostExecute for the previously chosen names under
	 * "country_choosen", "speciality_choosen" and "superspec_choosen".
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);
		CommonUtils.track(ProfileEditActivity.this, TAG);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.profile_edit_mode);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		getSupportActionBar().getCustomView();

		mPhysician = DataHolder.getLoggedInUser();
		// Without a user every section would dereference mPhysician, so the activity shows a
		// toast, finishes and returns before any view lookup.
		if (mPhysician == null) {
			Toast.makeText(this, "Invalid logged in user", Toast.LENGTH_SHORT)
			.show();
			finish();
			return;
		}
		mSave = findViewById(R.id.save);
		mCancel = findViewById(R.id.cancel);
		// A missing extra yields 0, which matches no case, so the screen stays empty.
		requestCode = getIntent().getIntExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 0);
		switch (requestCode) {
		case 100:
			handleBasicEdit();
			break;
		case 101:
			handleGeneralEdit();
			break;
		case 102:
			
			// The spinner fields must be assigned before the tasks start, because each task's
			// onPostExecute sets its adapter on them.
			speciality = findViewById(R.id.speciality);
			superSpeciality = findViewById(R.id.super_speciality);
			String lookupTypes[] = {"specialities","superspecialities"};

			// One task per lookup type; the two may finish in either order, and each binds only
			// its own spinner.
			for (int i = 0; i < lookupTypes.length; i++) {
				new GetLookupList(this).execute(lookupTypes[i]);
			}
			// Runs at once, so the text fields are filled while the lookups are still in progress.
			handleProfessionalEdit();
			break;
		case 103:
			handleEducationEdit();
			break;
		case 104:
			handleContactEdit();
			break;
		case 105:
			// Assigned before the country lookup starts for the same reason as the speciality
			// spinners.
			country = findViewById(R.id.country);
			String countryLookupTypes[] = {"countries"};
			for (int i = 0; i < countryLookupTypes.length; i++) {
				new GetLookupList(this).execute(countryLookupTypes[i]);
			}
			handleLocationEdit();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the location container and copies the five address fields from the user; the country
	 * spinner's items and selection come from the country lookup task, and countries holds
	 * whatever an earlier lookup stored in DataHolder.
	 */
	private void handleLocationEdit() {
		setTitle(R.string.edit_location_info);
		countries = DataHolder.getCountries();
		
		findViewById(R.id.location_container).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.street1)).setText(mPhysician.getStreetAddress1());
		((TextView)findViewById(R.id.street2)).setText(mPhysician.getStreetAddress2());
		((TextView)findViewById(R.id.city)).setText(mPhysician.getCity());
		((TextView)findViewById(R.id.state)).setText(mPhysician.getState());
		((TextView)findViewById(R.id.postal_code)).setText(mPhysician.getPostalCode());
		ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(this, android.R.layout.simple_spinner_item, countries);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	/**
	 * nextInt's bound is exclusive, so with a bound of Integer.MAX_VALUE - 1 (2147483646) the id
	 * lies between 0 and 2147483645; a fresh Random is made on each call.
	 */
	protected int generateRandomReqId() {
		int randomReqIdPositiveLimit = Integer.MAX_VALUE-1;
		Random rand = new Random();
		int randomReqId = rand.nextInt(randomReqIdPositiveLimit);
		return randomReqId;
	}
	
	/**
	 * Fetches one lookup type per execution, taken from the first parameter: doInBackground reads
	 * a fresh cached copy or posts a request, then parses the JSON into model objects;
	 * onPostExecute on the main thread binds the list to the matching spinner, restores the saved
	 * choice, stores the list in DataHolder, notifies the callback and installs a listener that
	 * maps names back to ids.
	 */
	public class GetLookupList extends
	AsyncTask<String, Void, List<? extends ServiceReturn>> {

		private static final String TAG = "LookupRetrievalTask";

		private Context mContext;

		/**
		 * Optional and null unless setCallback is called; onError is invoked from the background
		 * thread, while onComplete runs on the main thread.
		 */
		private GenericCallback<List<? extends ServiceReturn>> callback;

		/**
		 * Set in doInBackground and read in onPostExecute, which is how the result is routed to
		 * the right spinner.
		 */
		private String type = null;

		public GetLookupList(Context context) {
			mContext = context;
		}

		public void setCallback(
				GenericCallback<List<? extends ServiceReturn>> callback) {

			this.callback = callback;
		}

		@Override
		protected List<? extends ServiceReturn> doInBackground(String... params) {
			List<? extends ServiceReturn> result = null;

			Log.i("doInBackgroundddddddddd", "doInBackground");
			type = params[0];
			Log.i("TAG", type);

			SharedPreferences preferences = null;
			try {
				long now = new Date().getTime();
				JSONObject response = null;

				if (mContext != null) {
					preferences = PreferenceManager
							.getDefaultSharedPreferences(mContext);

					// A type never stored reads 0, so the difference from now exceeds 86,400,000
					// ms and the cache is skipped.
					long lastUpdated = preferences.getLong(type
							+ "_lastupdate", 0);
					// cached lookup data is reused for one day
					if (now - lastUpdated < 24 * 60 * 60 * 1000) {
						String responsestr = preferences.getString(type, null);
						// A missing or empty string, or text that fails to parse, leaves response
						// null and sends the code to the network.
						if (!TextUtils.isEmpty(responsestr)) {
							try {
								response = new JSONObject(responsestr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (response == null) {

					JSONObject data = new JSONObject();

					try {
						// The request body carries only a random requestId.
						data.put("requestId", generateRandomReqId());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String serviceurl = "https://lookup.service.example/api/lookup/" + type;
					response = HttpClientUtil.sendNoAuthHttpPost(serviceurl,
							data);

					// Only a non-null response is cached, stamped with the time taken before the
					// request; a failed fetch leaves the old stamp, so the next run tries the
					// network again.
					if (response != null) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong(type + "_lastupdate", now);
						editor.putString(type, response.toString());
						editor.commit();
					}
				}

				// A null response is handled here too, because each parser returns null for null
				// data.
				result = parseResponse(type, response);
			} catch (GPRException e) {
				Log.e(TAG, e.toString());
				if (callback != null)
					callback.onError(null, e);
			}

			return result;
		}

		/**
		 * Matches the type case-insensitively; an unknown type returns null, which makes
		 * onPostExecute skip all binding.
		 */
		private List<? extends ServiceReturn> parseResponse(String type,
				JSONObject data) {
			if ("countries".equalsIgnoreCase(type))
				return parseCountries(data);
			if ("specialities".equalsIgnoreCase(type))
				return parseSpecialities(data);
			if ("superspecialities".equalsIgnoreCase(type))
				return parseSuperSpecialities(data);

			return null;
		}

		/**
		 * Returns null when data is null or has no "countries" key; otherwise one Country per
		 * non-null element, each field set only when its key exists. A JSONException mid-loop is
		 * logged and the entries built so far are returned. It also stores countryArray and len
		 * for the country listener.
		 */
		private List<? extends ServiceReturn> parseCountries(JSONObject data) {
			List<Country> list = null;

			if (null != data && data.has("countries")) {
				try {
					list = new ArrayList<Country>();

					countryArray = data.getJSONArray("countries");
					len = countryArray.length();
					Country countryItem;

					for(int i = 0; i<len; i++) {
						countryData = countryArray.getJSONObject(i);
						Log.i("OOOOOOOOO:", "" + countryData);
						if (countryData != null) {
							countryItem = new Country();
							if (countryData.has("id")) {
								countryItem.setId(countryData.getLong("id"));
							}
							if (countryData.has("code")) {
								countryItem.setCode(countryData.getString("code"));
							}
							if (countryData.has("name")) {
								countryItem.setName(countryData.getString("name"));
							}
							if (countryData.has("isd")) {
								countryItem.setIsd(countryData.getString("isd"));
							}
							list.add(countryItem);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
			}

			return list;
		}

		private List<? extends ServiceReturn> parseSpecialities(JSONObject data) {
			List<Speciality> list = null;

			// Same null and partial-list rules as parseCountries, but the name comes from
			// "specialityName".
			if (null != data && data.has("specialities")) {
				try {
					list = new ArrayList<Speciality>();
					// The "Any" hint sits at index 0 with no id. It has no entry in
					// speciality_array, so selecting it matches nothing in the listener and selectedSpecialityId
					// keeps its earlier value.
					Speciality hintSpeciality = new Speciality();
					hintSpeciality.setName("Any");
					list.add(hintSpeciality);

					speciality_array = data.getJSONArray("specialities");
					speciality_len = speciality_array.length();
					Speciality specialityItem;

					// The list ends up one longer than speciality_array because of the hint, so
					// list position p matches array index p - 1; an array of 3 gives a list of 4.
					for(int i = 0; i < speciality_len; i++) {
						speciality_data = speciality_array.getJSONObject(i);
						Log.i("SpecialityOOOO:", "" + speciality_data);

						if (speciality_data != null) {
							specialityItem = new Speciality();
							if (speciality_data.has("id")) {
								specialityItem.setId(speciality_data.getLong("id"));
							}
							if (speciality_data.has("specialityName")) {
								specialityItem.setName(speciality_data.getString("specialityName"));
							}
							list.add(specialityItem);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
			}

			return list;
		}

		private List<? extends ServiceReturn> parseSuperSpecialities(JSONObject data) {
			List<SuperSpeciality> list = null;

			// The response key is "superSpecialities", while the lookup type used for the cache
			// keys and the URL is all lower case.
			if (null != data && data.has("superSpecialities")) {
				try {
					list = new ArrayList<SuperSpeciality>();
					// This hint plays the same role as the one for specialities. Selecting "Any"
					// leaves selectedSuperSpecialityId unchanged.
					SuperSpeciality hintSuperSpeciality = new SuperSpeciality();
					hintSuperSpeciality.setName("Any");
					list.add(hintSuperSpeciality);

					superSpeciality_array = data.getJSONArray("superSpecialities");
					superSpeciality_len = superSpeciality_array.length();
					SuperSpeciality superSpecialityItem;

					for(int i = 0; i < superSpeciality_len; i++) {
						superSpeciality_data = superSpeciality_array.getJSONObject(i);
						Log.i("superSpeciality_data", "" + superSpeciality_data);

						if (superSpeciality_data != null) {
							superSpecialityItem = new SuperSpeciality();
							if (superSpeciality_data.has("id")) {
								superSpecialityItem.setId(superSpeciality_data.getLong("id"));
							}
							// Names come from "superSpecialityName", the same key the listener
							// compares against.
							if (superSpeciality_data.has("superSpecialityName")) {
								superSpecialityItem.setName(superSpeciality_data.getString("superSpecialityName"));
							}
							list.add(superSpecialityItem);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<? extends ServiceReturn> result) {
			super.onPostExecute(result);

			if (null != result) {
				if ("countries".equalsIgnoreCase(type)) {

					ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(
							ProfileEditActivity.this.getApplicationContext(), R.layout.spinner_item, (List<Country>) result);
					List<Country> countryList = (List<Country>) result;
					country.setAdapter(dataAdapter);
					// Selects the first item whose text equals the name saved under
					// "country_choosen"; with no match the spinner keeps its default position.
					for(int i=0;i<country.getCount();i++){
						String item = country.getItemAtPosition(i).toString();
						if(item.equals(sp.getString("country_choosen", ""))){
							country.setSelection(i);
							break;
						}
					}

					// Stored so that later screens, such as handleLocationEdit on a later visit,
					// can read the list without a lookup.
					DataHolder.setCountries(countryList);

					if (null != callback)
						callback.onComplete(result);

					country
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
							try {
								// Maps the selected name back to its id by scanning the raw JSON
								// array. selectedCountryId changes only when a name matches exactly.
								// selectedCountryId is static, so its value carries over to later instances of this activity.
								for (int i = 0; i < len; i++) {
									countryData = countryArray.getJSONObject(i);
									if (countryData != null) {
										if (countryData.getString("name")
												.equals(country.getSelectedItem()
														.toString())) {
											selectedCountryId = countryData.getLong("id");
											break;
										}
									}
								}	
							} catch (Exception e) {
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parentView) {

						}
					});
				}
				else if ("specialities".equalsIgnoreCase(type)) {
					List<Speciality> spec = (List<Speciality>) result;
					Log.i("specialities:", "" + spec);

					ArrayAdapter<Speciality> dataAdapter = new ArrayAdapter<Speciality>(
							ProfileEditActivity.this.getApplicationContext(), R.layout.spinner_item, (List<Speciality>) result);

					speciality.setAdapter(dataAdapter);
					// Restores the saved speciality by name in the same way; because the hint is
					// at index 0, a saved name of "Any" would select it.
					for(int i=0;i<speciality.getCount();i++){
						String item = speciality.getItemAtPosition(i).toString();
						if(item.equals(sp.getString("speciality_choosen", ""))){
							speciality.setSelection(i);
							break;
						}
					}
					// DataHolder keeps the list with its hint entry included.
					DataHolder.setSpecialities(spec);

					if (null != callback)
						callback.onComplete(result);

					speciality
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
							try {
								// The first entry whose specialityName equals the selected text
								// wins. selectedSpecialityId is static and is sent on the professional save.
								for (int i = 0; i < speciality_len; i++) {
									speciality_data = speciality_array.getJSONObject(i);
									if (speciality_data != null) {
										if (speciality_data.getString("specialityName")
												.equals(speciality.getSelectedItem()
														.toString())) {
											selectedSpecialityId = speciality_data.getLong("id");
											break;
										}
									}
								}	
							} catch (Exception e) {
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parentView) {

						}
					});
				}
				else if ("superspecialities".equalsIgnoreCase(type)) {
					List<SuperSpeciality> superSpec = (List<SuperSpeciality>) result;

					ArrayAdapter<SuperSpeciality> dataAdapter = new ArrayAdapter<SuperSpeciality>(
							ProfileEditActivity.this.getApplicationContext(), R.layout.spinner_item, (List<SuperSpeciality>) result);

					superSpeciality.setAdapter(dataAdapter);
					// The saved super speciality name is read from "superspec_choosen".
					for(int i=0;i<superSpeciality.getCount();i++){
						String item = superSpeciality.getItemAtPosition(i).toString();
						if(item.equals(sp.getString("superspec_choosen", ""))){
							superSpeciality.setSelection(i);
							break;
						}
					}
					// Like the speciality list, this one is stored with its hint at index 0.
					DataHolder.setSuperSpecialities(superSpec);

					if (null != callback)
						callback.onComplete(result);

					superSpeciality
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
							try {
								// The lookup uses superSpecialityName. selectedSuperSpecialityId is static and is sent on
								// the professional save.
								for (int i = 0; i < superSpeciality_len; i++) {
									superSpeciality_data = superSpeciality_array.getJSONObject(i);
									if (superSpeciality_data != null) {
										if (superSpeciality_data.getString("superSpecialityName")
												.equals(superSpeciality.getSelectedItem()
														.toString())) {
											selectedSuperSpecialityId = superSpeciality_data.getLong("id");
											break;
										}
									}
								}	
							} catch (Exception e) {
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parentView) {

						}
					});
				}
			}
		}
	}

	/**
	 * Fills all six contact fields from the user; validateAndSaveContactEdit reads the same views
	 * back.
	 */
	private void handleContactEdit() {
		setTitle(R.string.edit_contact_info);
		findViewById(R.id.contact_container).setVisibility(View.VISIBLE);
		((TextView) (findViewById(R.id.mobile_number)))
		.setText(mPhysician.getCellPhoneNumber());
		((TextView) (findViewById(R.id.email_address))).setText(mPhysician
				.getEmailAddress());
		((TextView) (findViewById(R.id.forward_address)))
		.setText(mPhysician.getForwardEmailAddress());
		((TextView) (findViewById(R.id.work_number)))
		.setText(mPhysician.getWorkPhoneNumber());
		((TextView) (findViewById(R.id.fax_number))).setText(mPhysician
				.getFaxNumber());
		((TextView) (findViewById(R.id.appt_hotline))).setText(mPhysician
				.getAppointmentHotline());
	}

	private void handleEducationEdit() {
		setTitle(R.string.edit_education_info);
		findViewById(R.id.education_container).setVisibility(View.VISIBLE);
		((TextView) (findViewById(R.id.degree))).setText(mPhysician.getDegree());
		((TextView) (findViewById(R.id.medical_school_attended)))
		.setText(mPhysician.getMedicalSchoolAttended());
		((TextView) (findViewById(R.id.graduation_year)))
		.setText(mPhysician.getGraduationYear());
		((TextView) (findViewById(R.id.residency_training)))
		.setText(mPhysician.getResidencyTraining());
	}

	/**
	 * Keeps the hinted lists from DataHolder in fields; the spinners themselves are filled by the
	 * lookup tasks started in onCreate.
	 */
	private void handleProfessionalEdit() {
		setTitle(R.string.edit_professional_info);
		specialities = DataHolder.getSpecialitiesWithHint(this, "");
		superSpecialities = DataHolder.getSuperSpecialitiesWithHint(this, "");

		findViewById(R.id.professional_container).setVisibility(View.VISIBLE);
		((TextView) (findViewById(R.id.hospital_affiliation)))
		.setText(mPhysician.getHospitalAffiliation());
		((TextView) (findViewById(R.id.title)))
		.setText(mPhysician.getTitle());
		((TextView) (findViewById(R.id.department)))
		.setText(mPhysician.getDepartment());
		((TextView) (findViewById(R.id.reg_num)))
		.setText(mPhysician.getRegistrationNumber());
		((TextView) (findViewById(R.id.insurance_accepted)))
		.setText(mPhysician.getInsuranceAccepted());
	}

	/**
	 * Fills the status and description fields that validateAndSaveGeneralEdit sends unchanged.
	 */
	private void handleGeneralEdit() {
		setTitle(R.string.edit_general_info);
		findViewById(R.id.general_container).setVisibility(View.VISIBLE);
		((TextView) (findViewById(R.id.status)))
		.setText(mPhysician.getStatusMessage());
		((TextView) (findViewById(R.id.about_me)))
		.setText(mPhysician.getDescription());
	}

	private void handleBasicEdit() {
		setTitle(R.string.edit_basic_info);
		findViewById(R.id.basic_container).setVisibility(View.VISIBLE);
		((TextView) (findViewById(R.id.first_name)))
		.setText(mPhysician.getFirstName());
		((TextView) (findViewById(R.id.last_name)))
		.setText(mPhysician.getLastName());
		Spinner gender = ((Spinner) findViewById(R.id.gender));

		String[] genderOptions = getResources().getStringArray(R.array.gender_array);

		int size = genderOptions.length;

		// Compares each gender_array entry case-insensitively with the user's gender and selects
		// the first match; with no match the spinner keeps its default position.
		for (int i = 0; i < size; ++i) {

			if (genderOptions[i].equalsIgnoreCase(mPhysician.getGender())) {
				gender.setSelection(i);
				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing here sets no result, so the caller receives RESULT_CANCELED with no data,
			// just as with onCancelClick.
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	public void onCancelClick(View v) {
		finish();
	}

	/**
	 * Uses the same codes as onCreate, so the save method always matches the section on screen.
	 */
	public void onSaveClick(View v) {
		switch (requestCode) {
		case 100:
			validateAndSaveBasicEdit();
			break;
		case 101:
			validateAndSaveGeneralEdit();
			break;
		case 102:
			validateAndSaveProfessionalEdit();
			break;
		case 103:
			validateAndSaveEducationEdit();
			break;
		case 104:
			validateAndSaveContactEdit();
			break;
		case 105:
			validateAndSaveLocationEdit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order, and only the first failure is shown, with focus moved to its field: a
	 * mobile number or an email is required, and the email and forward address must be valid when
	 * given. An empty mobile number with a valid email passes all checks.
	 */
	private void validateAndSaveContactEdit() {
		createAlertDialog();
		TextView mobileNumber = ((TextView) findViewById(R.id.mobile_number));
		TextView email = ((TextView) findViewById(R.id.email_address));

		if (TextUtils.isEmpty(mobileNumber.getText())
				&& TextUtils.isEmpty(email.getText())) {
			mAlertDialog.setMessage(getString(R.string.mobile_number_or_email_required));
			mAlertDialog.show();
			mobileNumber.requestFocus();
		} else if (!TextUtils.isEmpty(email.getText())
				&& !CommonUtils.isValidEmailAddress(email.getText().toString())) {
			mAlertDialog.setMessage(getString(R.string.email_invalid));
			mAlertDialog.show();
			email.requestFocus();
		} else {
			final TextView forward = ((TextView) findViewById(R.id.forward_address));

			if (!TextUtils.isEmpty(forward.getText())
					&& !CommonUtils.isValidEmailAddress(forward.getText().toString())) {
				mAlertDialog.setMessage(getString(R.string.forward_invalid));
				mAlertDialog.show();
				forward.requestFocus();
			} else {
				// Every contact field is sent, including empty ones, as plain text keyed by its
				// profile field name.
				HashMap<String, String> map = new HashMap<String, String>(
						5);
				map.put("cellPhoneNumber", mobileNumber.getText().toString());
				map.put("emailAddress", email.getText().toString());
				map.put("forwardEmailAddress", forward.getText()
						.toString());
				map.put("workPhoneNumber",
						((TextView) findViewById(R.id.work_number)).getText()
						.toString());
				map.put("faxNumber",
						((TextView) findViewById(R.id.fax_number)).getText()
						.toString());
				map.put("patientAppointmentHotline",
						((TextView) findViewById(R.id.appt_hotline))
						.getText().toString());
				saveProfile(map);
			}
		}
	}

	/**
	 * Sends all five address fields as typed, even empty ones, together with the country id,
	 * without any checks.
	 */
	private void validateAndSaveLocationEdit() {

		createAlertDialog();

		HashMap<String, String> map = new HashMap<String, String>(
				6);
		map.put("streetAddress1",((TextView) findViewById(R.id.street1)).getText().toString());
		map.put("streetAddress2", ((TextView) findViewById(R.id.street2)).getText().toString());
		map.put("city", ((TextView) findViewById(R.id.city)).getText().toString());
		map.put("state", ((TextView) findViewById(R.id.state)).getText().toString());
		map.put("postalCode",((TextView) findViewById(R.id.postal_code)).getText().toString());
		// The country is sent as the id in selectedCountryId. If no country name ever matched, this sends "0".
		map.put("country", "" + selectedCountryId);
		saveProfile(map);
	}

	/**
	 * No validation here: every education field is sent, empty ones as empty strings.
	 */
	private void validateAndSaveEducationEdit() {
		HashMap<String, String> map = new HashMap<String, String>(
				4);
		map.put("degree",
				((TextView) findViewById(R.id.degree)).getText().toString());
		map.put("medicalSchoolAttended",
				((TextView) findViewById(R.id.medical_school_attended))
				.getText().toString());
		map.put("graduationYear",
				((TextView) findViewById(R.id.graduation_year)).getText()
				.toString());
		map.put("residencyTraining",
				((TextView) findViewById(R.id.residency_training))
				.getText().toString());
		saveProfile(map);
	}

	/**
	 * Two checks run in order, a real speciality and then a registration number, and a save starts
	 * only when both pass.
	 */
	private void validateAndSaveProfessionalEdit() {
		createAlertDialog();
		
		// The "Any" hint, or no list yet when the lookup failed or is still running, counts as no
		// speciality, so a real one must be chosen before anything is sent.
		if (speciality.getSelectedItem() == null || "Any".equals(speciality.getSelectedItem().toString())) {
			mAlertDialog.setMessage(getString(R.string.speciality_required));
			mAlertDialog.show();
		} else {
			TextView regNum = findViewById(R.id.reg_num);
			if (TextUtils.isEmpty(regNum.getText())) {
				mAlertDialog.setMessage(getString(R.string.reg_num_required));
				mAlertDialog.show();
				regNum.requestFocus();
			} else {
				HashMap<String, String> map = new HashMap<String, String>(
						6);

				// selectedSpecialityId is sent as text, for example 42 becomes "42".
				map.put("speciality", "" + selectedSpecialityId);
				// When the hint or nothing is selected, a null value is stored for superSpeciality
				// instead of an id.
				map.put("superSpeciality",
						superSpeciality.getSelectedItem() == null || "Any".equals(superSpeciality.getSelectedItem().toString()) ? null : "" + selectedSuperSpecialityId);
				map.put("hospitalAffiliation",
						((TextView) findViewById(R.id.hospital_affiliation))
						.getText().toString());
				map.put("title",
						((TextView) findViewById(R.id.title)).getText()
						.toString());
				map.put("department",
						((TextView) findViewById(R.id.department)).getText()
						.toString());
				map.put("registrationNumber",
						regNum.getText().toString());
				map.put("insuranceAccepted",
						((TextView) findViewById(R.id.insurance_accepted))
						.getText().toString());
				saveProfile(map);
			}
		}
	}

	/**
	 * No validation: status and description are sent even when empty.
	 */
	private void validateAndSaveGeneralEdit() {
		TextView status = ((TextView) findViewById(R.id.status));
		TextView description = ((TextView) findViewById(R.id.about_me));
		HashMap<String, String> map = new HashMap<String, String>(2);
		map.put("statusMessage", status.getText().toString());
		map.put("description", description.getText().toString());
		saveProfile(map);
	}

	/**
	 * First and last name are required in that order, and only the first missing one is reported.
	 */
	private void validateAndSaveBasicEdit() {
		createAlertDialog();
		TextView firstName = ((TextView) findViewById(R.id.first_name));
		if (TextUtils.isEmpty(firstName.getText())) {
			mAlertDialog.setMessage(getString(R.string.first_name_required));
			mAlertDialog.show();
			firstName.requestFocus();
		} else {
			TextView lastName = ((TextView) findViewById(R.id.last_name));
			if (TextUtils.isEmpty(lastName.getText())) {
				mAlertDialog
				.setMessage(getString(R.string.last_name_required));
				mAlertDialog.show();
				lastName.requestFocus();
			} else {
				Spinner genderGiven = ((Spinner) findViewById(R.id.gender));

				String[] genderOptions = getResources().getStringArray(R.array.gender_array);
				String gender = "";
				// The loop starts at index 1, so spinner position 0 sends an empty gender;
				// position 2, for example, sends genderOptions[2].
				for (int i = 1; i < genderOptions.length; ++i) {
					if (i == genderGiven.getSelectedItemPosition()) {
						gender = genderOptions[i];
					}
				}
				HashMap<String, String> map = new HashMap<String, String>(
						3);
				map.put("firstName", firstName.getText().toString());
				map.put("lastName", lastName.getText().toString());
				map.put("gender", gender);
				saveProfile(map);
			}
		}
	}


	/**
	 * Without a network connection the activity shows a toast and stays open, so the user can try
	 * again. Otherwise every callback path closes the activity, and only onComplete reports
	 * RESULT_OK.
	 */
	private void saveProfile(Map<String, String> map) {
		if (!isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		} else {
			disableButtons();
			SaveProfileDetailsDeltaServiceTask task = new SaveProfileDetailsDeltaServiceTask(
					map, this);
			task.setCallback(new GenericCallback<Boolean>() {
				@Override
				public void onCancel() {
					finishActivity(RESULT_CANCELED, Boolean.FALSE);
				}

				@Override
				public void onComplete(Boolean result) {
					finishActivity(RESULT_OK, result);
				}

				@Override
				public void onError(Boolean result, GPRException e) {
					// result may be null here, and it is passed through into the result extra as
					// it is.
					finishActivity(RESULT_CANCELED, result);
				}

			});
			task.execute();
		}
	}

	private void disableButtons() {

	}

	/**
	 * Puts the Boolean, possibly null, into the result extra, sets the result code and closes the
	 * activity, so the caller always gets both.
	 */
	private void finishActivity(int result, Boolean success) {
		Intent data = new Intent();
		data.putExtra("com.bostonnh.gpr.extra.RESULT", success);
		setResult(result, data);
		finish();
	}

	/**
	 * Creates the dialog once; its OK button has no listener, so pressing it only dismisses the
	 * dialog.
	 */
	private void createAlertDialog() {
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(this).setPositiveButton("OK",
					null).create();
		}
	}
}

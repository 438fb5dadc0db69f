/*
 * Sends a full profile save: the caller's map of display values becomes a JSON body with a fixed
 * set of fields, posted with the session token to the profile update endpoint. Specialty,
 * super-specialty and country are sent as numeric ids looked up in filter maps held by DataHolder,
 * so those maps must be filled before the call. Success returns true, while a lookup miss, a
 * missing response key or an ERROR status is thrown as a GPRException.
 */
package com.ixnorel.r.service;

import android.util.Log;

import com.ixnorel.r.fe.activity.DataHolder;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.PhyFilter;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.Map;

import org.json.JSONObject;

public class SaveProfileDetailsService extends AbstractDataRESTService {

	public static final String CLASS_NAME = "SaveProfileDetailsService";

	/**
	 * Each constant both reads a value from the caller's input map and names the matching field in
	 * the JSON body.
	 */
	public static final String REQ_ID = "requestId",
			FULL_NAME = "fullName",
			DEGREE = "degree",
			REG_NUM = "registrationNumber",
			TITLE = "title",
			DEPT = "department",
			SPECIALTY = "speciality",
			SUPER_SPECIALTY = "superSpeciality",
			RESIDENCY_TRN = "residencyTraining",
			HOSPITAL_AFFLN = "hospitalAffiliation",
			FORWARD_EMAIL = "forwardEmailAddress",
			CELL_NUM = "cellPhoneNumber",
			WORK_NUM = "workPhoneNumber",
			FAX_NUM = "faxNumber",
			STREET_ADDRESS_1 = "streetAddress1",
			STREET_ADDRESS_2 = "streetAddress2",
			CITY = "city",
			STATE = "state",
			POSTAL_CODE = "postalCode",
			COUNTRY = "country",
			MED_SCHOOL = "medicalSchoolAttended",
			GRAD_YR = "graduationYear",
			GENDER = "gender",
			LIC_NUM = "licensureNumber",
			LIC_STATE = "licensureState",
			DESCRIPTION_ABOUT_ME = "description",
			STATUS_MSG = "statusMessage";

	public SaveProfileDetailsService (String token) throws GPRException {
		this.token = token;
	}

	public Boolean getParseJson (Map<String, String> input) throws GPRException {

		Log.d ("getParseJson", "Start getParseJson method");
		Boolean returnVal = true;

		try {
			// Display names are mapped to their filter ids before sending
			PhyFilter specialtyFilter = DataHolder.getSpecialityFilterMap ().get (input.get (SPECIALTY));
			// A name absent from the map gives a null filter, so getId throws a
			// NullPointerException. The catch turns it into a GPRException before any request is
			// sent.
			int specialtyId = specialtyFilter.getId();

			PhyFilter superSpecialtyFilter = DataHolder.getSuperSpecialityFilterMap ().get (input.get (SUPER_SPECIALTY));
			int superSpecialtyId = superSpecialtyFilter.getId ();

			PhyFilter countryFilter = DataHolder.getCountryFilterMap ().get (input.get (COUNTRY));
			int countryId = countryFilter.getId();
			JSONObject userData = new JSONObject ();

			// requestId is not generated here, so its value comes from the parent class.
			userData.put (REQ_ID, requestId);

			// With org.json, putting a null value removes the key, so fields missing from the
			// input map are left out of the body rather than sent as null.
			userData.put (FULL_NAME, input.get (FULL_NAME));
			userData.put (DEGREE, input.get (DEGREE));
			userData.put (REG_NUM, input.get (REG_NUM));
			userData.put (TITLE, input.get (TITLE));
			userData.put (DEPT, input.get (DEPT));
			// The id replaces the display name under the same key; for example, a specialty whose
			// filter has id 7 is sent as 7.
			userData.put (SPECIALTY, specialtyId);
			userData.put (SUPER_SPECIALTY, superSpecialtyId);
			userData.put (HOSPITAL_AFFLN, input.get (HOSPITAL_AFFLN));
			userData.put (CELL_NUM, input.get (CELL_NUM));
			userData.put (WORK_NUM, input.get (WORK_NUM));
			userData.put (FAX_NUM, input.get (FAX_NUM));
			userData.put (STREET_ADDRESS_1, input.get (STREET_ADDRESS_1));
			userData.put (STREET_ADDRESS_2, input.get (STREET_ADDRESS_2));
			userData.put (CITY, input.get (CITY));
			userData.put (STATE, input.get (STATE));
			userData.put (POSTAL_CODE, input.get (POSTAL_CODE));
			userData.put (COUNTRY, countryId);
			userData.put (MED_SCHOOL, input.get (MED_SCHOOL));
			userData.put (GRAD_YR, input.get (GRAD_YR));
			userData.put (GENDER, input.get (GENDER));
			userData.put (LIC_NUM, input.get (LIC_NUM));
			userData.put (LIC_STATE, input.get (LIC_STATE));
			userData.put (RESIDENCY_TRN, input.get (RESIDENCY_TRN));
			userData.put (FORWARD_EMAIL, input.get (FORWARD_EMAIL));
			userData.put (DESCRIPTION_ABOUT_ME, input.get (DESCRIPTION_ABOUT_ME));
			userData.put (STATUS_MSG, input.get (STATUS_MSG));

			JSONObject jsonResponse = HttpClientUtil.sendHttpPost ("https://api.profile-service.example/api/profile/update", token, userData);
			String returnCode = jsonResponse.getString ("status");
			String returnMsg = jsonResponse.getString ("message");

			//Check for error in response
			if ("ERROR".equalsIgnoreCase (returnCode)) {
				returnVal = false;
				// Caught by the catch below and rewrapped, so callers see a GPRException whose
				// cause carries this message.
				throw new GPRException (GPRException.ExceptionType.SEVERE, CLASS_NAME, "getParseJson", "Profile save unsuccessful : " + returnMsg);
			}

		} catch (Exception e) {
			returnVal = false;
			throw new GPRException (GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d ("getParseJson", "Exit getParseJson method");
		return returnVal;
	}
}

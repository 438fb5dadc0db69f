/*
 * Sends a partial profile update: each key-value pair the caller passes is copied into a JSON body
 * beside a generated request id, then posted with the session token to the delta update endpoint.
 * The response's status and message decide the outcome. Success returns true, and any failure is
 * thrown as a GPRException rather than returned as false.
 */
package com.ixnorel.r.service;

import android.util.Log;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.Map;

import org.json.JSONObject;

public class SaveProfileDetailsDeltaService extends AbstractDataRESTService {

	/**
	 * Used as the class label in every GPRException thrown here.
	 */
	public static final String CLASS_NAME = "SaveProfileDetailsService";

	public static final String REQ_ID = "requestId", FIRST_NAME = "firstName", LAST_NAME = "lastName", FULL_NAME = "fullName", DEGREE = "degree",
			REG_NUM = "registrationNumber", TITLE = "title", DEPT = "department", SPECIALTY = "speciality", SUPER_SPECIALTY = "superSpeciality",
			RESIDENCY_TRN = "residencyTraining", HOSPITAL_AFFLN = "hospitalAffiliation", EMAIL = "emailAddress", FORWARD_EMAIL = "forwardEmailAddress",
			CELL_NUM = "cellPhoneNumber", WORK_NUM = "workPhoneNumber", FAX_NUM = "faxNumber",
			STREET_ADDRESS_1 = "streetAddress1", STREET_ADDRESS_2 = "streetAddress2", CITY = "city", STATE = "state",
			POSTAL_CODE = "postalCode", COUNTRY = "country", MED_SCHOOL = "medicalSchoolAttended", GRAD_YR = "graduationYear",
			GENDER = "gender", LIC_NUM = "licensureNumber", LIC_STATE = "licensureState",
			DESCRIPTION_ABOUT_ME = "description", INS_ACCEPTED = "insuranceAccepted", APPT_HOTLINE = "patientAppointmentHotline",
			STATUS_MSG = "statusMessage";

	/**
	 * Stores the caller's token in the inherited field so getParseJson can send it with the
	 * request.
	 */
	public SaveProfileDetailsDeltaService (String token) throws GPRException {
		this.token = token;
	}

	public Boolean getParseJson (Map<String, String> input) throws GPRException {

		Log.d ("getParseJson", "Start getParseJson method");
		Boolean returnVal = true;

		try {
			JSONObject userData = new JSONObject ();
			// The id is put first, so an input entry keyed requestId replaces it, because put
			// overwrites an existing key.
			userData.put (REQ_ID, generateRandomReqId ());

			// Only the fields supplied by the caller are sent
			for (Map.Entry<String, String> entry : input.entrySet ()) {
				userData.put (entry.getKey (), entry.getValue ());
			}

			JSONObject jsonResponse = HttpClientUtil.sendHttpPost ("https://api.profile-service.example/api/profile/update/delta", token, userData);
			// getString throws if either key is missing, and the catch below turns that into a
			// GPRException.
			String returnCode = jsonResponse.getString ("status");
			String returnMsg = jsonResponse.getString ("message");

			//Check for error in response
			if ("ERROR".equalsIgnoreCase (returnCode)) {
				returnVal = false;
				// This is thrown inside the try, so the catch below wraps it again as the cause of
				// a new GPRException.
				throw new GPRException (GPRException.ExceptionType.SEVERE, CLASS_NAME, "getParseJson", "Profile save unsuccessful : " + returnMsg);
			}

		} catch (Exception e) {
			e.printStackTrace ();
			returnVal = false;
			throw new GPRException (GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d ("getParseJson", "Exit getParseJson method");
		return returnVal;
	}
}

/*
 * Turns org.json objects from the backend into the model beans. Each extract method creates a
 * fresh model and copies keys one by one, using str for text, optLong for numbers and optBoolean
 * for flags. fillEnrollment is shared, so favourites and both referral parties are read the same
 * way.
 */
package com.ixnorel.r.utility;

import com.ixnorel.r.service.datamodel.Favorites;
import com.ixnorel.r.service.datamodel.Physician;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;

import org.json.JSONObject;

/**
 * Builds model objects from JSON objects whose keys are the models' bean property names. Missing
 * or JSON-null keys leave the model's default.
 */
public class ExtractFromJsonServiceUtil {

    public static Favorites extractFromFavorites(JSONObject json) {
        Favorites favorite = new Favorites();
        fillEnrollment(favorite, json);
        // This runs after fillEnrollment and overwrites its false default, so a favourite without
        // a favId key is marked true; swapping the two steps would make it false.
        favorite.setFavId(json.optBoolean("favId", true));
        return favorite;
    }

    public static SimpleEnrollment extractSimpleEnrollment(JSONObject json) {
        SimpleEnrollment enrollment = new SimpleEnrollment();
        // A null object, such as one from a missing or non-object referringFrom key, yields an
        // empty enrollment instead of null.
        if (json != null) {
            fillEnrollment(enrollment, json);
        }
        return enrollment;
    }

    private static void fillEnrollment(SimpleEnrollment enrollment, JSONObject json) {
        // isNull is checked first so that a missing or JSON-null id becomes null rather than
        // optLong's 0; a non-numeric id still becomes 0.
        enrollment.setId(json.isNull("id") ? null : json.optLong("id"));
        enrollment.setFullName(str(json, "fullName"));
        enrollment.setProfileImageUrl(str(json, "profileImageUrl"));
        enrollment.setLocation(str(json, "location"));
        enrollment.setSpeciality(str(json, "speciality"));
        enrollment.setFavId(json.optBoolean("favId", false));
    }

    public static Referral extractReferral(JSONObject json) {
        Referral referral = new Referral();
        // optLong yields 0 for a missing id, the same value an unset Referral holds.
        referral.setId(json.optLong("id"));
        referral.setUrgency(str(json, "urgency"));
        referral.setPatientName(str(json, "patientName"));
        referral.setPatientAge(str(json, "patientAge"));
        referral.setPatientContactPhoneCountryCode(str(json, "patientContactPhoneCountryCode"));
        referral.setPatientContactPhone(str(json, "patientContactPhone"));
        referral.setPatientContactEmail(str(json, "patientContactEmail"));
        referral.setPatientContactAddress(str(json, "patientContactAddress"));
        referral.setReason(str(json, "reason"));
        // A missing timestamp becomes 0 instead of causing an error.
        referral.setCreatedOn(json.optLong("createdOn"));
        referral.setUpdatedOn(json.optLong("updatedOn"));
        referral.setStatus(str(json, "status"));
        // optJSONObject returns null when the key is absent or its value is not an object, and
        // extractSimpleEnrollment turns that null into an empty party.
        referral.setReferringFrom(extractSimpleEnrollment(json.optJSONObject("referringFrom")));
        referral.setReferringTo(extractSimpleEnrollment(json.optJSONObject("referringTo")));
        return referral;
    }

    public static Physician extractPhysician(JSONObject json) {
        Physician phy = new Physician();
        phy.setFirstName(str(json, "firstName"));
        phy.setLastName(str(json, "lastName"));
        phy.setFullName(str(json, "fullName"));
        phy.setGender(str(json, "gender"));
        phy.setStatusMessage(str(json, "statusMessage"));
        phy.setDescription(str(json, "description"));
        phy.setSpecialityName(str(json, "specialityName"));
        phy.setSuperSpecialityName(str(json, "superSpecialityName"));
        phy.setHospitalAffiliation(str(json, "hospitalAffiliation"));
        phy.setTitle(str(json, "title"));
        phy.setDepartment(str(json, "department"));
        phy.setRegistrationNumber(str(json, "registrationNumber"));
        phy.setInsuranceAccepted(str(json, "insuranceAccepted"));
        phy.setDegree(str(json, "degree"));
        phy.setMedicalSchoolAttended(str(json, "medicalSchoolAttended"));
        phy.setGraduationYear(str(json, "graduationYear"));
        phy.setResidencyTraining(str(json, "residencyTraining"));
        phy.setCellPhoneNumber(str(json, "cellPhoneNumber"));
        phy.setEmailAddress(str(json, "emailAddress"));
        phy.setForwardEmailAddress(str(json, "forwardEmailAddress"));
        phy.setWorkPhoneNumber(str(json, "workPhoneNumber"));
        phy.setFaxNumber(str(json, "faxNumber"));
        // Here the JSON key differs from the property name: the value is read from
        // patientAppointmentHotline.
        phy.setAppointmentHotline(str(json, "patientAppointmentHotline"));
        phy.setStreetAddress1(str(json, "streetAddress1"));
        phy.setStreetAddress2(str(json, "streetAddress2"));
        phy.setCity(str(json, "city"));
        phy.setState(str(json, "state"));
        phy.setPostalCode(str(json, "postalCode"));
        phy.setCountryName(str(json, "countryName"));
        phy.setLocation(str(json, "location"));
        phy.setImageBaseUrl(str(json, "imageBaseUrl"));
        phy.setImageFileName(str(json, "imageFileName"));
        return phy;
    }

    /**
     * The text of key, or null when it is missing or JSON null.
     */
    public static String str(JSONObject json, String key) {
        // isNull is checked first so that a JSON null comes back as null rather than as text; any
        // other value, such as the number 42, is returned as its text, "42".
        return json.isNull(key) ? null : json.optString(key);
    }
}

/*
 * Bean for a referral between two physicians, filled by
 * ExtractFromJsonServiceUtil.extractReferral. It holds patient details and the reason as text, the
 * timestamps as longs, the two parties as nested SimpleEnrollment objects and the status as a
 * string. extractReferral always passes a SimpleEnrollment, even when a party is missing, so a
 * Referral built there has non-null parties.
 */
package com.ixnorel.r.service.datamodel;

/**
 * A patient referral. referringFrom and referringTo start as empty SimpleEnrollments, so the
 * database code can fill them in; createdOn and updatedOn are epoch milliseconds.
 */
public class Referral extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so it reads 0 both when it was never set and when the JSON had no id.
	 */
	private long id;
	private String urgency;
	private String patientName;
	/**
	 * Kept as text, so no range check is applied.
	 */
	private String patientAge;
	/**
	 * Stored apart from the phone number itself; this class does not join the two.
	 */
	private String patientContactPhoneCountryCode;
	private String patientContactPhone;
	private String patientContactEmail;
	private String patientContactAddress;
	private String reason;
	/**
	 * This is 0 when the JSON lacks the key, because extractReferral reads it with optLong and
	 * that call defaults to 0.
	 */
	private long createdOn;
	private long updatedOn;
	private SimpleEnrollment referringFrom = new SimpleEnrollment();
	private SimpleEnrollment referringTo = new SimpleEnrollment();
	/**
	 * Free text; this class does not limit the set of status values.
	 */
	private String status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrgency() {
		return urgency;
	}

	public void setUrgency(String urgency) {
		this.urgency = urgency;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public String getPatientContactPhoneCountryCode() {
		return patientContactPhoneCountryCode;
	}

	public void setPatientContactPhoneCountryCode(String patientContactPhoneCountryCode) {
		this.patientContactPhoneCountryCode = patientContactPhoneCountryCode;
	}

	public String getPatientContactPhone() {
		return patientContactPhone;
	}

	public void setPatientContactPhone(String patientContactPhone) {
		this.patientContactPhone = patientContactPhone;
	}

	public String getPatientContactEmail() {
		return patientContactEmail;
	}

	public void setPatientContactEmail(String patientContactEmail) {
		this.patientContactEmail = patientContactEmail;
	}

	public String getPatientContactAddress() {
		return patientContactAddress;
	}

	public void setPatientContactAddress(String patientContactAddress) {
		this.patientContactAddress = patientContactAddress;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public long getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(long updatedOn) {
		this.updatedOn = updatedOn;
	}

	public SimpleEnrollment getReferringFrom() {
		return referringFrom;
	}

	/**
	 * Accepts null, which replaces the initial empty object, and getReferringFrom then returns
	 * null.
	 */
	public void setReferringFrom(SimpleEnrollment referringFrom) {
		this.referringFrom = referringFrom;
	}

	public SimpleEnrollment getReferringTo() {
		return referringTo;
	}

	public void setReferringTo(SimpleEnrollment referringTo) {
		this.referringTo = referringTo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}

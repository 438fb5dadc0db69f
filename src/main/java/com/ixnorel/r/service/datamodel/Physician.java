/*
 * Bean for a physician's profile, filled field by field by
 * ExtractFromJsonServiceUtil.extractPhysician and otherwise only read and written through its
 * getters and setters. Every field is a String, numbers and years included. Each field stays null
 * when its JSON key is missing or null, so readers must expect null in any of them. No field is
 * derived from another: fullName is stored as sent rather than built from firstName and lastName,
 * and location is separate from the street, city, state, postal code and country fields.
 */
package com.ixnorel.r.service.datamodel;

/**
 * A physician's full profile.
 */
public class Physician extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	/**
	 * Stored independently, so changing firstName or lastName does not update it.
	 */
	private String fullName;
	private String gender;
	/**
	 * Separate from description; both are free text and either may be null.
	 */
	private String statusMessage;
	private String description;
	private String specialityName;
	private String superSpecialityName;
	private String hospitalAffiliation;
	private String title;
	private String department;
	private String registrationNumber;
	/**
	 * A single string, so any list of insurers stays in whatever form the server sent it.
	 */
	private String insuranceAccepted;
	private String degree;
	private String medicalSchoolAttended;
	/**
	 * Text rather than a number, so no range check or arithmetic applies to it.
	 */
	private String graduationYear;
	private String residencyTraining;
	private String cellPhoneNumber;
	private String emailAddress;
	/**
	 * Separate from emailAddress; each is filled from its own JSON key.
	 */
	private String forwardEmailAddress;
	private String workPhoneNumber;
	private String faxNumber;
	/**
	 * Filled from the JSON key patientAppointmentHotline rather than appointmentHotline, so
	 * renaming this field does not change which key is read.
	 */
	private String appointmentHotline;
	/**
	 * The two street lines are kept apart, and either may be null on its own.
	 */
	private String streetAddress1;
	private String streetAddress2;
	private String city;
	private String state;
	private String postalCode;
	private String countryName;
	/**
	 * Independent of the address fields; nothing here builds it from city, state or country.
	 */
	private String location;
	/**
	 * The image base and the file name arrive as two fields, and this class does not join them.
	 */
	private String imageBaseUrl;
	private String imageFileName;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpecialityName() {
		return specialityName;
	}

	public void setSpecialityName(String specialityName) {
		this.specialityName = specialityName;
	}

	public String getSuperSpecialityName() {
		return superSpecialityName;
	}

	public void setSuperSpecialityName(String superSpecialityName) {
		this.superSpecialityName = superSpecialityName;
	}

	public String getHospitalAffiliation() {
		return hospitalAffiliation;
	}

	public void setHospitalAffiliation(String hospitalAffiliation) {
		this.hospitalAffiliation = hospitalAffiliation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getInsuranceAccepted() {
		return insuranceAccepted;
	}

	public void setInsuranceAccepted(String insuranceAccepted) {
		this.insuranceAccepted = insuranceAccepted;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getMedicalSchoolAttended() {
		return medicalSchoolAttended;
	}

	public void setMedicalSchoolAttended(String medicalSchoolAttended) {
		this.medicalSchoolAttended = medicalSchoolAttended;
	}

	public String getGraduationYear() {
		return graduationYear;
	}

	public void setGraduationYear(String graduationYear) {
		this.graduationYear = graduationYear;
	}

	public String getResidencyTraining() {
		return residencyTraining;
	}

	public void setResidencyTraining(String residencyTraining) {
		this.residencyTraining = residencyTraining;
	}

	public String getCellPhoneNumber() {
		return cellPhoneNumber;
	}

	public void setCellPhoneNumber(String cellPhoneNumber) {
		this.cellPhoneNumber = cellPhoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getForwardEmailAddress() {
		return forwardEmailAddress;
	}

	public void setForwardEmailAddress(String forwardEmailAddress) {
		this.forwardEmailAddress = forwardEmailAddress;
	}

	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	public void setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public String getAppointmentHotline() {
		return appointmentHotline;
	}

	public void setAppointmentHotline(String appointmentHotline) {
		this.appointmentHotline = appointmentHotline;
	}

	public String getStreetAddress1() {
		return streetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		this.streetAddress1 = streetAddress1;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImageBaseUrl() {
		return imageBaseUrl;
	}

	public void setImageBaseUrl(String imageBaseUrl) {
		this.imageBaseUrl = imageBaseUrl;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

}

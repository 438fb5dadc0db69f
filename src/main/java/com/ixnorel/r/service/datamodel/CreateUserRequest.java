/*
 * Mutable bean that each sign-up screen fills in part by part through its setters before the whole
 * object is handed on. It does no validation, so every field keeps whatever value was last set,
 * and unset fields stay null, 0 or false.
 */
package com.ixnorel.r.service.datamodel;

/**
 * Sign-up details collected across the sign-up screens; passed between them as an intent
 * extra. speciality is the chosen Speciality's id.
 */
public class CreateUserRequest extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String username;
	/**
	 * Free text; nothing in this class limits which values it may take.
	 */
	private String usernameType;
	private String firstName;
	private String lastName;
	/**
	 * This is a long id, not a name, and it reads 0 until a speciality is set.
	 */
	private long speciality;
	private String registrationNumber;
	/**
	 * Held as plain text in the object, so it travels with the object wherever the object is
	 * passed.
	 */
	private String password;
	/**
	 * Primitive boolean, so it reads false unless it is set.
	 */
	private boolean medicalStudent;
	private String countryCode;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameType() {
		return usernameType;
	}

	public void setUsernameType(String usernameType) {
		this.usernameType = usernameType;
	}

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

	public long getSpeciality() {
		return speciality;
	}

	public void setSpeciality(long speciality) {
		this.speciality = speciality;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isMedicalStudent() {
		return medicalStudent;
	}

	public void setMedicalStudent(boolean medicalStudent) {
		this.medicalStudent = medicalStudent;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

}

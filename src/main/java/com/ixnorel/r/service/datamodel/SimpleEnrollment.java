/*
 * Bean for a physician summary, used inside Referral and as the base of Favorites.
 * ExtractFromJsonServiceUtil fills it, leaving the text fields null when their keys are missing.
 */
package com.ixnorel.r.service.datamodel;

/**
 * A physician as shown in lists: referral parties, recent and favourite physicians.
 */
public class SimpleEnrollment extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long that is null when the JSON id was null or absent, so unboxing it without a check
	 * can throw.
	 */
	private Long id;
	private String fullName;
	private String profileImageUrl;
	private String location;
	private String speciality;
	/**
	 * A boolean despite its name, read through getFavId; it defaults to false here.
	 */
	private boolean favId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public boolean getFavId() {
		return favId;
	}

	public void setFavId(boolean favId) {
		this.favId = favId;
	}

}

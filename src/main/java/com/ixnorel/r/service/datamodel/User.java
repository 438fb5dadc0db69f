/*
 * Bean for the signed-in user's session data; CredentialManager reads its token through
 * GPRContext.
 */
package com.ixnorel.r.service.datamodel;

/**
 * The signed-in user. enrollmentId starts at 0 so it can always be unboxed.
 */
public class User extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String token;
	private String username;
	private String fullName;
	/**
	 * Passing null to setEnrollmentId undoes this default, after which unboxing the getter's
	 * result throws NullPointerException.
	 */
	private Long enrollmentId = 0L;
	/**
	 * The image name and its URL prefix are stored separately, and this class does not join them.
	 */
	private String profileImage;
	private String imageUrlPrefix;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Long getEnrollmentId() {
		return enrollmentId;
	}

	public void setEnrollmentId(Long enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getImageUrlPrefix() {
		return imageUrlPrefix;
	}

	public void setImageUrlPrefix(String imageUrlPrefix) {
		this.imageUrlPrefix = imageUrlPrefix;
	}

}

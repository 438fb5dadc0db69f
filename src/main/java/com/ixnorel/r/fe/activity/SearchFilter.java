/*
 * Holds the criteria of an advanced search as plain get/set pairs. The three lookup ids default to
 * 0, which per the class comment means any, and state stays null until it is set.
 */
package com.ixnorel.r.fe.activity;

/**
 * The advanced search filters; an id of 0 means any.
 */
public class SearchFilter {

	private long specialityId;
	private long superSpecialityId;
	private long countryId;
	/**
	 * Kept as free text, unlike the three numeric lookup ids.
	 */
	private String state;

	public long getSpecialityId() {
		return specialityId;
	}

	public void setSpecialityId(long specialityId) {
		this.specialityId = specialityId;
	}

	public long getSuperSpecialityId() {
		return superSpecialityId;
	}

	public void setSuperSpecialityId(long superSpecialityId) {
		this.superSpecialityId = superSpecialityId;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}

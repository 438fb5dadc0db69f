/*
 * Read-only search-result record. All five fields are set once by the constructor and only read
 * afterwards, since there are no setters. The id is held as text rather than as a number.
 */
package com.ixnorel.r.fe.activity;

/**
 * A physician search result. The id is the physician's enrollment id as text.
 */
public class Suggest extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String imageUrl;
	private String location;
	private String speciality;

	public Suggest(String id, String name, String imageUrl, String location, String speciality) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.location = location;
		this.speciality = speciality;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLocation() {
		return location;
	}

	public String getSpeciality() {
		return speciality;
	}

}

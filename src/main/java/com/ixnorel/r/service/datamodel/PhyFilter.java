/*
 * Read-only pair of an id and a display name, both fixed in the constructor, with no setters.
 */
package com.ixnorel.r.service.datamodel;

import com.ixnorel.r.fe.activity.ServiceReturn;

/**
 * A filter value (speciality, super speciality or country) with its id.
 */
public class PhyFilter extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, whereas the ids in Referral and SimpleEnrollment are long.
	 */
	private int id;
	private String name;

	public PhyFilter(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}

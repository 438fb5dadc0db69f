/*
 * Lookup value with an id and a name. toString returns the name, so list adapters that render
 * items through toString show it, or null if no name has been set.
 */
package com.ixnorel.r.fe.activity;

/**
 * A speciality lookup value; shown by its name.
 */
public class Speciality extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}

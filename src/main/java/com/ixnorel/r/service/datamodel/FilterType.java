/*
 * Names the three kinds of value that a PhyFilter can hold.
 */
package com.ixnorel.r.service.datamodel;

public enum FilterType {
	SPECIALITY, SUPER_SPECIALITY, COUNTRY
}

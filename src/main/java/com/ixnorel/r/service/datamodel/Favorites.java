/*
 * Adds no fields of its own; ExtractFromJsonServiceUtil.extractFromFavorites builds it and marks
 * favId true unless the JSON says otherwise.
 */
package com.ixnorel.r.service.datamodel;

/**
 * A favourite physician of the signed-in user; same properties as SimpleEnrollment.
 */
public class Favorites extends SimpleEnrollment {

	private static final long serialVersionUID = 1L;

}

/*
 * Serializable type with no fields or methods beyond serialVersionUID.
 */
package com.ixnorel.r.fe.activity;

import java.io.Serializable;

public class ServiceReturn implements Serializable {

	private static final long serialVersionUID = 2394243219721070777L;
}

/*
 * Serializable class with no fields, holding only a fixed serial version id.
 */
package com.ixnorel.r.service;

import java.io.Serializable;

public class ServiceReturn implements Serializable {
	private static final long serialVersionUID = 2394243219721070777L;
}

/*
 * Common Serializable parent shared by the data-model classes that extend it.
 */
package com.ixnorel.r.service.datamodel;

import java.io.Serializable;

public class BaseModel implements Serializable {

	/**
	 * Subclasses that declare no version id of their own still share this one for the parent part
	 * of their serialized form.
	 */
	private static final long serialVersionUID = 2394243219721070777L;

}

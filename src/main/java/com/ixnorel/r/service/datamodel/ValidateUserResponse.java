/*
 * Server reply to a user-validation request, holding a status and a message as strings; both are
 * null until set.
 */
package com.ixnorel.r.service.datamodel;

public class ValidateUserResponse extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}

/*
 * Plain bean filled from a server reply, holding a status string, a message and the id of the
 * referral that was acted on.
 */
package com.ixnorel.r.service.datamodel;

/**
 * Answer to a referral create, forward or status update.
 */
public class CreateResponse extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String status;
	private String message;
	/**
	 * This is a primitive long, so it reads 0 until setReferralId is called.
	 */
	private long referralId;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getReferralId() {
		return referralId;
	}

	public void setReferralId(long referralId) {
		this.referralId = referralId;
	}

}

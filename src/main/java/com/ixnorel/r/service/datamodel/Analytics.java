/*
 * Holds five message tallies (inbound, accepted, forwarded, rejected, outbound) as plain int
 * properties. It inherits serializability from BaseModel, so it can be passed wherever a
 * Serializable is expected.
 */
package com.ixnorel.r.service.datamodel;

public class Analytics extends BaseModel {
	
	/**
	 * Setters store each count exactly as given, so nothing keeps, for example, accepted plus
	 * rejected equal to inbound.
	 */
	private int inboundCount;
	private int acceptedCount;
	private int forwardedCount;
	private int rejectedCount;
	private int outboundCount;
	
	
	
		
	public int getInboundCount() {
		return inboundCount;
	}
	
	public void setInboundCount(int inboundCount) {
		this.inboundCount = inboundCount;
	}
	
	public int getAcceptedCount() {
		return acceptedCount;
	}
	
	public void setAcceptedCount(int acceptedCount) {
		this.acceptedCount = acceptedCount;
	}
	
	public int getForwardedCount() {
		return forwardedCount;
	}
	
	public void setForwardedCount(int forwardedCount) {
		this.forwardedCount = forwardedCount;
	}
	
	public int getRejectedCount() {
		return rejectedCount;
	}
	
	public void setRejectedCount(int rejectedCount) {
		this.rejectedCount = rejectedCount;
	}
	
	public int getOutboundCount() {
		return outboundCount;
	}
	
	public void setOutboundCount(int outboundCount) {
		this.outboundCount = outboundCount;
	}
	
	
	

}

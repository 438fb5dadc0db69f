package com.ixnorel.r.service.datamodel;

public class Analytics extends BaseModel {
	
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
	
	public void setAcceptedCount(int rCount) {
		this.acceptedCount = rCount;
	}
	
	public int getForwardedCount() {
		return forwardedCount;
	}
	
	public void setForwardedCount(int fCount) {
		this.forwardedCount = fCount;
	}
	
	public int getRejectedCount() {
		return rejectedCount;
	}
	
	public void setRejectedCount(int rejCount) {
		this.rejectedCount = rejCount;
	}
	
	public int getOutboundCount() {
		return outboundCount;
	}
	
	public void setOutboundCount(int oCount) {
		this.outboundCount = oCount;
	}
	
	
	

}

/*
 * Bean for one chat message. It holds the ids and the display names of both sender and receiver,
 * the message text, and the time in two forms: date and time as display strings, and timeInterval
 * as a number.
 */
package com.ixnorel.r.service.datamodel;

/**
 * One chat message as stored in the message table. timeInterval is epoch milliseconds.
 */
public class GPRMessage extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String senderId;
	private String receiverId;
	private String sender;
	private String receiver;
	private String message;
	/**
	 * Text only; nothing here parses it or keeps it in step with timeInterval.
	 */
	private String date;
	private String time;
	/**
	 * Primitive long, so it reads 0 until it is set.
	 */
	private long timeInterval;
	/**
	 * An int rather than a boolean; this class puts no range on it.
	 */
	private int isRead;
	/**
	 * This is not derived from senderId here, so whoever builds the message must set it.
	 */
	private boolean mine;

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

}

/*
 * Plain holder for one chat message with public fields: sender, receiver, body, an id and whether
 * the local user sent it. The constructor fills everything except date and time, which stay null
 * until assigned directly.
 */
package com.ixnorel.r.utility;

import java.util.Random;

public class ChatMessage {
    public String sender;
    public String senderName;
    public String receiver;
    public String body;
    public String date;
    public String time;
    public boolean isMine;
    public String msgid;

    public ChatMessage(String sender, String receiver, String body, String msgid, boolean isMine, String senderName) {
        this.body = body;
        this.isMine = isMine;
        this.sender = sender;
        this.msgid = msgid;
        this.receiver = receiver;
        this.senderName = senderName;
    }

    public void setMsgID() {
        // Appends a random two-digit suffix to the message id
        msgid += "-" + String.format("%02d", new Random().nextInt(100));
    }
}

package com.ixnorel.r.utility;

import java.util.Random;

public class ChatMessage {
    public String sender;
    public String senderName;
    public String receiver;
    public String body;
    public String Date;
    public String Time;
    public boolean isMine;
    public String msgid;

    public ChatMessage(String Sender, String Receiver, String messageString, String ID, boolean isMINE, String snderName) {
        body = messageString;
        isMine = isMINE;
        sender = Sender;
        msgid = ID;
        receiver = Receiver;
        senderName = snderName;
    }

    public void setMsgID() {
        // Appends a random two-digit suffix to the message id
        msgid += "-" + String.format("%02d", new Random().nextInt(100));
    }
}

/*
 * Describes one chat contact as a list entry: the contact's id, display name, image, last message
 * text, a modification timestamp and an unread message count. It also carries a UI flag for edit
 * mode. It does not extend BaseModel, so unlike Analytics it is not Serializable.
 */
package com.ixnorel.r.service.datamodel;

public class Buddy {
    
    private String buddyPhyId;
    private String buddyName;
    private String buddyImage;
    private String lastMessage;
    /**
     * Kept as a long, so it can hold epoch-style timestamps and be compared when ordering buddies.
     */
    private long modifiedDate;
    private int unreadMessageCount;
    /**
     * Starts false, so a freshly built Buddy is not in edit mode until setEditEnabled(true) is
     * called; the boolean accessor pair is isEditEnabled and setEditEnabled.
     */
    private boolean isEditEnabled=false;

    public boolean isEditEnabled() {
        return isEditEnabled;
    }

    public void setEditEnabled(boolean editEnabled) {
        isEditEnabled = editEnabled;
    }

    public String getBuddyPhyId() {
        return buddyPhyId;
    }

    public void setBuddyPhyId(String buddyPhyId) {
        this.buddyPhyId = buddyPhyId;
    }

    public String getBuddyName() {
        return buddyName;
    }

    public void setBuddyName(String buddyName) {
        this.buddyName = buddyName;
    }

    public String getBuddyImage() {
        return buddyImage;
    }

    public void setBuddyImage(String buddyImage) {
        this.buddyImage = buddyImage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
    
    
}

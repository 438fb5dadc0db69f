/*
 * Callback invoked with no arguments when a new chat arrives.
 */
package com.ixnorel.r.utility;

public interface OnNewChatReceivedInterface {

    void newChat();
}

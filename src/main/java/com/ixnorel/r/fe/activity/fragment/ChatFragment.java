/*
 * Shows one chat conversation and sends new messages. onCreateView reads both user ids from
 * AppPreference, binds the views and calls loadValues, which loads the stored history into a new
 * static list and adapter. A tap on the send button, when the network is up, goes to
 * sendTextMessage. That method saves the message to the local database, appends it to that adapter
 * and hands it to MyService.xmpp. The public static fields can be reached from outside the
 * fragment, and sendTextMessage relies on loadValues having set chatAdapter first.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixnorel.r.R;
import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.fe.activity.PhysicianHomeActivity;
import com.ixnorel.r.fe.activity.adapter.ChatAdapter;
import com.ixnorel.r.service.MyService;
import com.ixnorel.r.service.datamodel.Buddy;
import com.ixnorel.r.service.datamodel.GPRMessage;
import com.ixnorel.r.service.datamodel.User;
import com.ixnorel.r.utility.AppPreference;
import com.ixnorel.r.utility.ChatMessage;
import com.ixnorel.r.utility.CommonMethods;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.GPRContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Chat screen between the signed-in user (userId) and one buddy (buddyUserId). It shows stored history
 * from the local database and sends new text through MyService.xmpp.
 */
public class ChatFragment extends BaseReferralListFragment implements View.OnClickListener{

    /**
     * chatlist and chatAdapter are replaced by every call to loadValues, so any outside reference
     * to the old objects goes stale after the view is recreated.
     */
    public static ArrayList<ChatMessage> chatlist;
    public static ChatAdapter chatAdapter;
    /**
     * Both ids are overwritten from AppPreference in onCreateView and key every database read and
     * write in this class.
     */
    public static String userId = "";
    public static String buddyUserId = "";

    private EditText msg_edittext;
    private ListView msgListView;
    private Random random;
    private ImageButton sendButton;
    /**
     * An empty buddyName makes loadValues fetch the title from the database; mode 1 opens the soft
     * keyboard on entry.
     */
    public String buddyName = "";
    public int mode = 0;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chat_layout, container, false);

        // Used only to make the 0–999 number passed into each outgoing ChatMessage.
        random = new Random();
        final AppPreference appPreference = new AppPreference(getActivity());
        user = GPRContext.getInstance().getCurrentUser(getActivity());
        // These must be set before loadValues runs, because it queries history and the unread
        // count by them.
        userId = appPreference.getUserId();
        buddyUserId = appPreference.getChatBuddyUserId();

        (((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle(buddyName);

        msg_edittext = rootView.findViewById(R.id.messageEditText);
        msgListView = rootView.findViewById(R.id.msgListView);
        sendButton = rootView.findViewById(R.id.sendMessageButton);
        sendButton.setOnClickListener(this);

        // Together with stack-from-bottom, this keeps the newest message in view as rows are
        // added.
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        msgListView.setStackFromBottom(true);


        // Needs msg_edittext and msgListView already bound, since loadValues focuses the one and
        // sets the adapter on the other.
        loadValues();

        if(mode == 1  ){
            getActivity().getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return rootView;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendMessageButton:

                // When offline, nothing is sent and the typed text stays in the box; the dialog's
                // only button just dismisses it.
                if(CommonUtils.isNetworkConnected(getActivity())) {
                    sendTextMessage(v);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("No internet. Please check your connection and retry")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }

                break;
        }
    }

    /**
     * Clears the buddy's unread count to 0, reads the pair's stored messages and rebuilds chatlist
     * and chatAdapter from them.
     */
    public void loadValues() {
        msg_edittext.requestFocus();

        GprDatabaseHelper dbHelper = GprDatabaseHelper.getInstance(getActivity());

        dbHelper.updateUnreadMsgCountofBuddy(buddyUserId, 0);

        List<GPRMessage> messageList = dbHelper.getMessagesForBuddy(userId, buddyUserId);

        // The title set in onCreateView was empty, so it is replaced with the buddy's stored name.
        if(buddyName.equalsIgnoreCase("")) {
            Buddy buddy = dbHelper.getBuddyDetails(buddyUserId);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(buddy.getBuddyName());
        }

        chatlist = createChatListFromGPRMessages(messageList);

        chatAdapter = new ChatAdapter(getActivity(), chatlist);

        msgListView.setAdapter(chatAdapter);
    }

    /**
     * Keeps the database order, and an empty list gives an empty result. Each entry gets an empty
     * id and the current user's full name whoever sent it, and its isMine flag decides the side it
     * is drawn on.
     */
    private ArrayList<ChatMessage> createChatListFromGPRMessages(List<GPRMessage> messageList) {

        ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

        final Iterator<GPRMessage> iter = messageList.listIterator();
        while (iter.hasNext()) {
            final GPRMessage message = iter.next();

            ChatMessage chatMessage = new ChatMessage(message.getSender(), message.getReceiver(), message.getMessage(), "",
                    message.isMine(), user.getFullName());

            // Date and time are not constructor arguments, so they are copied afterwards.
            chatMessage.date = message.getDate();
            chatMessage.time = message.getTime();

            chatMessages.add(chatMessage);

        }

        return chatMessages;
    }

    public void sendTextMessage(View view) {

        String messageTxt = msg_edittext.getEditableText().toString();
        // Only a zero-length string is skipped, so text made only of spaces is still sent.
        if (!messageTxt.equalsIgnoreCase("")) {

            // The id argument is the random number as text, for example "417"; setMsgID is then
            // called on the new object.
            ChatMessage chatMessage = new ChatMessage(userId, buddyUserId, messageTxt, "" + random.nextInt(1000), true,
                    user.getFullName());

            chatMessage.setMsgID();
            chatMessage.body = messageTxt;
            chatMessage.date = CommonMethods.getCurrentDate();
            chatMessage.time = CommonMethods.getCurrentTime();

            // The box is cleared before the database and network steps run.
            msg_edittext.setText("");

            final GprDatabaseHelper dbHelper = GprDatabaseHelper.getInstance(getActivity());

            GPRMessage messageObj = new GPRMessage();

            // Only the part before the first "@" is stored, so "alice@host" becomes "alice"; an id
            // with no "@" is stored whole.
            messageObj.setSenderId(chatMessage.sender.split("@")[0]);
            messageObj.setReceiverId(chatMessage.receiver.split("@")[0]);
            messageObj.setSender(chatMessage.sender.split("@")[0]);
            messageObj.setReceiver(chatMessage.receiver.split("@")[0]);
            messageObj.setMessage(chatMessage.body);
            messageObj.setDate(chatMessage.date);
            messageObj.setTime(chatMessage.time);
            // Epoch milliseconds at send time, also recorded as the buddy's last-message time
            // below.
            messageObj.setTimeInterval(new Date().getTime());
            // An outgoing message is stored as already read and as the user's own.
            messageObj.setIsRead(1);
            messageObj.setMine(true);

            dbHelper.insertMessagetoDB(messageObj);
            dbHelper.updateLastMessageofBuddy(messageObj.getMessage(), buddyUserId, messageObj.getTimeInterval());

            // The message is in the database and the list before the XMPP send is attempted.
            chatAdapter.add(chatMessage);
            chatAdapter.notifyDataSetChanged();


            // The host must be a PhysicianHomeActivity or this cast throws. The value getmService
            // returns is ignored, and the send goes through the static MyService.xmpp.
            PhysicianHomeActivity physicianHomeActivity =(PhysicianHomeActivity)getActivity();

            physicianHomeActivity.getmService();
            MyService.xmpp.sendMessage(chatMessage);
        }
    }
}

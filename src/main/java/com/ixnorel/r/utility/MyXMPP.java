/*
 * Keeps one process-wide XMPP connection for the user and turns incoming chat messages into local
 * rows. getInstance builds the connection once and hooks every chat to messageListener. connect
 * and sendMessage only queue work on the single worker thread, so logins and sends run one at a
 * time in the order they were requested. An incoming message goes from messageListener to
 * storeIncoming, which may call fetchPhysician before it writes the message and buddy rows and
 * then posts to the registered listener.
 */
package com.ixnorel.r.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.service.asynctask.JsonPhyDetailServiceTask;
import com.ixnorel.r.service.datamodel.Buddy;
import com.ixnorel.r.service.datamodel.GPRMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;

/**
 * The XMPP session of the signed-in user (login = enrollment id). Incoming chat messages are
 * stored in the message and buddy tables, then the OnNewChatReceivedInterface listener, if set,
 * is told on the main thread. Network work runs in order on one background thread.
 */
public class MyXMPP {

    private static final String TAG = "MyXMPP";
    /**
     * Shared by all callers and replaced whenever a MyXMPP is constructed; connect and sendMessage
     * capture the value current when they are called.
     */
    public static XMPPTCPConnection connection;
    public static MyXMPP instance = null;
    /**
     * Static, so a listener set before getInstance still applies; storeIncoming reads it once per
     * message.
     */
    private static OnNewChatReceivedInterface newChatListener;

    private final Context context;
    private final String serviceName;
    private final String userName;
    /**
     * With a single thread, queued logins and sends never overlap. It is a daemon thread, so it
     * does not keep the JVM alive.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    private final ChatMessageListener messageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            // Only chat-type messages that carry a body are stored; anything else is ignored.
            if (message.getType() == Message.Type.chat && message.getBody() != null) {
                // Only the part before '@' is kept, so "31@host/res" becomes sender id "31".
                storeIncoming(message.getFrom().split("@")[0], message.getBody());
            }
        }
    };

    private MyXMPP(Context context, String serviceName, String user, String password) {
        // Keeping the application context means the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        this.serviceName = serviceName;
        this.userName = user;
        // The host and port come from system properties when they are set; otherwise the service
        // name and port 5222 are used.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(serviceName)
                .setHost(System.getProperty("ixnorel.xmpp.host", serviceName))
                .setPort(Integer.getInteger("ixnorel.xmpp.port", 5222))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password)
                .setConnectTimeout(5000)
                .build();
        connection = new XMPPTCPConnection(config);
        // Registered before any connect, so every chat, whether we open it or a remote user does,
        // feeds messageListener.
        ChatManager.getInstanceFor(connection).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(messageListener);
            }
        });
    }

    public static synchronized MyXMPP getInstance(Context context, String serviceName, String user, String password) {
        // Only the first call's arguments are used; later calls get the existing instance even for
        // another user or password.
        if (instance == null) {
            instance = new MyXMPP(context, serviceName, user, password);
        }
        return instance;
    }

    public static void setOnNewChatReceivedInterface(OnNewChatReceivedInterface listener) {
        newChatListener = listener;
    }

    /**
     * Connects and logs in in the background; caller is only logged.
     */
    public void connect(final String caller) {
        // The connection is read now, on the caller's thread, not when the task runs.
        final XMPPTCPConnection conn = connection;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                login(conn, caller);
            }
        });
    }

    private static boolean login(XMPPTCPConnection conn, String caller) {
        try {
            // Each step is skipped when it is already done, so login can run before every send
            // without reconnecting.
            if (!conn.isConnected()) {
                conn.connect();
            }
            if (!conn.isAuthenticated()) {
                conn.login();
            }
            Log.i(TAG, caller + ": logged in as " + conn.getUser());
            return true;
        } catch (Exception e) {
            Log.e(TAG, caller + ": XMPP connect/login failed: " + e);
            return false;
        }
    }

    /**
     * Sends the body to the receiver's id at this service (logging in first when needed).
     */
    public void sendMessage(final ChatMessage chatMessage) {
        final XMPPTCPConnection conn = connection;
        // A bare id such as "31" becomes "31@" + serviceName; an id that already contains '@' is
        // used as it is.
        final String to = chatMessage.receiver.contains("@") ? chatMessage.receiver : chatMessage.receiver + "@" + serviceName;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // When login fails, the message is not sent and the log entry is the only
                    // trace.
                    if (login(conn, "sendMessage")) {
                        ChatManager.getInstanceFor(conn).createChat(to).sendMessage(chatMessage.body);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendMessage failed: " + e);
                }
            }
        });
    }

    /**
     * A sender missing from the physician table is looked up on the backend and kept there; null
     * when that fails.
     */
    private Buddy fetchPhysician(GprDatabaseHelper db, String senderId) {
        try {
            // The backend lookup uses the stored credentials, and the returned JSON is mapped to a
            // physician row and inserted.
            JSONObject json = JsonPhyDetailServiceTask.fetchProfile(CredentialManager.getInstance().get(context), senderId);
            db.insertPhysiciantoDB(ExtractFromJsonServiceUtil.extractSimpleEnrollment(json));
        } catch (Exception e) {
            Log.e(TAG, "no details for sender " + senderId + ": " + e);
        }
        // The result is read back from the table, so it is null whenever the fetch or the insert
        // did not leave a matching row.
        return db.getPhysicianDetails(senderId);
    }

    private void storeIncoming(String senderId, String body) {
        GprDatabaseHelper db = GprDatabaseHelper.getInstance(context);
        Buddy phy = db.getPhysicianDetails(senderId);
        // The physician is needed only for the buddy's name and image; the message is stored
        // either way.
        if (phy == null) {
            phy = fetchPhysician(db, senderId);
        }
        // One timestamp is shared by the message, the buddy's modified date and the last-message
        // update, so they line up.
        long now = System.currentTimeMillis();

        GPRMessage msg = new GPRMessage();
        msg.setSenderId(senderId);
        // An incoming message is always addressed to the login this session was built with.
        msg.setReceiverId(userName);
        msg.setSender(senderId);
        msg.setReceiver(userName);
        msg.setMessage(body);
        msg.setDate(CommonMethods.getCurrentDate());
        msg.setTime(CommonMethods.getCurrentTime());
        msg.setTimeInterval(now);
        // isRead 0 lets the message count as unread until the chat is read.
        msg.setIsRead(0);
        msg.setMine(false);
        db.insertMessagetoDB(msg);

        Buddy buddy = new Buddy();
        buddy.setBuddyPhyId(senderId);
        // The sender id becomes the display name when the physician or its name is unknown.
        buddy.setBuddyName(phy != null && phy.getBuddyName() != null ? phy.getBuddyName() : senderId);
        buddy.setBuddyImage(phy != null ? phy.getBuddyImage() : null);
        buddy.setLastMessage(body);
        buddy.setModifiedDate(now);
        buddy.setUnreadMessageCount(1);
        db.insertIntoBuddyList(buddy);
        // Sends the "chat" broadcast that buddy lists listen for.
        db.updateLastMessageofBuddy(body, senderId, now);

        // The listener is read once, so the null check and the later call use the same listener
        // even if it changes in between.
        final OnNewChatReceivedInterface listener = newChatListener;
        if (listener != null) {
            // The callback is posted to the main looper so that listeners can touch views,
            // whatever thread delivered the message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.newChat();
                }
            });
        }
    }
}

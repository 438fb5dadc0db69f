/*
 * Drives the app's physician screens under Robolectric against a local prosody server and checks
 * that chat messages pass through it, wait there for a signed-out user, and count as unread until
 * their chat is opened. signInWithChat binds MyService through the shadow application and waits
 * for the XMPP login. Chats are opened either from a referral row or from the chat-list dialog,
 * and send types a message and watches for its outgoing stanza. chat reads the open conversation
 * back as "me:" and "them:" lines. The service controller and server are shared fields that the
 * @After method tears down.
 */
package com.ixnorel.r.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorel.r.AppTestSupport;
import com.ixnorel.r.ProsodyServer;
import com.ixnorel.r.R;
import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.service.MyService;
import com.ixnorel.r.utility.MyXMPP;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 17, chat, against a local prosody. One process is one device: two users of the app take
 * turns on it (sign in, chat, sign out) and their messages wait in prosody while they are away.
 */
public class ChatJobsTest extends AppTestSupport {

    /**
     * Only the chat tests start a server; the offline test leaves this null, which is why teardown
     * checks it first.
     */
    private ProsodyServer prosody;
    /**
     * Holds the controller for whichever user is signed in; signOut destroys it and clears the
     * field so teardown does not destroy it a second time.
     */
    private ServiceController<MyService> service;

    @After
    public void stopChat() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // The new-chat listener is set through a static method on MyXMPP, so it is cleared here to
        // keep one test's activity from staying attached for the next test.
        MyXMPP.setOnNewChatReceivedInterface(null);
        if (prosody != null) {
            prosody.stop();
        }
    }

    @Test
    public void twoUsersOfTheAppChatBothWaysThroughProsody() throws Exception {
        // The server has to be running before sign-in, because signInWithChat blocks until
        // MyXMPP.connection is authenticated.
        prosody = ProsodyServer.start();
        long ann = backend.addUser("ann@x.example", "pw", "Ann", "Lee", 1);
        long ben = backend.addUser("ben@x.example", "pw", "Ben", "Kim", 1);
        // Ben refers a patient to Ann, so Ann's incoming list has a row that chatFromReferral can
        // open a chat from.
        backend.addReferral(ben, ann, "Pat Doe", "Chest pain");

        PhysicianHomeActivity annHome = signInWithChat("ann@x.example");
        chatFromReferral(annHome);
        assertEquals("Ben Kim", annHome.getSupportActionBar().getTitle());
        send(annHome, "Can you see her today?");
        assertEquals("me: Can you see her today?\n", chat(annHome));
        // Both users share one process, so Ann signs out before Ben signs in; her message can then
        // only reach Ben through prosody's storage for offline users.
        signOut(annHome);

        PhysicianHomeActivity benHome = signInWithChat("ben@x.example");
        // The unread count lives in the app's local database; it reaches 1 only after the stored
        // message has been delivered following Ben's login.
        waitUntil("Ann's message", () -> unread() == 1);
        assertEquals("Chats\nAnn Lee (1 unread)", chats(benHome));
        chooseChat(0);
        assertEquals("them: Can you see her today?\n", chat(benHome));
        send(benHome, "Yes, at 3 pm");
        assertEquals("them: Can you see her today?\nme: Yes, at 3 pm\n", chat(benHome));
        signOut(benHome);

        PhysicianHomeActivity annAgain = signInWithChat("ann@x.example");
        waitUntil("Ben's answer", () -> unread() == 1);
        // The returned text is ignored; the call only opens the chat-list dialog that chooseChat
        // picks from.
        chats(annAgain);
        chooseChat(0);
        assertEquals("Ben Kim", annAgain.getSupportActionBar().getTitle());
        assertEquals("them: Yes, at 3 pm\n", chat(annAgain));
    }

    @Test
    public void closedChatCountsUnreadUntilOpenedAndOpenChatShowsNewMessages() throws Exception {
        prosody = ProsodyServer.start();
        long ann = backend.addUser("ann@x.example", "pw", "Ann", "Lee", 1);
        long ben = backend.addUser("ben@x.example", "pw", "Ben", "Kim", 1);
        PhysicianHomeActivity home = signInWithChat("ann@x.example");
        // Ben writes from his own device: a plain XMPP client.
        XMPPTCPConnection benDevice = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("xmpp.backend.example").setHost("127.0.0.1")
                .setPort(Integer.getInteger("ixnorel.xmpp.port"))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("" + ben, "pw").build());
        try {
            benDevice.connect().login();
            // Ann's chat address is her numeric id at the backend's XMPP service name, built the
            // same way the username is above.
            Chat toAnn = ChatManager.getInstanceFor(benDevice).createChat(ann + "@xmpp.backend.example");

            toAnn.sendMessage("Lab results are in");
            toAnn.sendMessage("Please call");
            // Both messages arrive while no chat is open, so each one adds to the unread total: 0,
            // then 1, then 2.
            waitUntil("two unread", () -> unread() == 2);
            assertEquals("Chats\nBen Kim (2 unread)", chats(home));
            chooseChat(0);
            // Opening the chat resets the count to 0 before the messages themselves are checked.
            assertEquals(0, unread());
            assertEquals("them: Lab results are in\nthem: Please call\n", chat(home));

            toAnn.sendMessage("Thanks");
            // A message that arrives while its chat is open appears in the list straight away and
            // leaves the unread count at 0.
            waitUntil("the open chat to show it", () -> chat(home).endsWith("them: Thanks\n"));
            assertEquals(0, unread());
        } finally {
            // Disconnecting in finally keeps Ben's connection from outliving a failed assertion.
            benDevice.disconnect();
        }
    }

    @Test
    public void sendingOfflineShowsNoInternetAndKeepsTheText() {
        // No server is started and signIn is used instead of signInWithChat, so the send path runs
        // with connectivity switched off and no XMPP session.
        long ann = backend.addUser("ann@x.example", "pw", "Ann", "Lee", 1);
        backend.addReferral(backend.addUser("ben@x.example", "pw", "Ben", "Kim", 1), ann, "Pat Doe", "Chest pain");
        PhysicianHomeActivity home = signIn("ann@x.example", "pw");
        chatFromReferral(home);
        setOnline(false);
        type(home, R.id.messageEditText, "Call me");
        home.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(dialogText().contains("No internet. Please check your connection and retry"));
        assertEquals("Call me", ((TextView) home.findViewById(R.id.messageEditText)).getText().toString());
        assertEquals("", chat(home));
    }

    /** Signs in through the launcher with MyService created and bound as Android would do it. */
    private PhysicianHomeActivity signInWithChat(String username) {
        service = Robolectric.buildService(MyService.class);
        // Registering the binder before sign-in means any bindService call for MyService made
        // during sign-in receives this controller's instance.
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MyService.class), service.get().onBind(null));
        PhysicianHomeActivity home = signIn(username, "pw");
        service.create();
        // The wait polls the static MyXMPP.connection, which send later also uses to attach its
        // stanza listener.
        waitUntil("chat login", () -> MyXMPP.connection.isAuthenticated());
        return home;
    }

    /** Signs out from the menu; Android then destroys the stopped, unbound service. */
    private void signOut(PhysicianHomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_sign_out);
        service.destroy();
        service = null;
    }

    private static void chatFromReferral(PhysicianHomeActivity home) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list);
        waitUntil("the referral", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Index 3 of the dialog opened by the row click is the entry that opens the chat.
        chooseChat(3);
    }

    private static String chats(PhysicianHomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_chats);
        // The dialog fills in asynchronously. The trimmed text begins with the title line "Chats",
        // followed by one line per conversation.
        waitUntil("chat list", () -> !dialogText().isEmpty());
        return dialogText().trim();
    }

    private static void chooseChat(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int unread() {
        return GprDatabaseHelper.getInstance(app()).getTotalUnreadMessages();
    }

    /** Types and sends, then waits until the message has left for prosody. */
    private static void send(PhysicianHomeActivity home, String text) {
        // The listener runs on the connection's sending thread while waitUntil reads on the test
        // thread, so the list must tolerate concurrent access.
        List<String> sent = new CopyOnWriteArrayList<>();
        // The CHAT type filter means only chat message stanzas reach the Message cast.
        MyXMPP.connection.addPacketSendingListener(stanza -> sent.add(((Message) stanza).getBody()), MessageTypeFilter.CHAT);
        type(home, R.id.messageEditText, text);
        home.findViewById(R.id.sendMessageButton).performClick();
        // Each call starts with a new, empty list, so a matching body can only come from a stanza
        // sent after this listener was added.
        waitUntil("sent", () -> sent.contains(text));
    }

    /** The open chat as shown: own messages on the right ("me"), received ones on the left. */
    private static String chat(PhysicianHomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.msgListView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter instead of read from the ListView's
            // children, so items scrolled off screen are still included.
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            // Masking keeps only the horizontal bits. For example, a row with
            // RIGHT|CENTER_VERTICAL gravity reduces to RIGHT and is printed as "me:".
            boolean right = (row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            shown.append(right ? "me: " : "them: ").append(((TextView) row.findViewById(R.id.message_text)).getText()).append('\n');
        }
        return shown.toString();
    }
}

/*
 * Covers referral handling on the home screen: the paged incoming list with pull-to-refresh, the
 * subtitle counts, and rows read from local storage when offline. It also covers accepting or
 * rejecting a referral with offline changes synced on reconnect, creating referrals through the
 * chooser dialog (favourite or recent physicians, search, or an offline queue), the sent list, and
 * analytics. The @Before method creates the signed-in physician and one colleague.
 * backend.addReferral takes the referring physician first and the recipient second. Going offline
 * uses setOnline, and reconnect also sends the connectivity broadcast that starts the syncing.
 */
package com.ixnorel.r.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorel.r.AppTestSupport;
import com.ixnorel.r.R;
import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.service.datamodel.Buddy;
import com.ixnorel.r.service.datamodel.GPRMessage;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class ReferralJobsTest extends AppTestSupport {

    /**
     * Backend ids of the signed-in physician (me) and the other physician (bo), set again before
     * each test.
     */
    private long me;
    private long bo;

    @Before
    public void addUsers() {
        me = backend.addUser("ana@x.example", "pw", "Ana", "Lee", 1);
        bo = backend.addUser("bo@x.example", "pw", "Bo", "Kim", 1);
    }

    private PhysicianHomeActivity home() {
        return signIn("ana@x.example", "pw");
    }

    private static RecyclerView list(PhysicianHomeActivity home, int rows) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list);
        // Waits for at least the given number of items, so a list that has already loaded more
        // also passes.
        waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() >= rows);
        return list;
    }

    private static String rowTexts(View list) {
        StringBuilder texts = new StringBuilder();
        collectTexts(list, texts);
        return texts.toString();
    }

    private static void tapRow(RecyclerView list, String patient) {
        // Only rows currently attached to the RecyclerView are searched; a row that is scrolled
        // out of view is reported as not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.referral_patient_name)).getText().toString().equals(patient)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(patient + " not shown");
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int item) {
        ListView items = dialog().getListView();
        items.performItemClick(null, item, item);
    }

    private static void sendForm(String patient) {
        ((EditText) dialog().findViewById(R.id.new_referral_patient_name)).setText(patient);
        ((EditText) dialog().findViewById(R.id.new_referral_reason)).setText("Chest pain");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void reconnect() {
        // Sends the broadcast after restoring connectivity, so the app's connectivity-change
        // handling sees the device as online.
        setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void incomingListPagesRefreshesShowsCountAndOfflineTheStoredRows() throws Exception {
        for (int i = 1; i <= 12; i++) {
            backend.addReferral(bo, me, "Patient " + i, "Reason");
        }
        PhysicianHomeActivity home = home();
        // Twelve referrals exist but the first page holds 10, newest first, so the list starts
        // with "Patient 12".
        RecyclerView list = list(home, 10);
        assertTrue(rowTexts(list), rowTexts(list).startsWith("Patient 12\n"));
        // Scrolling to index 9, the last loaded row, requests the next page, which the recorded
        // body shows with offset 10.
        list.scrollToPosition(9);
        list(home, 12);
        assertTrue(backend.lastBody("/api/referrals/list").contains("\"offset\":10"));
        assertEquals("Incoming: 12 · Unread messages: 0", home.getSupportActionBar().getSubtitle());
        GprDatabaseHelper db = GprDatabaseHelper.getInstance(app());
        // A buddy row and a message are stored locally and the buddy's unread count is set to 2.
        // After the looper runs, the subtitle's unread figure goes from 0 to 2.
        Buddy buddy = new Buddy();
        buddy.setBuddyPhyId("" + bo);
        db.insertIntoBuddyList(buddy);
        GPRMessage message = new GPRMessage();
        message.setSenderId("" + bo);
        message.setReceiverId("" + me);
        db.insertMessagetoDB(message);
        db.updateUnreadMsgCountofBuddy("" + bo, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Incoming: 12 · Unread messages: 2", home.getSupportActionBar().getSubtitle());

        backend.addReferral(bo, me, "Patient 13", "Reason");
        list.scrollToPosition(0);
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and called just as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitUntil("refreshed", () -> rowTexts(list).startsWith("Patient 13\n"));

        setOnline(false);
        // A new home screen built while offline can only show rows already stored locally,
        // including the sender's name.
        PhysicianHomeActivity offline = Robolectric.buildActivity(PhysicianHomeActivity.class).setup().get();
        String rows = rowTexts(list(offline, 10));
        assertTrue(rows, rows.startsWith("Patient 13\n") && rows.contains("Bo Kim"));
    }

    @Test
    public void acceptOnlineAndRejectOfflineSyncedOnReconnect() {
        long ann = backend.addReferral(bo, me, "Ann", "Reason");
        long ben = backend.addReferral(bo, me, "Ben", "Reason");
        RecyclerView list = list(home(), 2);
        tapRow(list, "Ann");
        // In the row's dialog, item 0 accepts the referral and item 1 rejects it.
        choose(0);
        waitUntil("accepted", () -> "REFERRAL_ACCEPTED".equals(backend.referralStatus(ann)));

        setOnline(false);
        tapRow(list, "Ben");
        choose(1);
        shadowOf(Looper.getMainLooper()).idle();
        // An offline rejection changes the row locally but leaves the server status as sent until
        // a sync happens.
        assertTrue(rowTexts(list).contains("REFERRAL_REJECTED"));
        assertEquals("REFERRAL_SENT", backend.referralStatus(ben));
        reconnect();
        // Syncing finishes only when the server shows the rejection and the local queue of status
        // changes is empty.
        waitUntil("rejected", () -> "REFERRAL_REJECTED".equals(backend.referralStatus(ben))
                && GprDatabaseHelper.getInstance(app()).getStatusChangedReferralsToSync().isEmpty());
    }

    @Test
    public void newReferralToFavouriteOrRecentPhysicianReachesTheRecipient() {
        PhysicianHomeActivity home = home();
        long cy = backend.addUser("cy@x.example", "pw", "Cy", "Ng", 1);
        // The earlier referral to Bo makes him a recent physician and Cy is added as a favourite.
        // The chooser lists Cy, then Bo, then "Search…".
        backend.addReferral(me, bo, "Old", "Reason");
        backend.addFavorite(me, cy);
        shadowOf(home).clickMenuItem(R.id.action_new_referral);
        waitUntil("chooser", () -> dialogText().contains("Cy Ng\nBo Kim\nSearch…"));
        choose(0);
        sendForm("Dee");
        waitUntil("created", () -> backend.referralIds().size() == 2);
        // Index 1 is the new referral, because "Old" was created first.
        String created = backend.referral(backend.referralIds().get(1));
        assertTrue(created, created.contains("\"patientName\":\"Dee\"") && created.contains("\"reason\":\"Chest pain\""));
        assertTrue(created, created.contains("\"referringTo\":{\"id\":" + cy));
    }

    @Test
    public void newReferralToPhysicianPickedBySearch() {
        PhysicianHomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_new_referral);
        waitUntil("chooser", () -> dialogText().contains("Search…"));
        // With no favourites or recent physicians, item 0 is "Search…", which starts the search
        // screen for a result.
        choose(0);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        AdvancedPhysicianSearchActivity search = Robolectric.buildActivity(AdvancedPhysicianSearchActivity.class, pick.intent).setup().get();
        ((TextView) search.findViewById(R.id.search_term)).setText("Kim");
        search.onSearchClick(null);
        ListView results = (ListView) search.findViewById(R.id.listView);
        waitUntil("results", () -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        // The search screen's result is passed back to home, which then shows the form addressed
        // to the picked physician.
        shadowOf(home).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(dialogText().contains("Refer to Bo Kim"));
        sendForm("Eve");
        waitUntil("created", () -> backend.referralIds().size() == 1);
        assertTrue(backend.referral(backend.referralIds().get(0)).contains("\"referringTo\":{\"id\":" + bo));
    }

    @Test
    public void offlineReferralToStoredPhysicianIsUploadedOnReconnect() {
        PhysicianHomeActivity home = home();
        // The chooser is opened once while online so that the physicians it lists are stored
        // locally for the offline chooser.
        backend.addReferral(me, bo, "Old", "Reason");
        shadowOf(home).clickMenuItem(R.id.action_new_referral);
        waitUntil("chooser", () -> dialogText().contains("Bo Kim"));
        dialog().dismiss();

        setOnline(false);
        shadowOf(home).clickMenuItem(R.id.action_new_referral);
        waitUntil("stored chooser", () -> dialogText().contains("Bo Kim\nSearch…"));
        GprDatabaseHelper db = GprDatabaseHelper.getInstance(app());
        // A queued referral to id 999, a physician the server does not know, sits ahead of the one
        // created through the form.
        Referral toGone = new Referral();
        toGone.setReferringTo(new SimpleEnrollment());
        toGone.getReferringTo().setId(999L);
        toGone.setPatientName("Eve");
        db.insertNewReferralOffline(toGone);
        choose(0);
        sendForm("Fay");
        // Both offline referrals are queued, and the server still holds only the original one.
        waitUntil("queued", () -> db.getOfflineReferralsToUpload().size() == 2);
        assertEquals(1, backend.referralIds().size());
        reconnect();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Eve's physician is unknown to the server: her row stays, Fay's goes up once although two
        // broadcasts came, and the second broadcast ends by retrying Eve.
        waitUntil("uploaded", () -> db.getOfflineReferralsToUpload().size() == 1
                && String.valueOf(backend.lastBody("/api/referrals/create")).contains("Eve"));
        // The server now has the original referral plus Fay's, created exactly once.
        assertEquals(2, backend.referralIds().size());
        assertTrue(backend.referral(backend.referralIds().get(1)).contains("\"patientName\":\"Fay\""));
    }

    @Test
    public void sentListShowsOutgoingAndOfflineTheStoredPage() {
        PhysicianHomeActivity home = home();
        backend.addReferral(me, bo, "Gus", "Reason");
        backend.addReferral(bo, me, "Incoming only", "Reason");
        shadowOf(home).clickMenuItem(R.id.action_sent_referrals);
        // Only referrals sent by the signed-in physician appear, each with its recipient and
        // status.
        waitUntil("sent list", () -> dialogText().contains("Gus\n") && dialogText().contains("Bo Kim\nREFERRAL_SENT"));
        assertTrue(!dialogText().contains("Incoming only"));
        dialog().dismiss();

        setOnline(false);
        shadowOf(home).clickMenuItem(R.id.action_sent_referrals);
        waitUntil("stored sent list", () -> dialogText().contains("Gus\n"));
    }

    @Test
    public void analyticsShowsTheCountsForTheRange() {
        PhysicianHomeActivity home = home();
        backend.addReferral(bo, me, "In 1", "Reason");
        backend.addReferral(bo, me, "In 2", "Reason");
        backend.addReferral(me, bo, "Out", "Reason");
        shadowOf(home).clickMenuItem(R.id.action_analytics);
        ((EditText) dialog().findViewById(R.id.analytics_start_date)).setText("2000-01-01");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two referrals came in and one went out, so Received is 2 and Sent is 1, and no referral
        // has changed status.
        waitUntil("counts", () -> dialogText().contains("Received: 2\nAccepted: 0\nRejected: 0\nForwarded: 0\nSent: 1"));
        assertTrue(backend.lastBody("/api/referrals/analytics").contains("\"startDate\":\"2000-01-01\""));
    }
}

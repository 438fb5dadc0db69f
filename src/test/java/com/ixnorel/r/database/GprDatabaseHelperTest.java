/*
 * Checks GprDatabaseHelper against a real database under Robolectric: how the favourite and recent
 * list is ordered, which delete call clears which tables, and how reading a chat resets the unread
 * count. Each test gets a new helper because the singleton is nulled before getInstance.
 */
package com.ixnorel.r.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnorel.r.service.datamodel.Buddy;
import com.ixnorel.r.service.datamodel.GPRMessage;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GprDatabaseHelperTest {

    private GprDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // Without this reset, the helper built in an earlier test would be reused.
        Field instance = GprDatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = GprDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Buddy buddy(String id, String name, String message) {
        Buddy buddy = new Buddy();
        buddy.setBuddyPhyId(id);
        buddy.setBuddyName(name);
        buddy.setLastMessage(message);
        buddy.setUnreadMessageCount(1);
        return buddy;
    }

    private static Referral incoming(long id, String status) {
        Referral referral = new Referral();
        referral.setId(id);
        referral.setPatientName("Patient " + id);
        referral.setStatus(status);
        // Each incoming referral names physician 7 as its sender.
        referral.getReferringFrom().setId(7L);
        referral.getReferringFrom().setFullName("Dr From");
        return referral;
    }

    @Test
    public void favouritesComeFirst() {
        SimpleEnrollment recent = new SimpleEnrollment();
        recent.setId(1L);
        recent.setFullName("Dr Recent");
        SimpleEnrollment favourite = new SimpleEnrollment();
        favourite.setId(2L);
        favourite.setFullName("Dr Favourite");
        favourite.setFavId(true);
        // The favourite is inserted second, so the check below shows that ordering follows the
        // favourite flag and not insert order.
        db.insertFavoriteMRUOffline(Arrays.asList(recent, favourite));

        List<SimpleEnrollment> list = db.getFavoriteAndMRUOffline();
        assertEquals("Dr Favourite", list.get(0).getFullName());
        assertTrue(list.get(0).getFavId());
        assertEquals("Dr Recent", list.get(1).getFullName());
    }

    @Test
    public void deleteAllDataLeavesChatDataAndDeleteChatDataClearsIt() {
        db.insertIntoBuddyList(buddy("31", "Dr Chat", "hi"));
        db.insertIncomingReferral(Collections.singletonList(incoming(5, "REFERRAL_SENT")));

        // Referrals go with deleteAllData, while the buddy list survives until deleteChatData.
        db.deleteAllData();
        assertTrue(db.getIncomingReferralsOffline(0, 10).isEmpty());
        assertEquals("Dr Chat", db.getBuddyDetails("31").getBuddyName());

        db.deleteChatData();
        // After deleteChatData, getBuddyDetails still returns an object, only without a name, so
        // the name is what gets checked.
        assertEquals(null, db.getBuddyDetails("31").getBuddyName());
    }

    @Test
    public void readingTheChatClearsItsUnreadMessages() {
        GPRMessage message = new GPRMessage();
        message.setSenderId("31");
        message.setReceiverId("7");
        message.setMessage("hi");
        db.insertMessagetoDB(message);
        assertEquals(1, db.getUnreadMessageCountForSenderAndReceiver("31", "7"));
        // The ids here come reader first, then sender: "7" reading the chat with "31" clears the
        // messages sent from 31 to 7.
        db.updatedUnreadMessageCountforSenderAndReceiver("7", "31");
        assertEquals(0, db.getUnreadMessageCountForSenderAndReceiver("31", "7"));
    }
}

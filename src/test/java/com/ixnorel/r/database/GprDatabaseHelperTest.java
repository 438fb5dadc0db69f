package com.ixnorel.r.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnorel.r.service.datamodel.Buddy;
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
        referral.getReferringFrom().setId(7L);
        referral.getReferringFrom().setFullName("Dr From");
        return referral;
    }

    @Test
    public void existingBuddyGetsOneMoreUnreadAndKeepsItsName() {
        db.insertIntoBuddyList(buddy("11", "Dr First", "hello"));
        db.insertIntoBuddyList(buddy("11", "Another Name", "again"));

        Buddy stored = db.getBuddyDetails("11");
        assertEquals(2, stored.getUnreadMessageCount());
        assertEquals("Dr First", stored.getBuddyName());
        assertEquals("again", stored.getLastMessage());
    }

    @Test
    public void statusChangeIsQueuedUntilMarkedSynced() {
        db.insertIncomingReferral(Arrays.asList(incoming(1, "REFERRAL_SENT"), incoming(2, "REFERRAL_SENT")));
        assertTrue(db.getStatusChangedReferralsToSync().isEmpty());

        db.updateReferralStatus(2, "REFERRAL_REJECTED", 0, null);
        List<Referral> queued = db.getStatusChangedReferralsToSync();
        assertEquals(1, queued.size());
        assertEquals(2, queued.get(0).getId());
        assertEquals("REFERRAL_REJECTED", queued.get(0).getStatus());

        db.updateReferralSyncStatus(2, 1);
        assertTrue(db.getStatusChangedReferralsToSync().isEmpty());
    }

    @Test
    public void offlineReferralsComeBackByRefidAndAreDeletedByIt() {
        Referral first = new Referral();
        first.setPatientName("Ann");
        first.getReferringTo().setId(21L);
        first.getReferringTo().setFullName("Dr To");
        Referral second = new Referral();
        second.setPatientName("Bob");
        second.getReferringTo().setId(22L);
        db.insertNewReferralOffline(first);
        db.insertNewReferralOffline(second);

        List<Referral> queued = db.getOfflineReferralsToUpload();
        assertEquals(2, queued.size());
        assertEquals("Ann", queued.get(0).getPatientName());
        assertEquals(Long.valueOf(21L), queued.get(0).getReferringTo().getId());
        assertEquals("Dr To", queued.get(0).getReferringTo().getFullName());

        db.deleteSyncedReferral(queued.get(0).getId());
        List<Referral> left = db.getOfflineReferralsToUpload();
        assertEquals(1, left.size());
        assertEquals("Bob", left.get(0).getPatientName());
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

        db.deleteAllData();
        assertTrue(db.getIncomingReferralsOffline(0, 10).isEmpty());
        assertEquals("Dr Chat", db.getBuddyDetails("31").getBuddyName());

        db.deleteChatData();
        assertEquals(null, db.getBuddyDetails("31").getBuddyName());
    }
}

/*
 * Local SQLite store for the app's chat and referral data. It holds a buddy list with each buddy's
 * last message and unread counter, the message history, a physician cache, incoming and outgoing
 * referral lists, a queue of referrals created offline, and a favorite/MRU physician list. One
 * shared instance, bound to the application context, serves all callers through getInstance. Most
 * writes run in their own transaction, and most methods catch exceptions and only log them, so a
 * failed read returns an empty list, zero or a default object. Buddy updates and incoming referral
 * saves announce themselves through a local "chat_notifier" broadcast. Local status changes to
 * incoming referrals set issynced to 0, which queues them for getStatusChangedReferralsToSync
 * until updateReferralSyncStatus clears the flag.
 */
package com.ixnorel.r.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixnorel.r.service.datamodel.Buddy;
import com.ixnorel.r.service.datamodel.GPRMessage;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.service.datamodel.Referral_Status;
import com.ixnorel.r.service.datamodel.SimpleEnrollment;
import com.ixnorel.r.utility.AppPreference;

import java.util.ArrayList;
import java.util.List;

public class GprDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "GPR Database";
    /**
     * Application context taken from getInstance. getAllBuddies uses it to build AppPreference,
     * and sendMessage uses it to reach LocalBroadcastManager. Because it is the application
     * context, the singleton keeps no short-lived Activity alive.
     */
    private Context context;
    /**
     * Process-wide helper, created lazily by getInstance. Every caller shares the same
     * SQLiteOpenHelper and so the same database connection.
     */
    private static GprDatabaseHelper sInstance;
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
     * onUpgrade drop and recreate every table, so all local data, including unsent offline
     * referrals, is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "GprReferral";
    /**
     * Table names are concatenated straight into every SQL string below. onCreate only runs for a
     * new database file, so renaming one here leaves existing installs with the old table until
     * onUpgrade rebuilds them.
     */
    private static final String TABLE_GPR_BUDDY_LIST = "gpr_buddy_List";
    private static final String TABLE_GPR_MESSAGE_LIST = "gpr_message_List";
    private static final String TABLE_GPR_PHYSICIAN_LIST = "gpr_physician_List";
    private static final String TABLE_GPR_INCOMING_LIST = "gpr_incoming_referral";
    private static final String TABLE_GPR_OUTGOING_LIST = "gpr_outgoing_referral";
    private static final String TABLE_NEW_REFERRALS_OFFLINE = "gpr_new_referral_offline";
    private static final String TABLE_FAVORITE_MRU_OFFLINE = "gpr_favorite_mru_offline";

    /**
     * Synchronized so that two threads calling at the same time cannot each build a helper. After
     * the first call the same instance is returned, and later context arguments are ignored.
     */
    public static synchronized GprDatabaseHelper getInstance(Context context) {
        Log.i("GprHelper>getinstance", "inside get instance");
        if (sInstance == null) {
            Log.i("GprHelper>getinstance", " instance == null");
            sInstance = new GprDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private GprDatabaseHelper(Context context) {
        // A null cursor factory means default cursors. The database file is not opened here; it is
        // created or opened on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite leaves foreign key enforcement off for each new connection, and onConfigure runs
        // on every open before onCreate or onUpgrade, so the setting is applied on each
        // connection.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // One row per physician, enforced by the unique buddy_phy_id. auto_number is an integer
        // primary key, so SQLite fills it from the rowid when inserts omit it. Lookups and updates
        // below all go through buddy_phy_id.
        String CREATE_BUDDYLIST_TABLE = "create table " + TABLE_GPR_BUDDY_LIST
                + "( auto_number integer primary key, "
                + "buddy_phy_id text unique, "
                + "buddy_name text, "
                + "buddy_image text, "
                + "last_message text, "
                + "modifieddate long, "
                + "unread_msg_count text)";

        // Both directions of every conversation share this table and are told apart by sender_id
        // and reciever_id. Nothing is unique here, so inserting the same message twice stores two
        // rows. isRead and isMine hold 1 or 0.
        String CREATE_MESSAGELIST_TABLE = "create table " + TABLE_GPR_MESSAGE_LIST
                + "( auto_number integer primary key, "
                + "sender_id text, "
                + "reciever_id text, "
                + "sender text, "
                + "reciever text, "
                + "message text, "
                + "date text, "
                + "time test, "
                + "timeinterval long , "
                + "isRead integer, "
                + "isMine integer)";

        // Cache of physician name and image keyed by phy_id. insertPhysiciantoDB writes it and
        // getPhysicianDetails reads it.
        String CREATE_PHYSICIAN_TABLE = "create table " + TABLE_GPR_PHYSICIAN_LIST
                + "( phy_id long primary key, "
                + "name text, "
                + "image_url text)";

        // Keyed by the server's referral id, so insertIncomingReferral can upsert by id. issynced
        // is 1 for rows written from server data and 0 after a local status change. referringTo
        // and referringToEntry record the physician a referral was forwarded to.
        String CREATE_INCOMING_TABLE = "create table " + TABLE_GPR_INCOMING_LIST
                + "( id long primary key, "
                + "urgency text, "
                + "patientName text, "
                + "patientAge text, "
                + "patientContactPhoneCountryCode text, "
                + "patientContactPhone text, "
                + "patientContactEmail text, "
                + "patientContactAddress text, "
                + "reason text, "
                + "createdOn long, "
                + "updatedOn long, "
                + "phy_id long, "
                + "phyfullName text, "
                + "phyprofileImage text, "
                + "phylocation text, "
                + "physpeciality text, "
                + "status text, "
                + "referringTo long, "
                + "referringToEntry text, "
                + "issynced integer )";

        // Same shape as the incoming table but without sync columns. Here phy_id and the phy*
        // columns describe the physician being referred to, not the sender.
        String CREATE_OUTGOING_TABLE = "create table " + TABLE_GPR_OUTGOING_LIST
                + "( id long primary key, "
                + "urgency text, "
                + "patientName text, "
                + "patientAge text, "
                + "patientContactPhoneCountryCode text, "
                + "patientContactPhone text, "
                + "patientContactEmail text, "
                + "patientContactAddress text, "
                + "reason text, "
                + "createdOn long, "
                + "updatedOn long, "
                + "phy_id long, "
                + "phyfullName text, "
                + "phyprofileImage text, "
                + "phylocation text, "
                + "physpeciality text, "
                + "status text )";


        // AUTOINCREMENT keeps refid values from ever being reused after deleteSyncedReferral
        // removes rows. Reading in refid order therefore gives the queue in creation order.
        String CREATE_NEW_REFERRAL_TABLE = "create table " + TABLE_NEW_REFERRALS_OFFLINE
                + "(refid integer primary key AUTOINCREMENT, "
                + "referringTo long, "
                + "patientName text, "
                + "urgency text, "
                + "patientContactPhone text, "
                + "patientContactEmail text, "
                + "patientContactAddress text, "
                + "reason text, "
                + "referringToEntry text )";

        // isFavorite is stored as an integer. getFavoriteAndMRUOffline sorts on it descending, so
        // favorites come before most-recently-used entries.
        String CREATE_FAV_MRU_TABLE = "create table " + TABLE_FAVORITE_MRU_OFFLINE
                + "( id long primary key, "
                + "fullName text, "
                + "profileImageUrl text, "
                + "location text, "
                + "speciality text, "
                + "isFavorite integer)";


        // SQLiteOpenHelper calls onCreate inside a transaction, so if any of these seven
        // statements fails, none of the tables are left behind.
        db.execSQL(CREATE_BUDDYLIST_TABLE);
        db.execSQL(CREATE_MESSAGELIST_TABLE);
        db.execSQL(CREATE_PHYSICIAN_TABLE);
        db.execSQL(CREATE_INCOMING_TABLE);
        db.execSQL(CREATE_OUTGOING_TABLE);
        db.execSQL(CREATE_NEW_REFERRAL_TABLE);
        db.execSQL(CREATE_FAV_MRU_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Whenever the versions differ, every table is dropped, including queued offline referrals
        // and unsynced status changes. onCreate then rebuilds them empty, so no data is migrated.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPR_BUDDY_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPR_MESSAGE_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPR_PHYSICIAN_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPR_INCOMING_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPR_OUTGOING_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_REFERRALS_OFFLINE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_MRU_OFFLINE);
            onCreate(db);
        }
    }


    /**
     * Called for an incoming message. If the buddy already exists, it moves to the top of the
     * list, takes the new last message and bumps its unread counter by one; name and image stay as
     * stored. A new buddy is inserted with the Buddy's own unread count. The existence check and
     * the write share one transaction, so both commit together.
     */
    public void insertIntoBuddyList(Buddy buddy) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a getTransaction so that either all records are committed or none are
        db.beginTransaction();

        try {
            Cursor cursor;
            String buddySelectQuery = "SELECT buddy_phy_id FROM " + TABLE_GPR_BUDDY_LIST + " WHERE buddy_phy_id = ?";
            // The id is bound as a string because buddy_phy_id is a text column, so a numeric id
            // is compared with its text form.
            cursor = db.rawQuery(buddySelectQuery, new String[]{String.valueOf(buddy.getBuddyPhyId())});

            // moveToFirst is true only when at least one row matched. The cursor is closed at once
            // because only existence matters here.
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (exists) {

                // modifieddate is concatenated into the SQL as a number, while the message and id
                // are bound. For example, modifiedDate 1700 with a stored count of 2 leaves the
                // row at modifieddate 1700 and unread_msg_count 3.
                String UPDATE_MODIFIED_DATE_QUERY = "update " + TABLE_GPR_BUDDY_LIST
                        + " set modifieddate = "
                        + buddy.getModifiedDate() + ", last_message = ?"
                        + ", unread_msg_count= unread_msg_count+1 "
                        + " where buddy_phy_id = ?";

                db.execSQL(UPDATE_MODIFIED_DATE_QUERY, new Object[]{buddy.getLastMessage(), buddy.getBuddyPhyId()});

            } else {

                ContentValues values = new ContentValues();
                values.put("buddy_phy_id", buddy.getBuddyPhyId());
                values.put("buddy_name", buddy.getBuddyName());
                values.put("buddy_image", buddy.getBuddyImage());
                values.put("last_message", buddy.getLastMessage());
                values.put("modifieddate", buddy.getModifiedDate());
                values.put("unread_msg_count", buddy.getUnreadMessageCount());

                // Notice how we haven't specified the primary key. SQLite auto increments the primary key column.
                db.insertOrThrow(TABLE_GPR_BUDDY_LIST, null, values);
            }
            // Marking success is what makes endTransaction commit. Any exception above skips this
            // line, so the finally block rolls the insert or update back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // The failure is only logged; callers get no signal that the buddy row was not
            // written.
            Log.d(TAG, "Error while trying to insert to Buddylist table");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same upsert as insertIntoBuddyList, but an existing row has its name, image and modifieddate
     * refreshed and its unread counter reset. last_message is left as stored. A missing row is
     * inserted with every field taken from the Buddy.
     */
    public void insertIntoBuddyListOrUpdateName(Buddy buddy) {
        // Create and/or open the database for writing
        Log.i("insertIntoBuddyList", "before db get");
        SQLiteDatabase db = getWritableDatabase();
        Log.i("insertIntoBuddyList", "buddy:" + buddy.getBuddyPhyId());
        // It's a good idea to wrap our insert in a getTransaction so that either all records are committed or none are
        db.beginTransaction();

        try {
            Cursor cursor;
            String buddySelectQuery = "SELECT buddy_phy_id FROM " + TABLE_GPR_BUDDY_LIST + " WHERE buddy_phy_id = ?";
            cursor = db.rawQuery(buddySelectQuery, new String[]{String.valueOf(buddy.getBuddyPhyId())});

            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (exists) {

                String UPDATE_MODIFIED_DATE_QUERY = "update " + TABLE_GPR_BUDDY_LIST
                        + " set modifieddate = "
                        + buddy.getModifiedDate() + ", buddy_name = ?"
                        + ", buddy_image = ?"
                        + ", unread_msg_count=0"
                        + " where buddy_phy_id = ?";

                db.execSQL(UPDATE_MODIFIED_DATE_QUERY,
                        new Object[]{buddy.getBuddyName(), buddy.getBuddyImage(), buddy.getBuddyPhyId()});

            } else {

                ContentValues values = new ContentValues();
                values.put("buddy_phy_id", buddy.getBuddyPhyId());
                values.put("buddy_name", buddy.getBuddyName());
                values.put("buddy_image", buddy.getBuddyImage());
                values.put("last_message", buddy.getLastMessage());
                values.put("modifieddate", buddy.getModifiedDate());
                values.put("unread_msg_count", buddy.getUnreadMessageCount());
                Log.i("GPRDBHelper", "buddy reached in helper: '" + buddy.getBuddyPhyId());
                // Notice how we haven't specified the primary key. SQLite auto increments the primary key column.
                db.insertOrThrow(TABLE_GPR_BUDDY_LIST, null, values);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d(TAG, "Error while trying to insert to Buddylist table");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Appends to the caller's list and returns that same list; the list is not cleared first, so
     * passing a non-empty list keeps its old entries. Rows come newest first by modifieddate. For
     * each row, the signed-in user's id from AppPreference is used to run one extra count query on
     * the message table.
     */
    public List<Buddy> getAllBuddies(List<Buddy> buddiesList) {
        Buddy buddy;


        AppPreference appPreference = new AppPreference(context);
        String userPhyId = appPreference.getUserId();


        String BUDDYLIST_SELECT_QUERY =
                "SELECT * from " + TABLE_GPR_BUDDY_LIST + " ORDER BY modifieddate DESC";

        Cursor cursor = getReadableDatabase().rawQuery(BUDDYLIST_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    buddy = new Buddy();
                    buddy.setBuddyPhyId(cursor.getString(cursor.getColumnIndex("buddy_phy_id")));
                    buddy.setBuddyName(cursor.getString(cursor.getColumnIndex("buddy_name")));
                    buddy.setBuddyImage(cursor.getString(cursor.getColumnIndex("buddy_image")));
                    buddy.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
                    buddy.setModifiedDate(cursor.getInt(cursor.getColumnIndex("modifieddate")));
                    buddy.setUnreadMessageCount(cursor.getInt(cursor.getColumnIndex("unread_msg_count")));

                    // Only buddies with at least one stored message are listed
                    if (getTotalMessagecountForSenderAndReceiver(userPhyId, buddy.getBuddyPhyId()) > 0)
                        buddiesList.add(buddy);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get buddy list from database");
        } finally {
            // The cursor is closed even if the loop throws. Buddies appended before the exception
            // stay in the list.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return buddiesList;
    }

    /**
     * Sums the stored unread_msg_count of the buddies that getAllBuddies lists, for example counts
     * of 2 and 3 give 5. The total comes from the buddy counters, not from isRead flags in the
     * message table.
     */
    public int getTotalUnreadMessages() {
        int TotalUnreadMessageCount = 0;
        List<Buddy> buddiesList = new ArrayList<>();
        getAllBuddies(buddiesList);
        for (Buddy buddy : buddiesList) {
            TotalUnreadMessageCount += buddy.getUnreadMessageCount();
        }
        return TotalUnreadMessageCount;
    }

    /**
     * Always returns a new Buddy. When no row matches, the object comes back with its fields unset
     * instead of null, unlike getPhysicianDetails.
     */
    public Buddy getBuddyDetails(String phyID) {
        Buddy buddy;
        String BUDDYLIST_SELECT_QUERY =
                "SELECT * from " + TABLE_GPR_BUDDY_LIST + " where buddy_phy_id=?";
        buddy = new Buddy();
        Cursor cursor = getReadableDatabase().rawQuery(BUDDYLIST_SELECT_QUERY, new String[]{String.valueOf(phyID)});
        try {
            if (cursor.moveToFirst()) {

                buddy.setBuddyPhyId(cursor.getString(cursor.getColumnIndex("buddy_phy_id")));
                buddy.setBuddyName(cursor.getString(cursor.getColumnIndex("buddy_name")));
                buddy.setBuddyImage(cursor.getString(cursor.getColumnIndex("buddy_image")));
                buddy.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
                buddy.setModifiedDate(cursor.getInt(cursor.getColumnIndex("modifieddate")));
                buddy.setUnreadMessageCount(cursor.getInt(cursor.getColumnIndex("unread_msg_count")));

            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get buddy details from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return buddy;
    }


    /**
     * modifieddate takes the given timeinterval, which sets the buddy's place in getAllBuddies
     * (newest first). Listeners then get a "chat" broadcast with count 0.
     */
    public void updateLastMessageofBuddy(String message, String phyId, long timeinterval) {
        String UPDATE_LASTMESSG_QUERY;

        SQLiteDatabase db = getWritableDatabase();
        try {

            // timeinterval is concatenated as a number and the message and id are bound. If no
            // buddy row has this id, nothing changes, but the broadcast below is still sent.
            UPDATE_LASTMESSG_QUERY = "update " + TABLE_GPR_BUDDY_LIST
                    + " set last_message = ?, modifieddate"
                    + " = " + timeinterval + "  where buddy_phy_id = ?";

            db.execSQL(UPDATE_LASTMESSG_QUERY, new Object[]{message, phyId});
            // The broadcast goes out after every update that does not throw. The count extra is
            // always 0 on this path.
            sendMessage("chat", 0);
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to update last message of buddy");
        }
    }

    /**
     * Sets the counter to an absolute value instead of adding to it; for example, count 0 clears
     * it after the chat is read. Listeners are then notified with a "chat" broadcast.
     */
    public void updateUnreadMsgCountofBuddy(String phyId, int count) {
        String UPDATE_UNREAD_COUNT_QUERY;

        SQLiteDatabase db = getWritableDatabase();
        try {

            UPDATE_UNREAD_COUNT_QUERY = "update " + TABLE_GPR_BUDDY_LIST
                    + " set unread_msg_count=" + count + " where buddy_phy_id = ?";

            db.execSQL(UPDATE_UNREAD_COUNT_QUERY, new Object[]{phyId});
            sendMessage("chat", 0);
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to update last message of buddy");
        }
    }

    /**
     * Deletes the buddy row and then every message where this id is sender or receiver. The two
     * steps share no transaction, and deleteMessagesofPhysician catches its own errors, so the
     * buddy row can be gone while its messages remain.
     */
    public void deletePhysicianFromBuddyList(String phyId) {
        String DELETE_PHY_QUERY;

        SQLiteDatabase db = getWritableDatabase();
        try {

            DELETE_PHY_QUERY = "DELETE from " + TABLE_GPR_BUDDY_LIST
                    + " where buddy_phy_id = ?";

            db.execSQL(DELETE_PHY_QUERY, new Object[]{phyId});
            deleteMessagesofPhysician(phyId);
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete physician from buddy list");
        }
    }

    /**
     * Empties only the buddy table; message rows stay. Until a buddy row is written again,
     * getAllBuddies returns nothing.
     */
    public void deleteAllBuddies() {

        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_GPR_BUDDY_LIST, null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete all buddies from buddy list");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Stores one message row, with isMine turned from a boolean into 1 or 0. The buddy table is
     * not touched; last message and counters are updated through the buddy methods.
     */
    public void insertMessagetoDB(GPRMessage message) {

        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a getTransaction so that either all records are committed or none are
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            values.put("sender_id", message.getSenderId());
            values.put("reciever_id", message.getReceiverId());
            values.put("sender", message.getSender());
            values.put("reciever", message.getReceiver());
            values.put("message", message.getMessage());
            values.put("date", message.getDate());
            values.put("time", message.getTime());
            values.put("timeinterval", message.getTimeInterval());
            values.put("isRead", message.getIsRead());
            values.put("isMine", (message.isMine() ? 1 : 0));

            // Notice how we haven't specified the primary key. SQLite auto increments the primary key column.
            db.insertOrThrow(TABLE_GPR_MESSAGE_LIST, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d(TAG, "Error while trying to insert to GPRMessage list table");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * The four placeholders take the pair in both orders, so messages sent either way between the
     * two ids are returned together, oldest first by timeinterval. An unknown pair or a query
     * error gives an empty list.
     */
    public List<GPRMessage> getMessagesForBuddy(String senderId, String receiverId) {
        List<GPRMessage> messagesList = new ArrayList<>();
        GPRMessage message;

        String MESSAGE_LIST_SELECT_QUERY = "SELECT * from " + TABLE_GPR_MESSAGE_LIST
                + " where ((sender_id=? AND reciever_id=?) OR ("
                + "sender_id=? AND reciever_id=?)) ORDER BY "
                + "timeinterval ASC";

        Cursor cursor = getReadableDatabase().rawQuery(MESSAGE_LIST_SELECT_QUERY, new String[]{
                String.valueOf(senderId), String.valueOf(receiverId),
                String.valueOf(receiverId), String.valueOf(senderId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    message = new GPRMessage();
                    message.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                    message.setReceiverId(cursor.getString(cursor.getColumnIndex("reciever_id")));
                    message.setSender(cursor.getString(cursor.getColumnIndex("sender")));
                    message.setReceiver(cursor.getString(cursor.getColumnIndex("reciever")));
                    message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    message.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    message.setTimeInterval(cursor.getInt(cursor.getColumnIndex("timeinterval")));
                    message.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
                    message.setMine(cursor.getInt(cursor.getColumnIndex("isMine")) == 1);
                    messagesList.add(message);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get message list from database For sender:"
                    + senderId + "Rece:" + receiverId);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return messagesList;
    }


    /**
     * Removes every message where the id appears as sender or receiver, in either conversation
     * direction. It runs without a transaction, and errors are only logged.
     */
    public void deleteMessagesofPhysician(String phyId) {
        String DELETE_PHY_QUERY;

        SQLiteDatabase db = getWritableDatabase();
        try {

            DELETE_PHY_QUERY = "DELETE from " + TABLE_GPR_MESSAGE_LIST
                    + " where sender_id = ? OR reciever_id = ?";
            db.execSQL(DELETE_PHY_QUERY, new Object[]{phyId, phyId});
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete messages of  physn:" + phyId + " from message list");
        }
    }

    /**
     * Counts unread messages between the pair in both directions. For example, 5 messages with 2
     * still at isRead 0 give 2. The count stays 0 if the query fails.
     */
    public int getUnreadMessageCountForSenderAndReceiver(String senderId, String receiverId) {
        int count = 0;

        String MESSAGE_LIST_SELECT_QUERY = "SELECT COUNT(*) as count from " +
                TABLE_GPR_MESSAGE_LIST
                + " where (((sender_id=? AND reciever_id=?) OR ("
                + "sender_id=? AND reciever_id=?))  AND isRead = 0)";

        Cursor cursor = getReadableDatabase().rawQuery(MESSAGE_LIST_SELECT_QUERY, new String[]{
                String.valueOf(senderId), String.valueOf(receiverId),
                String.valueOf(receiverId), String.valueOf(senderId)});
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get message count for sender:" + senderId + "Rece:" + receiverId);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * Counts messages between the pair in either direction, read or not. getAllBuddies uses this
     * to hide buddies with no stored messages.
     */
    public int getTotalMessagecountForSenderAndReceiver(String senderId, String receiverId) {
        int count = 0;

        // Same pair filter as the unread count, but with no isRead condition.
        String MESSAGE_LIST_SELECT_QUERY = "SELECT COUNT(*) as count from " +
                TABLE_GPR_MESSAGE_LIST
                + " where (((sender_id=? AND reciever_id=?) OR ("
                + "sender_id=? AND reciever_id=?)) )";

        Cursor cursor = getReadableDatabase().rawQuery(MESSAGE_LIST_SELECT_QUERY, new String[]{
                String.valueOf(senderId), String.valueOf(receiverId),
                String.valueOf(receiverId), String.valueOf(senderId)});
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get message count for sender:" + senderId + "Rece:" + receiverId);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * Counts unread messages where this physician is sender or receiver, across every conversation
     * that includes the physician.
     */
    public int getUnreadMessageCountForPhysician(String phyId) {
        int count = 0;

        String MESSAGE_LIST_SELECT_QUERY = "SELECT COUNT(*) as count from " +
                TABLE_GPR_MESSAGE_LIST + " where (sender_id=? OR " +
                "reciever_id=?) AND isRead = 0";

        Cursor cursor = getReadableDatabase().rawQuery(MESSAGE_LIST_SELECT_QUERY,
                new String[]{String.valueOf(phyId), String.valueOf(phyId)});
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get unread message count for physician:" + phyId);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * Counts every row with isRead 0 across the whole message table, whatever the conversation.
     */
    public int getCountofAllUnreadMessages(String phyId) {
        int count = 0;

        String MESSAGE_LIST_SELECT_QUERY = "SELECT COUNT(*) as count from " +
                TABLE_GPR_MESSAGE_LIST + " where isRead = 0";

        Cursor cursor = getReadableDatabase().rawQuery(MESSAGE_LIST_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get all unread message count");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * Marks every message between the pair, in both directions, as read. The buddy row's
     * unread_msg_count is left unchanged; updateUnreadMsgCountofBuddy sets that separately.
     */
    public void updatedUnreadMessageCountforSenderAndReceiver(String senderId, String receiverId) {

        String UPDATE_UNREAD_MESSAGE = "update " + TABLE_GPR_MESSAGE_LIST + " set isRead = 1" +
                " where ((sender_id=? AND reciever_id=?) OR ("
                + "sender_id=? AND reciever_id=?))";

        SQLiteDatabase db = getReadableDatabase();
        try {

            db.execSQL(UPDATE_UNREAD_MESSAGE, new Object[]{senderId, receiverId, receiverId, senderId});

        } catch (Exception e) {
            Log.d(TAG, "Error while updating unread message count of sender:" + senderId + " & receiver:" + receiverId);
        }
    }

    /**
     * Caches the physician and copies the name and image onto a matching buddy row in one
     * transaction. If phy_id is already cached, insertOrThrow throws and the rollback also undoes
     * the buddy update, so an existing physician never refreshes the buddy row through this
     * method.
     */
    public void insertPhysiciantoDB(SimpleEnrollment phy) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {

            ContentValues values = new ContentValues();
            values.put("phy_id", phy.getId());
            values.put("name", phy.getFullName());
            values.put("image_url", phy.getProfileImageUrl());

            db.insertOrThrow(TABLE_GPR_PHYSICIAN_LIST, null, values);

            String UPDATE_BUDDY_DETAILS_QUERY = "update " + TABLE_GPR_BUDDY_LIST
                    + " set buddy_name = ?"
                    + ", buddy_image = ?"
                    + "  where buddy_phy_id = ?";

            db.execSQL(UPDATE_BUDDY_DETAILS_QUERY,
                    new Object[]{phy.getFullName(), phy.getProfileImageUrl(), String.valueOf(phy.getId())});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to insert to Physician table");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reuses Buddy as the carrier for a cached physician. It returns null when phy_id is not
     * cached, but an empty Buddy if the query itself throws.
     */
    public Buddy getPhysicianDetails(String phyID) {
        Buddy buddy;
        String PHYSICIAN_SELECT_QUERY =
                "SELECT * from " + TABLE_GPR_PHYSICIAN_LIST
                        + " where phy_id=?";

        buddy = new Buddy();
        Cursor cursor = getReadableDatabase().rawQuery(PHYSICIAN_SELECT_QUERY, new String[]{String.valueOf(phyID)});
        try {
            if (cursor.moveToFirst()) {

                buddy.setBuddyPhyId(cursor.getString(cursor.getColumnIndex("phy_id")));
                buddy.setBuddyName(cursor.getString(cursor.getColumnIndex("name")));
                buddy.setBuddyImage(cursor.getString(cursor.getColumnIndex("image_url")));
            } else {
                buddy = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get physician details from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return buddy;
    }


    /**
     * Upserts each referral by id, and each one gets its own transaction, so a failure only skips
     * that referral. The update path overwrites status with the server value but leaves issynced,
     * referringTo and referringToEntry alone, so a row still waiting at issynced 0 stays in the
     * sync queue.
     */
    public void insertIncomingReferral(List<Referral> referrals) {
        SQLiteDatabase db = getWritableDatabase();

        for (Referral referral : referrals) {

            db.beginTransaction();

            try {

                Cursor cursor;
                // The id is concatenated as a number. The cursor only tests whether a row with
                // that id already exists.
                String referralSelectQuery = "SELECT id FROM " + TABLE_GPR_INCOMING_LIST + " WHERE id =" + referral.getId();
                cursor = db.rawQuery(referralSelectQuery, null);

                boolean exists = cursor.moveToFirst();
                cursor.close();
                if (exists) {

                    ContentValues values = new ContentValues();
                    values.put("urgency", referral.getUrgency());
                    values.put("patientName", referral.getPatientName());
                    values.put("patientAge", referral.getPatientAge());
                    values.put("patientContactPhoneCountryCode", referral.getPatientContactPhoneCountryCode());
                    values.put("patientContactPhone", referral.getPatientContactPhone());
                    values.put("patientContactEmail", referral.getPatientContactEmail());
                    values.put("patientContactAddress", referral.getPatientContactAddress());
                    values.put("reason", referral.getReason());
                    values.put("createdOn", referral.getCreatedOn());
                    values.put("updatedOn", referral.getUpdatedOn());
                    // getReferringFrom must be non-null. A null one throws inside the try, which
                    // is logged, and that referral is rolled back and skipped.
                    values.put("phy_id", referral.getReferringFrom().getId());
                    values.put("phyfullName", referral.getReferringFrom().getFullName());
                    values.put("phyprofileImage", referral.getReferringFrom().getProfileImageUrl());
                    values.put("phylocation", referral.getReferringFrom().getLocation());
                    values.put("physpeciality", referral.getReferringFrom().getSpeciality());
                    values.put("status", referral.getStatus());

                    db.update(TABLE_GPR_INCOMING_LIST, values, "id=" + referral.getId(), null);
                } else {


                    ContentValues values = new ContentValues();
                    values.put("id", referral.getId());
                    values.put("urgency", referral.getUrgency());
                    values.put("patientName", referral.getPatientName());
                    values.put("patientAge", referral.getPatientAge());
                    values.put("patientContactPhoneCountryCode", referral.getPatientContactPhoneCountryCode());
                    values.put("patientContactPhone", referral.getPatientContactPhone());
                    values.put("patientContactEmail", referral.getPatientContactEmail());
                    values.put("patientContactAddress", referral.getPatientContactAddress());
                    values.put("reason", referral.getReason());
                    values.put("createdOn", referral.getCreatedOn());
                    values.put("updatedOn", referral.getUpdatedOn());
                    values.put("phy_id", referral.getReferringFrom().getId());
                    values.put("phyfullName", referral.getReferringFrom().getFullName());
                    values.put("phyprofileImage", referral.getReferringFrom().getProfileImageUrl());
                    values.put("phylocation", referral.getReferringFrom().getLocation());
                    values.put("physpeciality", referral.getReferringFrom().getSpeciality());
                    values.put("status", referral.getStatus());
                    // Only new rows are marked synced, because they come straight from the server.
                    values.put("issynced", 1);

                    db.insertOrThrow(TABLE_GPR_INCOMING_LIST, null, values);
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.d(TAG, "Error while trying to insert to Incoming Referral table");
            } finally {
                db.endTransaction();
            }
        }
        // The count is taken once after the loop, over the whole incoming table. The broadcast is
        // sent even when the list was empty or every insert failed.
        int newReferralCount = getCountofUnattendedReferrals();
        sendMessage("incoming", newReferralCount);
    }

    /**
     * Counts incoming referrals whose status equals REFERRAL_SENT.toString(). The enum text is
     * embedded in the SQL as a quoted literal, so the stored status must match it exactly.
     */
    public int getCountofUnattendedReferrals() {
        int count = 0;
        String REFERRAL_COUNT_QUERY = "SELECT COUNT(*) as count from " +
                TABLE_GPR_INCOMING_LIST + " where status = '"
                + Referral_Status.REFERRAL_SENT.toString() + "'";

        Cursor cursor = getReadableDatabase().rawQuery(REFERRAL_COUNT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to unattended referrals");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Pages through incoming referrals, newest createdOn first. For example, offset 20 and limit
     * 10 return the 21st to 30th rows. Both numbers are concatenated into the SQL, and in SQLite a
     * negative LIMIT means no limit.
     */
    public List<Referral> getIncomingReferralsOffline(int offset, int limit) {
        List<Referral> referrals = new ArrayList<>();
        Referral referral;
        String REFERRAL_LIST_SELECT_QUERY = "SELECT * from " + TABLE_GPR_INCOMING_LIST + " ORDER BY createdOn DESC LIMIT "
                + limit + " OFFSET "
                + offset;

        Cursor cursor = getReadableDatabase().rawQuery(REFERRAL_LIST_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    referral = new Referral();
                    referral.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    referral.setUrgency(cursor.getString(cursor.getColumnIndex("urgency")));
                    referral.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
                    referral.setPatientAge(cursor.getString(cursor.getColumnIndex("patientAge")));
                    referral.setPatientContactPhoneCountryCode(cursor.getString(cursor.getColumnIndex("patientContactPhoneCountryCode")));
                    referral.setPatientContactPhone(cursor.getString(cursor.getColumnIndex("patientContactPhone")));
                    referral.setPatientContactEmail(cursor.getString(cursor.getColumnIndex("patientContactEmail")));
                    referral.setPatientContactAddress(cursor.getString(cursor.getColumnIndex("patientContactAddress")));
                    referral.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                    referral.setCreatedOn(cursor.getLong(cursor.getColumnIndex("createdOn")));
                    referral.setUpdatedOn(cursor.getLong(cursor.getColumnIndex("updatedOn")));
                    // The new Referral must already hold a non-null referring-from object. The
                    // physician columns are copied into it instead of into a new object.
                    referral.getReferringFrom().setId(cursor.getLong(cursor.getColumnIndex("phy_id")));
                    referral.getReferringFrom().setFullName(cursor.getString(cursor.getColumnIndex("phyfullName")));
                    referral.getReferringFrom().setProfileImageUrl(cursor.getString(cursor.getColumnIndex("phyprofileImage")));
                    referral.getReferringFrom().setLocation(cursor.getString(cursor.getColumnIndex("phylocation")));
                    referral.getReferringFrom().setSpeciality(cursor.getString(cursor.getColumnIndex("physpeciality")));
                    referral.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                    referrals.add(referral);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to fetch OFFLINE incoming referral list");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return referrals;
    }

    /**
     * Records a local status change and the forwarding target, and sets issynced to 0 so
     * getStatusChangedReferralsToSync returns the row. Status and target name are bound; the two
     * ids are concatenated as numbers. An unknown referralId updates nothing and raises no error.
     */
    public void updateReferralStatus(long referralId, String status, long referringToId, String referringToName) {
        String UPDATE_REFERRAL_STATUS_QUERY;

        SQLiteDatabase db = getWritableDatabase();
        try {

            UPDATE_REFERRAL_STATUS_QUERY = "update " + TABLE_GPR_INCOMING_LIST
                    + " set status = ?"
                    + ", issynced =0, "
                    + "referringTo =" + referringToId + ", "
                    + "referringToEntry=?  where "
                    + "id = " + referralId;
            db.execSQL(UPDATE_REFERRAL_STATUS_QUERY, new Object[]{status, referringToName});
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to update referral status");
        }
    }

    /**
     * Sets the sync flag directly. Writing 1 after a successful upload takes the row out of the
     * getStatusChangedReferralsToSync query.
     */
    public void updateReferralSyncStatus(long referralId, int isSynced) {
        String UPDATE_REFERRAL_STATUS_QUERY;

        SQLiteDatabase db = getWritableDatabase();
        try {

            UPDATE_REFERRAL_STATUS_QUERY = "update " + TABLE_GPR_INCOMING_LIST
                    + " set  issynced =" + isSynced + "  where "
                    + "id = " + referralId;
            db.execSQL(UPDATE_REFERRAL_STATUS_QUERY);
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to update referral status");
        }
    }


    /**
     * Returns each referral with issynced 0, holding only id, status and the referring-to id and
     * name. Every other field keeps the default of a new Referral.
     */
    public List<Referral> getStatusChangedReferralsToSync() {
        List<Referral> referrals = new ArrayList<>();
        Referral referral;
        String REFERRAL_LIST_SELECT_QUERY = "SELECT * from " + TABLE_GPR_INCOMING_LIST
                + " WHERE issynced=0 ";

        Cursor cursor = getReadableDatabase().rawQuery(REFERRAL_LIST_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    referral = new Referral();
                    referral.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    referral.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    referral.getReferringTo().setId(cursor.getLong(cursor.getColumnIndex("referringTo")));
                    referral.getReferringTo().setFullName(cursor.getString(cursor.getColumnIndex("referringToEntry")));
                    referrals.add(referral);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to fetch status changes referral list, QUERY:" +
                    REFERRAL_LIST_SELECT_QUERY);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.i("SYNC COUNT", "Referrals to Sync :" + referrals.size());
        return referrals;
    }

    /**
     * Replaces the whole outgoing table. The delete runs outside the per-referral transactions and
     * is kept even if later inserts fail, so a failing insert leaves a partial list. A duplicate
     * id within the input throws on its second insert, and only that entry is skipped.
     */
    public void insertOutgoingReferral(List<Referral> referrals) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_GPR_OUTGOING_LIST, null, null);
        for (Referral referral : referrals) {

            db.beginTransaction();

            try {

                ContentValues values = new ContentValues();
                values.put("id", referral.getId());
                values.put("urgency", referral.getUrgency());
                values.put("patientName", referral.getPatientName());
                values.put("patientAge", referral.getPatientAge());
                values.put("patientContactPhoneCountryCode", referral.getPatientContactPhoneCountryCode());
                values.put("patientContactPhone", referral.getPatientContactPhone());
                values.put("patientContactEmail", referral.getPatientContactEmail());
                values.put("patientContactAddress", referral.getPatientContactAddress());
                values.put("reason", referral.getReason());
                values.put("createdOn", referral.getCreatedOn());
                values.put("updatedOn", referral.getUpdatedOn());
                values.put("phy_id", referral.getReferringTo().getId());
                values.put("phyfullName", referral.getReferringTo().getFullName());
                values.put("phyprofileImage", referral.getReferringTo().getProfileImageUrl());
                values.put("phylocation", referral.getReferringTo().getLocation());
                values.put("physpeciality", referral.getReferringTo().getSpeciality());
                values.put("status", referral.getStatus());

                db.insertOrThrow(TABLE_GPR_OUTGOING_LIST, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(TAG, "Error while trying to insert to outgoing Referral table");
            } finally {
                db.endTransaction();
            }
        }
    }

    public List<Referral> getOutgoingReferralsOffline(int offset, int limit) {
        List<Referral> referrals = new ArrayList<>();
        Referral referral;
        String REFERRAL_LIST_SELECT_QUERY = "SELECT * from " + TABLE_GPR_OUTGOING_LIST + " ORDER BY createdOn DESC LIMIT "
                + limit + " OFFSET "
                + offset;

        Cursor cursor = getReadableDatabase().rawQuery(REFERRAL_LIST_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    referral = new Referral();
                    referral.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    referral.setUrgency(cursor.getString(cursor.getColumnIndex("urgency")));
                    referral.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
                    referral.setPatientAge(cursor.getString(cursor.getColumnIndex("patientAge")));
                    referral.setPatientContactPhoneCountryCode(cursor.getString(cursor.getColumnIndex("patientContactPhoneCountryCode")));
                    referral.setPatientContactPhone(cursor.getString(cursor.getColumnIndex("patientContactPhone")));
                    referral.setPatientContactEmail(cursor.getString(cursor.getColumnIndex("patientContactEmail")));
                    referral.setPatientContactAddress(cursor.getString(cursor.getColumnIndex("patientContactAddress")));
                    referral.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                    referral.setCreatedOn(cursor.getLong(cursor.getColumnIndex("createdOn")));
                    referral.setUpdatedOn(cursor.getLong(cursor.getColumnIndex("updatedOn")));
                    referral.getReferringTo().setId(cursor.getLong(cursor.getColumnIndex("phy_id")));
                    referral.getReferringTo().setFullName(cursor.getString(cursor.getColumnIndex("phyfullName")));
                    referral.getReferringTo().setProfileImageUrl(cursor.getString(cursor.getColumnIndex("phyprofileImage")));
                    referral.getReferringTo().setLocation(cursor.getString(cursor.getColumnIndex("phylocation")));
                    referral.getReferringTo().setSpeciality(cursor.getString(cursor.getColumnIndex("physpeciality")));
                    referral.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                    referrals.add(referral);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to fetch OFFLINE outgoing referral list");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return referrals;
    }


    /**
     * Queues a referral made while offline. Urgency is always written as "ASAP" whatever the
     * referral holds, and patient age and phone country code are not stored. SQLite assigns refid.
     */
    public void insertNewReferralOffline(Referral referral) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a getTransaction so that either all records are committed or none are
        db.beginTransaction();

        try {
            Log.i("INSERT REFERRAL TO DB", "To:" + referral.getReferringTo().getFullName());
            ContentValues values = new ContentValues();
            values.put("referringTo", referral.getReferringTo().getId());
            values.put("patientName", referral.getPatientName());
            values.put("urgency", "ASAP");
            values.put("patientContactPhone", referral.getPatientContactPhone());
            values.put("patientContactEmail", referral.getPatientContactEmail());
            values.put("patientContactAddress", referral.getPatientContactAddress());
            values.put("reason", referral.getReason());
            values.put("referringToEntry", referral.getReferringTo().getFullName());

            // Notice how we haven't specified the primary key. SQLite auto increments the primary key column.
            db.insertOrThrow(TABLE_NEW_REFERRALS_OFFLINE, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d(TAG, "Error while trying to insert to New Referral offline table");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the queue in refid order, which is creation order. Each Referral's id is set to the
     * local refid, not a server id, so deleteSyncedReferral can remove the row after upload.
     * Status is set to REFERRAL_SENT only on the returned object.
     */
    public List<Referral> getOfflineReferralsToUpload() {
        List<Referral> referrals = new ArrayList<>();
        Referral referral;

        String OFFLINE_REFERRAL_SELECT_QUERY = "SELECT * from " + TABLE_NEW_REFERRALS_OFFLINE
                + " ORDER BY " + "refid ";
        Cursor cursor = getReadableDatabase().rawQuery(OFFLINE_REFERRAL_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    referral = new Referral();
                    referral.setId(cursor.getLong(cursor.getColumnIndex("refid")));
                    referral.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
                    referral.setUrgency(cursor.getString(cursor.getColumnIndex("urgency")));
                    referral.setPatientContactPhone(cursor.getString(cursor.getColumnIndex("patientContactPhone")));
                    referral.setPatientContactEmail(cursor.getString(cursor.getColumnIndex("patientContactEmail")));
                    referral.setPatientContactAddress(cursor.getString(cursor.getColumnIndex("patientContactAddress")));
                    referral.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                    referral.getReferringTo().setFullName(cursor.getString(cursor.getColumnIndex("referringToEntry")));
                    referral.getReferringTo().setId(cursor.getLong(cursor.getColumnIndex("referringTo")));
                    referral.setStatus(Referral_Status.REFERRAL_SENT.toString());

                    referrals.add(referral);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to fetch OFFLINE Referrals list");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return referrals;
    }

    /**
     * Removes one queued offline referral by its local refid. A refid that is not present deletes
     * nothing.
     */
    public void deleteSyncedReferral(long refId) {

        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_NEW_REFERRALS_OFFLINE, "refid =" + refId, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete synced referral");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same replace pattern as insertOutgoingReferral: the table is cleared first, then each entry
     * is inserted in its own transaction. A duplicate id is skipped after its insert throws.
     * getFavoriteAndMRUOffline reads isFavorite back as true only when the stored value is 1.
     */
    public void insertFavoriteMRUOffline(List<SimpleEnrollment> enrollments) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_FAVORITE_MRU_OFFLINE, null, null);
        for (SimpleEnrollment enrollment : enrollments) {

            db.beginTransaction();

            try {

                ContentValues values = new ContentValues();
                values.put("id", enrollment.getId());
                values.put("fullName", enrollment.getFullName());
                values.put("profileImageUrl", enrollment.getProfileImageUrl());
                values.put("location", enrollment.getLocation());
                values.put("speciality", enrollment.getSpeciality());
                values.put("isFavorite", enrollment.getFavId());

                db.insertOrThrow(TABLE_FAVORITE_MRU_OFFLINE, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(TAG, "Error while trying to insert to FAV MRU table");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Favorites, with isFavorite 1, come first. Rows with the same isFavorite value are in no
     * guaranteed order.
     */
    public List<SimpleEnrollment> getFavoriteAndMRUOffline() {
        List<SimpleEnrollment> enrollments = new ArrayList<>();
        SimpleEnrollment enrollment;
        String FAVORITE_MRU_SELECT_QUERY = "SELECT * from " + TABLE_FAVORITE_MRU_OFFLINE
                + " ORDER BY isFavorite DESC ";

        Cursor cursor = getReadableDatabase().rawQuery(FAVORITE_MRU_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    enrollment = new SimpleEnrollment();
                    enrollment.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    enrollment.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
                    enrollment.setProfileImageUrl(cursor.getString(cursor.getColumnIndex("profileImageUrl")));
                    enrollment.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                    enrollment.setSpeciality(cursor.getString(cursor.getColumnIndex("speciality")));
                    enrollment.setFavId(cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1);

                    enrollments.add(enrollment);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to fetch OFFLINE FAV MRUs list");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return enrollments;
    }


    /**
     * Clears the referral, physician-cache, offline-queue and favorite tables in one transaction,
     * so either all are emptied or none are. The buddy and message tables are not touched;
     * deleteChatData clears those.
     */
    public void deleteAllData() {

        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_GPR_INCOMING_LIST, null, null);
            db.delete(TABLE_GPR_OUTGOING_LIST, null, null);
            db.delete(TABLE_GPR_PHYSICIAN_LIST, null, null);
            db.delete(TABLE_NEW_REFERRALS_OFFLINE, null, null);
            db.delete(TABLE_FAVORITE_MRU_OFFLINE, null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete all user data");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties both chat tables in one transaction, so messages and buddy rows are removed together
     * or not at all.
     */
    public void deleteChatData() {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_GPR_MESSAGE_LIST, null, null);
            db.delete(TABLE_GPR_BUDDY_LIST, null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete chat data");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sends the "chat_notifier" action through LocalBroadcastManager, so only receivers registered
     * in this process get it, and delivery is asynchronous. The "message" extra is "chat" or
     * "incoming", and "count" is 0 for chat updates or the unattended referral count.
     */
    private void sendMessage(String message, int count) {

        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("chat_notifier");
        // You can also include some extra data.
        intent.putExtra("message", message);
        intent.putExtra("count", count);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}

/*
 * When a broadcast arrives while the network is connected, starts two background threads that send
 * locally stored referral work to the server. One posts each pending status change (accept,
 * reject, forward) to its matching endpoint and marks the row synced when a response comes back.
 * The other re-creates referrals saved offline through a create service and deletes the local row
 * once the server returns a non-zero id. The database helper is the state both threads share, and
 * one static lock makes their reads and sends run one at a time.
 */
package com.ixnorel.r.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.service.CreateReferralService;
import com.ixnorel.r.service.MyService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.CreateResponse;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.service.datamodel.Referral_Status;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.HttpClientUtil;
import com.ixnorel.r.utility.LocalBinder;

import java.util.List;
import java.util.Random;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkchangeREceiver";
    // Held by each sync thread while it reads and sends pending rows, so the threads of quick
    // successive broadcasts never send the same row twice.
    private static final Object SYNC_LOCK = new Object();
    /**
     * Set to true and false by the connection callbacks below, together with mService.
     */
    private boolean mBounded;
    private MyService mService;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // With no connection the broadcast is ignored, and pending rows wait for a later
        // broadcast.
        if (CommonUtils.isNetworkConnected(context)) {
            final GprDatabaseHelper gprDatabaseHelper = GprDatabaseHelper.getInstance(context);
            // Pushes locally changed referral statuses (accept/reject/forward) to the server
            Thread threadDb = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both threads take this lock, so the order between them is not fixed. The
                    // upload thread can get it before this one even though this one starts first.
                    synchronized (SYNC_LOCK) {
                        List<Referral> referralList = gprDatabaseHelper.getStatusChangedReferralsToSync();
                        if (referralList.size() > 0) {
                            // The token is read once per pass and reused for every request in the
                            // loop.
                            String accessToken = CredentialManager.getInstance().get(null);
                            String url = "https://i.referrals.example/api/referrals/accept";
                            for (Referral r : referralList) {
                                // Reset for each referral, so a response to an earlier row can
                                // never mark this row as synced.
                                JSONObject res = null;
                                // Statuses are compared by the enum's string form. A status
                                // matching none of the three branches leaves res null, so the row
                                // stays unsynced.
                                if (r.getStatus().equals(Referral_Status.REFERRAL_ACCEPTED.toString())) {
                                    try {
                                        url = "https://i.referrals.example/api/referrals/accept";
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("referralId", r.getId());
                                        jsonObject.put("requestId", generateRandomReqId());
                                        // If the post throws, the exception is printed and res
                                        // stays null.
                                        res = HttpClientUtil.sendHttpPost(url, accessToken, jsonObject);
                                    } catch (AuthenticationException e) {
                                        e.printStackTrace();
                                    } catch (GPRException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (r.getStatus().equals(Referral_Status.REFERRAL_REJECTED.toString())) {
                                    try {
                                        url = "https://i.referrals.example/api/referrals/reject";
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("referralId", r.getId());
                                        jsonObject.put("requestId", generateRandomReqId());
                                        res = HttpClientUtil.sendHttpPost(url, accessToken, jsonObject);
                                    } catch (Exception e) {
                                        Log.e(TAG, "reject sync failed for referral " + r.getId(), e);
                                    }
                                }
                                if (r.getStatus().equals(Referral_Status.REFERRAL_FORWARDED.toString())) {
                                    try {
                                        url = "https://i.referrals.example/api/referrals/forward";
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("referralId", r.getId());
                                        // Needs a non-null referring-to entry. Otherwise the exception
                                        // is caught and logged, and the referral stays unsynced.
                                        jsonObject.put("referringTo", r.getReferringTo().getId());
                                        jsonObject.put("referringToEntry", r.getReferringTo().getFullName());
                                        jsonObject.put("requestId", generateRandomReqId());
                                        res = HttpClientUtil.sendHttpPost(url, accessToken, jsonObject);
                                    } catch (Exception e) {
                                        Log.e(TAG, "forward sync failed for referral " + r.getId(), e);
                                    }
                                }
                                // Any non-null response counts as success. The response body is
                                // not inspected before the row is given sync status 1.
                                if (res != null) {
                                    gprDatabaseHelper.updateReferralSyncStatus(r.getId(), 1);
                                }
                            }
                        }
                    }
                }
            });
            threadDb.start();
            // Uploads referrals that were created while offline
            Thread uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SYNC_LOCK) {
                        List<Referral> offlineReferrals = gprDatabaseHelper.getOfflineReferralsToUpload();
                        // Each upload has its own try, so a failure leaves that row for a later
                        // broadcast and the remaining uploads go on.
                        for (Referral r : offlineReferrals) {
                            try {
                                // A new service is built for each referral with a freshly read
                                // token.
                                CreateReferralService createReferralService = new CreateReferralService(CredentialManager.getInstance().get(null));
                                // The referring-to id is sent as a decimal string, for example 42
                                // becomes "42". A null referring-to entry throws here, and the
                                // catch below handles it, leaving the row in place.
                                List<CreateResponse> createResponses = createReferralService.getParseJson(Long.toString(r.getReferringTo().getId().longValue()), r.getPatientName(), r.getPatientContactPhone(), r.getPatientContactEmail(), r.getPatientContactAddress(), r.getReason(), r.getReferringTo().getFullName());
                                // Only the first response is checked, and a referral id of 0 keeps the
                                // local row. An empty list throws on get(0), which the catch
                                // handles.
                                if (createResponses != null && createResponses.get(0).getReferralId() != 0) {
                                    gprDatabaseHelper.deleteSyncedReferral(r.getId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            uploadThread.start();
        }
    }

    /**
     * nextInt's bound is exclusive, so ids fall in 0 to Integer.MAX_VALUE - 2 (2147483645). A new
     * Random is created on each call, and uniqueness is not checked.
     */
    protected int generateRandomReqId() {
        return new Random().nextInt(Integer.MAX_VALUE - 1);
    }

    /**
     * Keeps mService and mBounded in step with the bind state: both are set on connect and cleared
     * on disconnect.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only if the binder passed in is a LocalBinder. Any other binder
            // throws ClassCastException.
            mService = (MyService) ((LocalBinder) service).getService();
            mBounded = true;
            Log.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBounded = false;
            Log.d(TAG, "onServiceDisconnected");
        }
    };
}

/*
 * Base for referral-list fragments. It holds the paging flags and receives each page's result as a
 * GenericCallback. The flags and listAdapter are protected so subclasses can start requests and
 * supply the adapter. Every outcome clears isLoading and isRefresh. A completed page also
 * broadcasts the database's unattended-referral count on the "chat_notifier" action through
 * LocalBroadcastManager.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnorel.r.database.GprDatabaseHelper;
import com.ixnorel.r.fe.activity.adapter.ReferralListViewAdapter;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.Referral;

import java.util.List;

/**
 * Paging state shared by the referral list screens. Pages of PAGE_SIZE referrals come back through
 * the GenericCallback methods below and are added to listAdapter.
 */
public class BaseReferralListFragment extends Fragment implements GenericCallback<List<Referral>> {

    /**
     * Each reply's length is compared against this in onComplete to decide whether paging has
     * ended.
     */
    public static final int PAGE_SIZE = 10;

    protected int mColumnCount = 1;
    protected ReferralListViewAdapter listAdapter;
    protected OnListFragmentInteractionListener mListener;
    protected boolean firstPage = true;
    protected boolean isLoading = false;
    protected boolean lastPageRetrieved = false;
    protected boolean isRefresh = false;

    /**
     * A refresh replaces the list with the page; otherwise the page is appended. A page shorter
     * than PAGE_SIZE is the last one.
     */
    @Override
    public void onComplete(List<Referral> referrals) {
        isLoading = false;
        // A null result, or a fragment with no adapter yet, drops the page but still clears the
        // refresh flag, so the next page is not taken for a refresh.
        if (referrals == null || listAdapter == null) {
            isRefresh = false;
            return;
        }
        if (isRefresh) {
            isRefresh = false;
            listAdapter.replaceItems(referrals);
        } else {
            listAdapter.addItems(referrals);
        }
        // An exact multiple keeps paging open. For example, a reply of 10 of 10 leaves it false,
        // and only the next reply, even an empty one, can end it.
        lastPageRetrieved = referrals.size() < PAGE_SIZE;
        // getActivity is null once the fragment is detached, and both the database helper and the
        // broadcast manager need a context.
        if (getActivity() != null) {
            Intent intent = new Intent("chat_notifier");
            intent.putExtra("message", "incoming");
            intent.putExtra("count", GprDatabaseHelper.getInstance(getActivity()).getCountofUnattendedReferrals());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    public void onCancel() {
        isLoading = false;
        isRefresh = false;
    }

    @Override
    public void onError(List<Referral> referrals, GPRException error) {
        // Errors, like cancels, leave the list and lastPageRetrieved untouched, so the same page
        // can be requested again.
        isLoading = false;
        isRefresh = false;
    }

    /**
     * Implemented by the activity hosting a referral list; told which referral was tapped.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Referral item);
    }
}

/*
 * Recycler adapter over a caller-owned list of referrals. It binds the patient name, the other
 * physician, the status and the creation date into item_referral rows. Taps are passed to the list
 * fragment's listener. The paging side answers loadMore with addItems or replaceItems. Both change
 * the same list the adapter was given and then redraw every row.
 */
package com.ixnorel.r.fe.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnorel.r.R;
import com.ixnorel.r.fe.activity.fragment.BaseReferralListFragment.OnListFragmentInteractionListener;
import com.ixnorel.r.service.datamodel.Referral;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of referrals. An incoming list shows who referred the patient, an outgoing one whom the
 * patient was referred to. Binding the last row calls loadMore().
 */
public class ReferralListViewAdapter extends RecyclerView.Adapter<ReferralListViewAdapter.ViewHolder> {

    private final List<Referral> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final boolean mIncoming;

    public ReferralListViewAdapter(List<Referral> items, OnListFragmentInteractionListener listener, boolean incoming) {
        // Stored by reference, so the list passed in is the one addItems and replaceItems change.
        mValues = items;
        mListener = listener;
        mIncoming = incoming;
    }

    /**
     * Called when the last row is bound; override to fetch the next page.
     */
    public void loadMore() {
    }

    public void addItems(List<Referral> items) {
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceItems(List<Referral> items) {
        // Clearing and refilling keeps the same list object instead of swapping it, so any outside
        // reference to it stays in step.
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_referral, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mPatientName.setText(holder.mItem.getPatientName());
        // Incoming rows show getReferringFrom and outgoing rows show getReferringTo.
        holder.mPhysician.setText(mIncoming ? holder.mItem.getReferringFrom().getFullName()
                : holder.mItem.getReferringTo().getFullName());
        holder.mStatus.setText(holder.mItem.getStatus());
        // A createdOn of 0 counts as unset and leaves the date blank. Any other value is read as
        // epoch milliseconds and formatted in the device's default date style.
        holder.mDate.setText(holder.mItem.getCreatedOn() == 0 ? ""
                : DateFormat.getDateInstance().format(new Date(holder.mItem.getCreatedOn())));

        // The click reads holder.mItem when the tap happens, so a recycled holder reports the
        // referral it was bound to last.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        // With 10 items this fires when position 9 is bound, and again whenever that row is
        // rebound. A loadMore override therefore has to tolerate repeated calls.
        if (position == mValues.size() - 1) {
            loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once at creation so binding does no view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPatientName;
        public final TextView mPhysician;
        public final TextView mStatus;
        public final TextView mDate;
        public Referral mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mPatientName = view.findViewById(R.id.referral_patient_name);
            mPhysician = view.findViewById(R.id.referral_physician);
            mStatus = view.findViewById(R.id.referral_status);
            mDate = view.findViewById(R.id.referral_date);
        }
    }
}

/*
 * Shows incoming referrals as a paged list with pull-to-refresh. Each page comes from an
 * IncomingReferralListTask that gets the stored credential, "0", an offset and PAGE_SIZE, and
 * reports back to this fragment as its callback. Paging uses inherited state: isLoading,
 * firstPage, lastPageRetrieved and isRefresh, along with listAdapter. The adapter's loadMore and
 * the first view creation both go through fillIncomingReferralList, and LocalStore's filter flag
 * stops both while a filter is applied.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorel.r.R;
import com.ixnorel.r.fe.activity.LocalStore;
import com.ixnorel.r.fe.activity.PhysicianHomeActivity;
import com.ixnorel.r.fe.activity.adapter.ReferralListViewAdapter;
import com.ixnorel.r.service.asynctask.IncomingReferralListTask;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.Referral;
import com.ixnorel.r.utility.CredentialManager;

import java.util.ArrayList;
import java.util.List;

public class IncomingReferralFragment 
	extends BaseReferralListFragment
	implements GenericCallback<List<Referral>>, FragmentManager.OnBackStackChangedListener{

	/**
	 * Holds the filter flag; onCreate resets it to false each time the fragment is created.
	 */
	private  LocalStore localStore;
	/**
	 * The column count is stored under "column-count" and read back in onCreate.
	 */
	public static IncomingReferralFragment newInstance(int columnCount) {
		IncomingReferralFragment fragment = new IncomingReferralFragment();
		Bundle args = new Bundle();
		args.putInt("column-count", columnCount);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	
	public IncomingReferralFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu( true );
		if (getArguments() != null) {
			// Without arguments, mColumnCount keeps its inherited value.
			mColumnCount = getArguments().getInt("column-count");
		}
		localStore = new LocalStore(getActivity());
		localStore.setFilterApplied(false);
	}
	
	@Override
	public void onPrepareOptionsMenu( Menu menu ) {
		super.onPrepareOptionsMenu( menu );
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set the adapter
		View view = inflater.inflate(R.layout.fragment_incoming_referral,
				container, false);
		View listView = view.findViewById(R.id.list);

		final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		if (listView instanceof RecyclerView) {
			Context context = view.getContext();
			RecyclerView recyclerView = (RecyclerView) listView;

			// A count of 0 or 1 gives a single-column list; 3, for example, gives a three-column
			// grid.
			if (mColumnCount <= 1) {
				recyclerView.setLayoutManager(new LinearLayoutManager(context));
			} else {
				recyclerView.setLayoutManager(new GridLayoutManager(context,
						mColumnCount));
			}
			// loadMore is overridden so that scrolling asks for the next page unless a filter is
			// applied.
			listAdapter = new ReferralListViewAdapter(new ArrayList<Referral>(), 
					mListener, true) {
				@Override
				public void loadMore() {
					if(localStore.getFilterApplied() == false) {
						fillIncomingReferralList();
					}
				}
			};
			
			recyclerView.setAdapter(listAdapter);
		}
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshItems();
				// The spinner is cleared right after the task starts, not when its results arrive.
				refreshLayout.setRefreshing(false);
				
			}
		});
		
		// The paging flags are reset on each view creation so the first request starts from the
		// adapter's current count.
		firstPage = true;
		isLoading = false;
		lastPageRetrieved = false;
		if (localStore.getFilterApplied() == false) {
			fillIncomingReferralList();
		}
		return view;
	}
	
	/**
	 * Requests the first page again, with offset 0 and size PAGE_SIZE. isRefresh is set before the
	 * request.
	 */
	void refreshItems() {
		// Unlike fillIncomingReferralList, this checks neither isLoading nor lastPageRetrieved.
		isRefresh = true;
		IncomingReferralListTask task = new IncomingReferralListTask(getActivity());
		task.setCallback(this);
		task.execute(CredentialManager.getInstance().get(getActivity()), 
				Long.toString(0), Integer.toString(0), Integer.toString(PAGE_SIZE));
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement the listener fails with a RuntimeException.
		if (context instanceof OnListFragmentInteractionListener) {
			mListener = (OnListFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference keeps the detached fragment from holding on to its activity.
		mListener = null;
	}
	
	/**
	 * Requests run one at a time and stop after the last page. The offset is the number of items
	 * already shown: with 20 rows, the next request asks for PAGE_SIZE items from offset 20.
	 * isLoading stays true until the result handler clears it, and until then no further page is
	 * asked for.
	 */
	private void fillIncomingReferralList() {
		if (isLoading || lastPageRetrieved == true)
			return;
		IncomingReferralListTask task = new IncomingReferralListTask(getActivity());
		isLoading = true;
		// This only marks that the first request has been made.
		if (firstPage == true) {
			firstPage = false;
		}
		task.setCallback(this);
		task.execute(CredentialManager.getInstance().get(getActivity()), 
				Long.toString(0), Integer.toString(listAdapter.getItemCount()),
				Integer.toString(PAGE_SIZE));
	}

	/**
	 * Sends a "chat_notifier" intent with message and count extras through LocalBroadcastManager,
	 * so only receivers registered with it in this process get it.
	 */
	private void sendMessage(String message, int count) {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("chat_notifier");
		intent.putExtra("message", message);
		intent.putExtra("count", count);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}


	@Override
	public void onBackStackChanged() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		int stackHeight = fm.getBackStackEntryCount();

		// Once the back stack is empty, the host's up button is hidden; the host must be a
		// PhysicianHomeActivity.
		if (stackHeight < 1) {

			PhysicianHomeActivity physicianHomeActivity = (PhysicianHomeActivity) getActivity();
			physicianHomeActivity.hideUpButton();
		}
	}
}

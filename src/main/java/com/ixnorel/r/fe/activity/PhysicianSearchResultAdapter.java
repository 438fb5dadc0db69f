/*
 * ArrayAdapter that shows Suggest items from its own private list, not from ArrayAdapter's
 * storage, which its Filter replaces. getCount, getItem and getView all read that list.
 * performFiltering runs off the UI thread: it splits the query on a separator character, calls
 * PhyListService with the stored token and a page offset, and builds a new list. publishResults
 * swaps that list in, notifies the view and reports the count to an optional callback. An offset
 * of 0 starts the results over, while a higher offset appends to them; rows reuse views through
 * ViewHolder and load images with Universal Image Loader.
 */
package com.ixnorel.r.fe.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthenticationException;

public class PhysicianSearchResultAdapter extends ArrayAdapter<Suggest> {
    public static final String CLASS_NAME = "PhysicianSearchResultAdapter";

    /**
     * Backing list for every read. It is replaced as a whole by publishResults or setSuggestions;
     * the filter works on a copy and never edits it in place.
     */
    private List<Suggest> suggestions;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mContext;
    /**
     * Optional; after each filter pass it receives the number of items, 0 when the list is empty.
     */
    private GenericCallback<Integer> filterCallback;

    public class ViewHolder {
        ImageView profileImage;
        TextView fullName;
        TextView location;
        TextView speciality;
    }

    public PhysicianSearchResultAdapter(Activity context, int resourceId) {
        super(context, resourceId);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        suggestions = new ArrayList<Suggest>();
    }

    @Override
    public int getCount() {
        // Overridden so the count and items come from suggestions rather than ArrayAdapter's
        // internal list.
        return suggestions.size();
    }

    @Override
     public Suggest getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Filled on this worker thread apart from the shown list, which publishResults
                // replaces on the UI thread.
                List<Suggest> found = new ArrayList<Suggest>(suggestions);
                try {

                    // An empty query clears the copy, so the result count is 0 and publishResults
                    // invalidates the list.
                    if (TextUtils.isEmpty(constraint)) {
                        found.clear();
                    } else {
                        String phyString = constraint.toString();
                        // The service is called only when the separator first appears at index 2
                        // or later. A separator at index 0 or 1, or none at all (index -1), leaves
                        // the copied list as it was.
                        if(phyString.indexOf("\u0a00")>1){
                            String[] fields = phyString.split("\u0a00");
                            String token = CredentialManager.getInstance().get(mContext);
                            // A tenth field (index 9), when present, is parsed as the page offset;
                            // with nine or fewer fields the offset is 0.
                            final int offset = fields.length>9? Integer.parseInt(fields[9]):0;
                            PhyListService jp = new PhyListService(token,offset);
                            final List<ServiceReturn> new_suggestions =  jp.getParseJson(fields);
                            // Offset 0 is a new search, so earlier results are dropped; with
                            // offset 20, say, the existing items stay and the new page is appended
                            // after them.
                            if(offset == 0) {
                                found.clear();
                            }
                            int len = new_suggestions.size();
                            if(len == 0) {
                                // With no matches, a first field that is a valid email or all
                                // digits still yields one Suggest built from "0" and that field,
                                // with the rest empty. Because of the index check above, this
                                // field is at least two characters long.
                                if (CommonUtils.isValidEmailAddress(fields[0]) || TextUtils.isDigitsOnly(fields[0])) {
                                    Suggest st = new Suggest("0", fields[0], "", "", "");
                                    found.add(st);
                                }
                            } else {
                                for (int i = 0; i < len; i++) {
                                    // Each service result is cast to Suggest, so the service must
                                    // return Suggest instances here.
                                    found.add((Suggest) new_suggestions.get(i));
                                }
                            }

                        }
                    }
                    // Values and count are set only when the service call did not throw.
                    filterResults.values = found;
                    filterResults.count = found.size();
                } catch (GPRException e) {
                    e = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getFilter");
                    Log.e(e.getMethodName(), ""+e.getMessage());
                    e.printStackTrace();
                } catch(AuthenticationException exception){
                    Toast.makeText(mContext, "Authentication Failed", Toast.LENGTH_SHORT).show();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null results or null values keep the current list in place.
                if (results != null && results.values != null) {
                    suggestions = (List<Suggest>) results.values;
                }
                // A positive count refreshes the view and reports that count; otherwise the view
                // is invalidated and 0 is reported.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                    if (filterCallback != null) {
                        filterCallback.onComplete(results.count);
                    }
                } else {
                    notifyDataSetInvalidated();
                    if (filterCallback != null) {
                        filterCallback.onComplete(0);
                    }
                }
            }
        };
        return myFilter;
    }

    public List<Suggest> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<Suggest> suggestions) {
        this.suggestions = suggestions;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent){
        ViewHolder viewHolder;
        // A new row is inflated and its child views cached in a ViewHolder only when there is no
        // recycled view; a recycled row reuses the holder stored in its tag.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.list_physician_search_result_single, null);
            viewHolder.profileImage = v.findViewById(R.id.profile_image);
            viewHolder.fullName = v.findViewById(R.id.full_name);
            viewHolder.location = v.findViewById(R.id.location);
            viewHolder.speciality = v.findViewById(R.id.speciality);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        try {
            Suggest phy = suggestions.get(position);

            viewHolder.fullName.setText(phy.getName());
            viewHolder.location.setText(phy.getLocation());
            viewHolder.speciality.setText(phy.getSpeciality());

            imageLoader.displayImage(phy.getImageUrl(), viewHolder.profileImage);
            // The image view carries the item's id as its tag, so the id can be read back from the
            // row's view.
            viewHolder.profileImage.setTag(phy.getId());

        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Set this before filtering runs; otherwise the counts from filter passes are not reported.
     */
    public void setFilterCallback(GenericCallback<Integer> callback) {
        this.filterCallback = callback;
    }

}

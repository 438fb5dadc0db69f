/*
 * Base of the profile wizard pages, driven by the fragment lifecycle. A subclass factory puts the
 * page key into the arguments through withKey, onAttach takes the host's PageFragmentCallbacks,
 * onCreate looks the Page up by that key, and onCreateView fills page_fields through the
 * subclass's addFields. The editors made by addField and addSpinner read their start values from
 * the Page's Bundle and write back into it, so the Page holds the state, not the views. The order
 * matters: onCreate needs mCallbacks, and onCreateView needs mPage.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.r.R;
import com.ixnorel.r.service.callback.Page;
import com.ixnorel.r.service.callback.PageFragmentCallbacks;

import java.util.List;

/**
 * A profile wizard page: finds its Page through the host's PageFragmentCallbacks, shows the page
 * title and the fields that addFields adds. Every change is written into the page's data and
 * reported with notifyDataChanged().
 */
public abstract class WizardPageFragment extends Fragment {

    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    protected Page mPage;

    /**
     * Generic so that each subclass's create() can return its own type in one expression; the key
     * stored here is what onCreate passes to onGetPage.
     */
    protected static <F extends WizardPageFragment> F withKey(F fragment, String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract void addFields(LinearLayout fields);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here turns a host without the callbacks into a clear error at attach time
        // instead of a NullPointerException in onCreate.
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from withKey; a fragment built without it has no arguments, and this
        // line throws.
        mPage = mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) rootView.findViewById(R.id.page_title)).setText(mPage.getTitle());
        // Fields appear on screen in the order in which addFields calls addField and addSpinner.
        addFields((LinearLayout) rootView.findViewById(R.id.page_fields));
        return rootView;
    }

    /**
     * Adds an edit box showing the page's value for dataKey; the key is also the view's tag.
     */
    protected void addField(LinearLayout fields, int hint, final String dataKey, int inputType) {
        EditText field = new EditText(getActivity());
        // Tagging with the data key identifies the box for that key within the page_fields layout.
        field.setTag(dataKey);
        field.setHint(hint);
        field.setInputType(inputType);
        // A key that is absent yields null, which shows an empty box with the hint.
        field.setText(mPage.getData().getString(dataKey));
        // The watcher is added after setText, so filling in the saved value neither writes back
        // nor notifies.
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke rewrites the value and notifies the model, so listeners see each
                // intermediate string; clearing the box stores an empty string, not null.
                mPage.getData().putString(dataKey, s.toString());
                mPage.notifyDataChanged();
            }
        });
        fields.addView(field);
    }

    /**
     * Adds a spinner over a lookup list whose entry 0 is the hint. The selected item's name is
     * stored; the hint stores null. While the list holds only the hint (lookups not loaded yet)
     * the stored value is kept.
     */
    protected <T> void addSpinner(LinearLayout fields, List<T> items, final String dataKey) {
        Spinner spinner = new Spinner(getActivity());
        spinner.setTag(dataKey);
        spinner.setAdapter(new ArrayAdapter<T>(getActivity(), R.layout.spinner_item, items));
        // Restoring matches the stored name against toString() of each item. The loop starts at 1,
        // so a saved value never selects the hint, and with no match or nothing stored the spinner
        // stays on position 0. For example, items [hint, "Cardiology", "Neurology"] with
        // "Neurology" stored select position 2.
        String value = mPage.getData().getString(dataKey);
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).toString().equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
        // Because of the equality check below, a selection that matches what is already stored,
        // such as the restored one, writes nothing and sends no notification.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A count under 2 means only the hint is present; returning keeps a saved name
                // from being overwritten with null before the lookups arrive.
                if (parent.getCount() < 2) {
                    return;
                }
                // Position 0 is the hint and maps to null, which clears the field; picking
                // "Cardiology" at position 1 stores "Cardiology".
                String selected = position == 0 ? null : parent.getItemAtPosition(position).toString();
                // TextUtils.equals treats two nulls as equal, so choosing the hint while nothing
                // is stored sends no notification.
                if (!TextUtils.equals(selected, mPage.getData().getString(dataKey))) {
                    mPage.getData().putString(dataKey, selected);
                    mPage.notifyDataChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fields.addView(spinner);
    }
}

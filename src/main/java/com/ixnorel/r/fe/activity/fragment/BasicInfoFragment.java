package com.ixnorel.r.fe.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnorel.r.R;
import com.ixnorel.r.service.callback.BasicInfoPage;
import com.ixnorel.r.service.callback.Page;
import com.ixnorel.r.service.callback.PageFragmentCallbacks;

/**
 * Profile wizard page: full name, gender, status message and about me.
 * Every change is written into the page's data and reported with notifyDataChanged().
 */
public class BasicInfoFragment extends Fragment {

    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private Page mPage;

    public static BasicInfoFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        BasicInfoFragment fragment = new BasicInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) rootView.findViewById(R.id.page_title)).setText(mPage.getTitle());
        LinearLayout fields = (LinearLayout) rootView.findViewById(R.id.page_fields);
        addField(fields, R.string.wizard_full_name, BasicInfoPage.NAME_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(fields, R.string.wizard_gender, BasicInfoPage.GENDER_DATA_KEY,
                InputType.TYPE_CLASS_TEXT);
        addField(fields, R.string.wizard_status_message, BasicInfoPage.STATUS_MESSAGE_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        addField(fields, R.string.wizard_about_me, BasicInfoPage.ABOUT_ME_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        return rootView;
    }

    /**
     * Adds an edit box showing the page's value for dataKey; the key is also the view's tag.
     */
    private void addField(LinearLayout fields, int hint, final String dataKey, int inputType) {
        EditText field = new EditText(getActivity());
        field.setTag(dataKey);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setText(mPage.getData().getString(dataKey));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPage.getData().putString(dataKey, s.toString());
                mPage.notifyDataChanged();
            }
        });
        fields.addView(field);
    }
}

/*
 * Supplies the second contact page's form to WizardPageFragment. create tags a new instance with
 * its page key. addFields adds five text inputs and one country spinner, each tied to a
 * Contact2InfoPage key that ProfileWizardActivity.saveProfile later reads.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.text.InputType;
import android.widget.LinearLayout;

import com.ixnorel.r.R;
import com.ixnorel.r.fe.activity.DataHolder;
import com.ixnorel.r.service.callback.Contact2InfoPage;

/**
 * Profile wizard page: address lines, city, state, postal code and country (a spinner of the
 * country lookup; the country's name is stored).
 */
public class ContactInfo2Fragment extends WizardPageFragment {

    public static ContactInfo2Fragment create(String key) {
        return withKey(new ContactInfo2Fragment(), key);
    }

    @Override
    protected void addFields(LinearLayout fields) {
        addField(fields, R.string.wizard_address1, Contact2InfoPage.ADDRESS1_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(fields, R.string.wizard_address2, Contact2InfoPage.ADDRESS2_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(fields, R.string.wizard_city, Contact2InfoPage.CITY_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(fields, R.string.wizard_state, Contact2InfoPage.STATE_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // The postal code uses a plain text keyboard, so letters are accepted as well as digits.
        addField(fields, R.string.wizard_zip, Contact2InfoPage.ZIP_DATA_KEY,
                InputType.TYPE_CLASS_TEXT);
        // The spinner's choices come from DataHolder with the select-country hint first, so they
        // hold whatever the country lookup has loaded when these fields are built.
        addSpinner(fields, DataHolder.getCountriesWithHint(getActivity(), getString(R.string.wizard_select_country)),
                Contact2InfoPage.COUNTRY_DATA_KEY);
    }
}

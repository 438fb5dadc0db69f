/*
 * Supplies the first contact page's form to WizardPageFragment. create tags a new instance with
 * its page key, and addFields adds one input per Contact1InfoPage key. Two of the inputs use an
 * e-mail keyboard and three use the phone keypad.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.text.InputType;
import android.widget.LinearLayout;

import com.ixnorel.r.R;
import com.ixnorel.r.service.callback.Contact1InfoPage;

/**
 * Profile wizard page: e-mail addresses, phone numbers and fax.
 */
public class ContactInfo1Fragment extends WizardPageFragment {

    public static ContactInfo1Fragment create(String key) {
        return withKey(new ContactInfo1Fragment(), key);
    }

    @Override
    protected void addFields(LinearLayout fields) {
        addField(fields, R.string.wizard_email, Contact1InfoPage.EMAIL_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addField(fields, R.string.wizard_additional_email, Contact1InfoPage.ADDITIONAL_EMAIL_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // TYPE_CLASS_PHONE only selects the phone keypad. The numbers are still stored as
        // free-form strings.
        addField(fields, R.string.wizard_cell_phone, Contact1InfoPage.CELL_PHONE_DATA_KEY,
                InputType.TYPE_CLASS_PHONE);
        addField(fields, R.string.wizard_work_phone, Contact1InfoPage.WORK_PHONE_DATA_KEY,
                InputType.TYPE_CLASS_PHONE);
        addField(fields, R.string.wizard_fax, Contact1InfoPage.FAX_DATA_KEY,
                InputType.TYPE_CLASS_PHONE);
    }
}

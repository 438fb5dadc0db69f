/*
 * Supplies the basic-info page's form to WizardPageFragment. create tags a new instance with its
 * page key through withKey. addFields adds one input for each BasicInfoPage data key, and those
 * are the keys ProfileWizardActivity.saveProfile reads back.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.text.InputType;
import android.widget.LinearLayout;

import com.ixnorel.r.R;
import com.ixnorel.r.service.callback.BasicInfoPage;

/**
 * Profile wizard page: full name, gender, status message and about me.
 */
public class BasicInfoFragment extends WizardPageFragment {

    public static BasicInfoFragment create(String key) {
        return withKey(new BasicInfoFragment(), key);
    }

    @Override
    protected void addFields(LinearLayout fields) {
        // The input-type flags only shape the keyboard, for example capitalising each word of the
        // name. They do not validate anything.
        addField(fields, R.string.wizard_full_name, BasicInfoPage.NAME_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Gender is a free text field, not a fixed choice.
        addField(fields, R.string.wizard_gender, BasicInfoPage.GENDER_DATA_KEY,
                InputType.TYPE_CLASS_TEXT);
        addField(fields, R.string.wizard_status_message, BasicInfoPage.STATUS_MESSAGE_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        addField(fields, R.string.wizard_about_me, BasicInfoPage.ABOUT_ME_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }
}

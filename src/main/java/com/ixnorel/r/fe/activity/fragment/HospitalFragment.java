/*
 * Builds the hospital wizard page: two text boxes with word capitalisation, which
 * WizardPageFragment binds to the HospitalInfoPage data keys so every edit is stored on the page
 * and reported.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.text.InputType;
import android.widget.LinearLayout;

import com.ixnorel.r.R;
import com.ixnorel.r.service.callback.HospitalInfoPage;

/**
 * Profile wizard page: hospital affiliation and department.
 */
public class HospitalFragment extends WizardPageFragment {

    /**
     * Fragments are made only through this factory so the page key lands in the arguments that
     * onCreate reads back to find the Page.
     */
    public static HospitalFragment create(String key) {
        return withKey(new HospitalFragment(), key);
    }

    @Override
    protected void addFields(LinearLayout fields) {
        addField(fields, R.string.wizard_hosp_affiliation, HospitalInfoPage.HOSP_AFFILIATION_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(fields, R.string.wizard_department, HospitalInfoPage.DEPARTMENT_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }
}

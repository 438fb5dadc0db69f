/*
 * Supplies the education page's form to WizardPageFragment. create tags a new instance with its
 * page key, and addFields adds one input per EducationInfoPage key.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.text.InputType;
import android.widget.LinearLayout;

import com.ixnorel.r.R;
import com.ixnorel.r.service.callback.EducationInfoPage;

/**
 * Profile wizard page: degree, medical school, graduation year and residency.
 */
public class EducationFragment extends WizardPageFragment {

    public static EducationFragment create(String key) {
        return withKey(new EducationFragment(), key);
    }

    @Override
    protected void addFields(LinearLayout fields) {
        addField(fields, R.string.wizard_degree, EducationInfoPage.DEGREE_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(fields, R.string.wizard_med_school, EducationInfoPage.MEDICAL_SCHOOL_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // A numeric keypad is shown for the year, but the value is still stored and sent as a
        // string.
        addField(fields, R.string.wizard_grad_year, EducationInfoPage.GRADUATION_YR_DATA_KEY,
                InputType.TYPE_CLASS_NUMBER);
        addField(fields, R.string.wizard_residency, EducationInfoPage.RESIDENCY_TRAINING_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }
}

/*
 * Builds the professional-details wizard page: two lookup spinners followed by four text boxes.
 * WizardPageFragment binds each of them to a ProfessionalInfoPage data key, so every edit or
 * selection is written to the page and reported.
 */
package com.ixnorel.r.fe.activity.fragment;

import android.text.InputType;
import android.widget.LinearLayout;

import com.ixnorel.r.R;
import com.ixnorel.r.fe.activity.DataHolder;
import com.ixnorel.r.service.callback.ProfessionalInfoPage;

/**
 * Profile wizard page: speciality and super speciality (spinners of the lookups; the names are
 * stored), registration number, title and licensure.
 */
public class ProfessionalFragment extends WizardPageFragment {

    public static ProfessionalFragment create(String key) {
        return withKey(new ProfessionalFragment(), key);
    }

    @Override
    protected void addFields(LinearLayout fields) {
        // The lookup list comes back with the hint string as entry 0, which addSpinner relies on:
        // position 0 stores null, and a list holding only the hint leaves the stored value alone.
        addSpinner(fields, DataHolder.getSpecialitiesWithHint(getActivity(), getString(R.string.wizard_select_speciality)),
                ProfessionalInfoPage.SPECIALTY_DATA_KEY);
        addSpinner(fields, DataHolder.getSuperSpecialitiesWithHint(getActivity(), getString(R.string.wizard_select_super_speciality)),
                ProfessionalInfoPage.SUPER_SPECIALTY_DATA_KEY);
        // The registration and licence numbers are plain text without word capitalisation, unlike
        // the name-like fields.
        addField(fields, R.string.wizard_med_reg_num, ProfessionalInfoPage.MED_REG_NUM_DATA_KEY,
                InputType.TYPE_CLASS_TEXT);
        addField(fields, R.string.wizard_title, ProfessionalInfoPage.TITLE_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(fields, R.string.wizard_lic_num, ProfessionalInfoPage.LIC_NUM_DATA_KEY,
                InputType.TYPE_CLASS_TEXT);
        addField(fields, R.string.wizard_lic_state, ProfessionalInfoPage.LIC_STATE_DATA_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }
}

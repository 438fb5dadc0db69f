/*
 * Runs a multi-page profile form. The wizard model supplies an ordered page sequence, and each
 * page's fragment edits that page's data. The fragments reach the activity through the
 * PageFragmentCallbacks and ModelCallbacks methods, which only re-read the sequence and refresh
 * the buttons. mStep and mCurrentPageSequence are the shared state that showStep, updateButtons
 * and the click handlers all index against. When mStep equals the sequence size, the review list
 * replaces the fragment and Next becomes Save. Save merges every page's bundle, maps each answer
 * onto a SaveProfileDetailsService key and starts the save task.
 */
package com.ixnorel.r.fe.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixnorel.r.R;
import com.ixnorel.r.service.SaveProfileDetailsService;
import com.ixnorel.r.service.asynctask.SaveProfileDetailsServiceTask;
import com.ixnorel.r.service.callback.AbstractWizardModel;
import com.ixnorel.r.service.callback.BasicInfoPage;
import com.ixnorel.r.service.callback.Contact1InfoPage;
import com.ixnorel.r.service.callback.Contact2InfoPage;
import com.ixnorel.r.service.callback.EducationInfoPage;
import com.ixnorel.r.service.callback.HospitalInfoPage;
import com.ixnorel.r.service.callback.ModelCallbacks;
import com.ixnorel.r.service.callback.Page;
import com.ixnorel.r.service.callback.PageFragmentCallbacks;
import com.ixnorel.r.service.callback.ProfessionalInfoPage;
import com.ixnorel.r.service.callback.ProfileWizardModel;
import com.ixnorel.r.service.callback.ReviewItem;
import com.ixnorel.r.service.datamodel.FilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile wizard: one page at a time (Next only once the page is completed), then the review
 * of every page's answers, whose Save sends the whole profile.
 */
public class ProfileWizardActivity extends BaseActivity implements PageFragmentCallbacks, ModelCallbacks {

    /**
     * Made before super.onCreate, which restores the page fragments that look their pages up here.
     */
    private AbstractWizardModel mWizardModel = new ProfileWizardModel(this);
    /**
     * The ordered pages the steps walk through. It is re-read from the model in onPageTreeChanged,
     * so every index into it is checked against its current size.
     */
    private List<Page> mCurrentPageSequence;
    /**
     * Index of the page shown; the page count stands for the review step.
     */
    private int mStep;
    /**
     * Both buttons are enabled and labelled only in updateButtons, which runs after every step
     * change and every data change.
     */
    private Button mPrevButton, mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_wizard);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        mPrevButton = findViewById(R.id.wizard_prev);
        mNextButton = findViewById(R.id.wizard_next);

        // Registering before the sequence is read means any later change to the page tree reaches
        // onPageTreeChanged and replaces this list.
        mWizardModel.registerListener(this);
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();

        // The pages' spinners list these lookups, and the save turns the chosen names into ids
        // through the filter maps.
        DataHolder.initCountries(this, null);
        DataHolder.initSpecialities(this, null);
        DataHolder.initSuperSpecialities(this, null);
        // One filter request is started per FilterType constant, so adding a constant to the enum
        // adds a request here.
        for (FilterType type : FilterType.values()) {
            new GetFilterByTypeServiceTask(type, this).execute();
        }
        // mStep is still 0 here, so the first page is shown. With an empty sequence, 0 equals the
        // size and the review list shows at once.
        showStep(mStep);
    }

    @Override
    public Page onGetPage(String key) {
        // Page fragments resolve their page through this key lookup, so each fragment's key has to
        // be one the model knows.
        return mWizardModel.findByKey(key);
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Any edit can change whether the current page is completed, and that decides whether Next
        // is enabled.
        updateButtons();
    }

    @Override
    public void onPageTreeChanged() {
        // The model's page list may now differ, so it is read again before the buttons are
        // recomputed against it.
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        updateButtons();
    }

    public void onPrevClick(View v) {
        if (mStep > 0) {
            showStep(mStep - 1);
        }
    }

    public void onNextClick(View v) {
        // At the review step Next acts as Save. On a page it advances only when that page reports
        // itself completed, the same test that enables the button.
        if (mStep == mCurrentPageSequence.size()) {
            saveProfile();
        } else if (mCurrentPageSequence.get(mStep).isCompleted()) {
            showStep(mStep + 1);
        }
    }

    private void showStep(int step) {
        mStep = step;
        // The review is the index one past the last page. For example, with 6 pages, steps 0 to 5
        // show fragments and step 6 shows the list.
        boolean review = step == mCurrentPageSequence.size();
        findViewById(R.id.wizard_page).setVisibility(review ? View.GONE : View.VISIBLE);
        ListView reviewList = findViewById(R.id.wizard_review);
        reviewList.setVisibility(review ? View.VISIBLE : View.GONE);
        if (review) {
            ArrayList<ReviewItem> items = new ArrayList<ReviewItem>();
            for (Page page : mCurrentPageSequence) {
                // Each page appends its items to the shared list, so the rows keep page order.
                page.getReviewItems(items);
            }
            List<String> rows = new ArrayList<String>();
            for (ReviewItem item : items) {
                // A null display value shows as nothing after the title, giving a row such as
                // "Fax: ".
                rows.add(item.getTitle() + ": " + (item.getDisplayValue() == null ? "" : item.getDisplayValue()));
            }
            reviewList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        } else {
            // replace removes whatever fragment the container held, so only the current page's
            // fragment is attached there.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.wizard_page, mCurrentPageSequence.get(step).createFragment())
                    .commit();
        }
        updateButtons();
    }

    private void updateButtons() {
        boolean review = mStep == mCurrentPageSequence.size();
        mPrevButton.setEnabled(mStep > 0);
        mNextButton.setText(review ? R.string.wizard_save : R.string.wizard_next);
        // On the review step the || short-circuits, so get(mStep) is never called with the
        // out-of-range index equal to the size.
        mNextButton.setEnabled(review || mCurrentPageSequence.get(mStep).isCompleted());
    }

    /**
     * Speciality, super speciality and country go as names; the service sends their ids. The
     * full save has no key for the e-mail address, so only the additional e-mail (as the forward
     * address) is sent.
     */
    private void saveProfile() {
        Bundle data = new Bundle();
        for (Page page : mCurrentPageSequence) {
            // The page bundles are merged in sequence order. A key set by two pages keeps the
            // later page's value.
            data.putAll(page.getData());
        }
        Map<String, String> map = new HashMap<String, String>();
        // getString returns null for an answer no page set, and that null is stored in the map as
        // the value.
        map.put(SaveProfileDetailsService.FULL_NAME, data.getString(BasicInfoPage.NAME_DATA_KEY));
        map.put(SaveProfileDetailsService.GENDER, data.getString(BasicInfoPage.GENDER_DATA_KEY));
        map.put(SaveProfileDetailsService.STATUS_MSG, data.getString(BasicInfoPage.STATUS_MESSAGE_DATA_KEY));
        map.put(SaveProfileDetailsService.DESCRIPTION_ABOUT_ME, data.getString(BasicInfoPage.ABOUT_ME_DATA_KEY));
        map.put(SaveProfileDetailsService.FORWARD_EMAIL, data.getString(Contact1InfoPage.ADDITIONAL_EMAIL_DATA_KEY));
        map.put(SaveProfileDetailsService.CELL_NUM, data.getString(Contact1InfoPage.CELL_PHONE_DATA_KEY));
        map.put(SaveProfileDetailsService.WORK_NUM, data.getString(Contact1InfoPage.WORK_PHONE_DATA_KEY));
        map.put(SaveProfileDetailsService.FAX_NUM, data.getString(Contact1InfoPage.FAX_DATA_KEY));
        map.put(SaveProfileDetailsService.STREET_ADDRESS_1, data.getString(Contact2InfoPage.ADDRESS1_DATA_KEY));
        map.put(SaveProfileDetailsService.STREET_ADDRESS_2, data.getString(Contact2InfoPage.ADDRESS2_DATA_KEY));
        map.put(SaveProfileDetailsService.CITY, data.getString(Contact2InfoPage.CITY_DATA_KEY));
        map.put(SaveProfileDetailsService.STATE, data.getString(Contact2InfoPage.STATE_DATA_KEY));
        map.put(SaveProfileDetailsService.POSTAL_CODE, data.getString(Contact2InfoPage.ZIP_DATA_KEY));
        map.put(SaveProfileDetailsService.COUNTRY, data.getString(Contact2InfoPage.COUNTRY_DATA_KEY));
        map.put(SaveProfileDetailsService.SPECIALTY, data.getString(ProfessionalInfoPage.SPECIALTY_DATA_KEY));
        map.put(SaveProfileDetailsService.SUPER_SPECIALTY, data.getString(ProfessionalInfoPage.SUPER_SPECIALTY_DATA_KEY));
        map.put(SaveProfileDetailsService.REG_NUM, data.getString(ProfessionalInfoPage.MED_REG_NUM_DATA_KEY));
        map.put(SaveProfileDetailsService.TITLE, data.getString(ProfessionalInfoPage.TITLE_DATA_KEY));
        map.put(SaveProfileDetailsService.LIC_NUM, data.getString(ProfessionalInfoPage.LIC_NUM_DATA_KEY));
        map.put(SaveProfileDetailsService.LIC_STATE, data.getString(ProfessionalInfoPage.LIC_STATE_DATA_KEY));
        map.put(SaveProfileDetailsService.HOSPITAL_AFFLN, data.getString(HospitalInfoPage.HOSP_AFFILIATION_DATA_KEY));
        map.put(SaveProfileDetailsService.DEPT, data.getString(HospitalInfoPage.DEPARTMENT_DATA_KEY));
        map.put(SaveProfileDetailsService.DEGREE, data.getString(EducationInfoPage.DEGREE_DATA_KEY));
        map.put(SaveProfileDetailsService.MED_SCHOOL, data.getString(EducationInfoPage.MEDICAL_SCHOOL_DATA_KEY));
        map.put(SaveProfileDetailsService.GRAD_YR, data.getString(EducationInfoPage.GRADUATION_YR_DATA_KEY));
        map.put(SaveProfileDetailsService.RESIDENCY_TRN, data.getString(EducationInfoPage.RESIDENCY_TRAINING_DATA_KEY));
        // My profile fetches the saved profile once the cached user is forgotten.
        DataHolder.setLoggedInUser(null);
        // The task receives the finished map and this activity as its context.
        new SaveProfileDetailsServiceTask(map, this).execute();
    }
}

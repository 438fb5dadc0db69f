/*
 * Describes the education page, holding degree, medical school, graduation year and residency
 * values read from mData. It creates its fragment from the page key and emits four review rows.
 * The page is complete only when the first two values are present.
 */
package com.ixnorel.r.service.callback;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnorel.r.fe.activity.fragment.EducationFragment;

import java.util.ArrayList;

public class EducationInfoPage  extends Page {
  public static final String DEFAULT_PAGE_TITLE = "Education";

  public static final String DEGREE_DATA_KEY = "degree";
  public static final String MEDICAL_SCHOOL_DATA_KEY = "med_school";
  public static final String GRADUATION_YR_DATA_KEY = "grad_year";
  public static final String RESIDENCY_TRAINING_DATA_KEY = "residency";

  public EducationInfoPage(ModelCallbacks mCallbacks, String mTitle) {
    super(mCallbacks, mTitle);
  }

  @Override public Fragment createFragment() {
    return EducationFragment.create(getKey());
  }

  /**
   * Four rows are added in a fixed order, each labelled and tied to this page's key.
   */
  @Override public void getReviewItems(ArrayList<ReviewItem> dest) {
    dest.add(new ReviewItem("Degree", mData.getString(DEGREE_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Medical School", mData.getString(MEDICAL_SCHOOL_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Graduation Year", mData.getString(GRADUATION_YR_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Residency", mData.getString(RESIDENCY_TRAINING_DATA_KEY), getKey(), -1));
  }

  /**
   * Degree and medical school are required and are checked in that order. A filled degree with an
   * empty school gives false, while graduation year and residency are optional.
   */
  @Override public boolean isCompleted() {
    boolean isRequiredCompleted = true;
    if (TextUtils.isEmpty(mData.getString(DEGREE_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(MEDICAL_SCHOOL_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    return isRequiredCompleted;
  }
}

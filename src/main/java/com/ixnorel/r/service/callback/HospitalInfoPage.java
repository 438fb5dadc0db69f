/*
 * Describes the hospital page, holding affiliation and department values read from mData. It
 * creates its fragment from the page key and produces two review rows.
 */
package com.ixnorel.r.service.callback;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnorel.r.fe.activity.fragment.HospitalFragment;

import java.util.ArrayList;

public class HospitalInfoPage extends Page {
  public static final String DEFAULT_PAGE_TITLE = "Hospital";

  public static final String HOSP_AFFILIATION_DATA_KEY = "hosp_affiliation";
  public static final String DEPARTMENT_DATA_KEY = "department";

  public HospitalInfoPage(ModelCallbacks mCallbacks, String mTitle) {
    super(mCallbacks, mTitle);
  }

  @Override public Fragment createFragment() {
    return HospitalFragment.create(getKey());
  }

  @Override public void getReviewItems(ArrayList<ReviewItem> dest) {
    dest.add(new ReviewItem("Hospital affiliation", mData.getString(HOSP_AFFILIATION_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Department", mData.getString(DEPARTMENT_DATA_KEY), getKey(), -1));
  }

  /**
   * Only the hospital affiliation decides completion. A page with an affiliation and an empty
   * department is complete, and one with no affiliation is not.
   */
  @Override public boolean isCompleted() {
    boolean isRequiredCompleted = true;
    if (TextUtils.isEmpty(mData.getString(HOSP_AFFILIATION_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    return isRequiredCompleted;
  }
}

/*
 * Describes the professional page, holding specialty, super specialty, registration number, title,
 * license number and license state values read from mData. It creates its fragment from the page
 * key and lists all six values as review rows. Five of the six values must be non-empty for the
 * page to count as complete.
 */
package com.ixnorel.r.service.callback;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnorel.r.fe.activity.fragment.ProfessionalFragment;

import java.util.ArrayList;

public class ProfessionalInfoPage extends Page {
  public static final String DEFAULT_PAGE_TITLE = "Professional";

  public static final String SPECIALTY_DATA_KEY = "specialty";
  public static final String SUPER_SPECIALTY_DATA_KEY = "super_specialty";
  public static final String MED_REG_NUM_DATA_KEY = "med_reg_num";
  public static final String TITLE_DATA_KEY = "title";
  public static final String LIC_NUM_DATA_KEY = "lic_num";
  public static final String LIC_STATE_DATA_KEY = "lic_state";

  public ProfessionalInfoPage(ModelCallbacks mCallbacks, String mTitle) {
    super(mCallbacks, mTitle);
  }

  @Override public Fragment createFragment() {
    return ProfessionalFragment.create(getKey());
  }

  /**
   * Adds six rows in a fixed order, one per key. Blank values still produce a row because nothing
   * is filtered.
   */
  @Override public void getReviewItems(ArrayList<ReviewItem> dest) {
    dest.add(new ReviewItem("Specialty", mData.getString(SPECIALTY_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Super Specialty", mData.getString(SUPER_SPECIALTY_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Medical Registration #", mData.getString(MED_REG_NUM_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Title", mData.getString(TITLE_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Licensure #", mData.getString(LIC_NUM_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Licensure State", mData.getString(LIC_STATE_DATA_KEY), getKey(), -1));
  }

  /**
   * Specialty, super specialty, registration number, license number and license state are required
   * and are tested in that order, while title is never checked. If everything is filled except
   * license state, the last branch sets false. If everything is filled except title, the result is
   * true.
   */
  @Override public boolean isCompleted() {
    boolean isRequiredCompleted = true;
    if (TextUtils.isEmpty(mData.getString(SPECIALTY_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(SUPER_SPECIALTY_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(MED_REG_NUM_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(LIC_NUM_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(LIC_STATE_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    return isRequiredCompleted;
  }
}

/*
 * Describes the first contact page, holding email, additional email, cell phone, work phone and
 * fax values read from mData. It creates its editing fragment from getKey(), lists review rows in
 * a fixed order, and treats two of the five values as required.
 */
package com.ixnorel.r.service.callback;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnorel.r.fe.activity.fragment.ContactInfo1Fragment;

import java.util.ArrayList;

public class Contact1InfoPage extends Page {
  public static final String DEFAULT_PAGE_TITLE = "Contact Info";

  public static final String EMAIL_DATA_KEY = "email";
  public static final String ADDITIONAL_EMAIL_DATA_KEY = "additional_email";
  public static final String CELL_PHONE_DATA_KEY = "cell_phone";
  public static final String WORK_PHONE_DATA_KEY = "work_phone";
  public static final String FAX_DATA_KEY = "fax";

  public Contact1InfoPage(ModelCallbacks mCallbacks, String mTitle) {
    super(mCallbacks, mTitle);
  }

  @Override public Fragment createFragment() {
    return ContactInfo1Fragment.create(getKey());
  }

  /**
   * Appends five rows, one per key, in the order shown. Values are passed on exactly as read, so
   * optional fields that were left blank still produce rows.
   */
  @Override public void getReviewItems(ArrayList<ReviewItem> dest) {
    dest.add(new ReviewItem("Your e-mail", mData.getString(EMAIL_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Additional e-mail", mData.getString(ADDITIONAL_EMAIL_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Mobile/Cell phone", mData.getString(CELL_PHONE_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Work phone", mData.getString(WORK_PHONE_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Fax", mData.getString(FAX_DATA_KEY), getKey(), -1));
  }

  /**
   * Email and cell phone are required. The else-if chain stops at the first empty one, so a filled
   * email with an empty cell phone gives false. Additional email, work phone and fax never affect
   * the result.
   */
  @Override public boolean isCompleted() {
    boolean isRequiredCompleted = true;
    if (TextUtils.isEmpty(mData.getString(EMAIL_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(CELL_PHONE_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    return isRequiredCompleted;
  }
}

/*
 * Describes the second contact page, holding two address lines, city, state, zip and country
 * values read from mData. It builds its editing fragment from the page key and turns all six
 * values into review rows. Completion depends only on city, state and country.
 */
package com.ixnorel.r.service.callback;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnorel.r.fe.activity.fragment.ContactInfo2Fragment;

import java.util.ArrayList;

public class Contact2InfoPage extends Page {
  public static final String DEFAULT_PAGE_TITLE = "Contact continued...";

  public static final String ADDRESS1_DATA_KEY = "address1";
  public static final String ADDRESS2_DATA_KEY = "address2";
  public static final String CITY_DATA_KEY = "city";
  public static final String STATE_DATA_KEY = "state";
  public static final String ZIP_DATA_KEY = "zip";
  public static final String COUNTRY_DATA_KEY = "country";

  public Contact2InfoPage(ModelCallbacks mCallbacks, String mTitle) {
    super(mCallbacks, mTitle);
  }

  @Override public Fragment createFragment() {
    return ContactInfo2Fragment.create(getKey());
  }

  /**
   * Adds six rows in the same order as the key constants above. Empty values are passed through
   * unchanged, so every row appears whether or not it was filled.
   */
  @Override public void getReviewItems(ArrayList<ReviewItem> dest) {
    dest.add(new ReviewItem("Address 1", mData.getString(ADDRESS1_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Address 2", mData.getString(ADDRESS2_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("City", mData.getString(CITY_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("State", mData.getString(STATE_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Zip/Postal Code", mData.getString(ZIP_DATA_KEY), getKey(), -1));
    dest.add(new ReviewItem("Country", mData.getString(COUNTRY_DATA_KEY), getKey(), -1));
  }

  /**
   * City, state and country are required and are tested in that order. The else-if chain returns
   * false at the first empty one, so an empty city means state and country are never read. The
   * address lines and zip never change the result.
   */
  @Override public boolean isCompleted() {
    boolean isRequiredCompleted = true;
    if (TextUtils.isEmpty(mData.getString(CITY_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(STATE_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    else if (TextUtils.isEmpty(mData.getString(COUNTRY_DATA_KEY))) {
      isRequiredCompleted = false;
    }
    return isRequiredCompleted;
  }
}

/*
 * Describes one wizard page that collects name, gender, status and about-me text. It supplies a
 * fragment built from the page key, four review rows, and a completion check. Every value is read
 * from the inherited mData under the key constants below.
 */
package com.ixnorel.r.service.callback;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnorel.r.fe.activity.fragment.BasicInfoFragment;

import java.util.ArrayList;

public class BasicInfoPage extends Page {
    public static final String DEFAULT_PAGE_TITLE = "Your info";  //Page title

    /**
     * getReviewItems and isCompleted both read mData through these constants, so changing a string
     * value changes which stored entry both of them see.
     */
    public static final String NAME_DATA_KEY = "name";
    public static final String GENDER_DATA_KEY = "gender";
    public static final String STATUS_MESSAGE_DATA_KEY = "status_msg";
    public static final String ABOUT_ME_DATA_KEY = "about_me";

    public BasicInfoPage(ModelCallbacks mCallbacks, String mTitle) {
        super(mCallbacks, mTitle);
    }

    @Override
    public Fragment createFragment() {
        return BasicInfoFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Your full name", mData.getString(NAME_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Your gender", mData.getString(GENDER_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("Your status", mData.getString(STATUS_MESSAGE_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem("About me", mData.getString(ABOUT_ME_DATA_KEY), getKey(), -1));
    }

    /**
     * Only the name counts toward completion. A null or zero-length name gives false, while
     * gender, status and about-me may stay empty.
     */
    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(NAME_DATA_KEY));
    }
}

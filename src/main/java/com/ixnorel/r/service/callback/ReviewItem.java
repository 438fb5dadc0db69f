/*
 * Immutable holder that the review list reads through its two getters; nothing can change the
 * values after construction because there are no setters.
 */
package com.ixnorel.r.service.callback;

/**
 * One row of the wizard's review list: a title and the value entered. The page key and weight
 * that the pages pass are not needed to show it.
 */
public class ReviewItem {

    private String mTitle;
    private String mDisplayValue;

    /**
     * Title and value are stored exactly as passed, so a null here comes back unchanged from the
     * getters.
     */
    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        mTitle = title;
        mDisplayValue = displayValue;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getTitle() {
        return mTitle;
    }
}

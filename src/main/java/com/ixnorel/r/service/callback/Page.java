/*
 * Base wizard page. Its answers live in a Bundle that the fragments write directly, and
 * notifyDataChanged reports changes to the model's ModelCallbacks. As a leaf of the page tree, it
 * matches findByKey only on its own title and adds only itself when the sequence is flattened.
 */
package com.ixnorel.r.service.callback;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One wizard page. Its answers live in a Bundle; the key is the page title.
 */
public abstract class Page implements PageTreeNode {

    protected ModelCallbacks mCallbacks;
    protected String mTitle;
    protected Bundle mData = new Bundle();
    protected boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getKey() {
        // Because the key is the title, findByKey cannot tell apart two pages with the same title;
        // the first one in the list is returned.
        return mTitle;
    }

    @Override
    public Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public boolean isCompleted() {
        return true;
    }

    public void notifyDataChanged() {
        if (mCallbacks != null) {
            mCallbacks.onPageDataChanged(this);
        }
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }
}

/*
 * Acts as the ModelCallbacks that every page reports to, and passes each notification on to the
 * registered listeners in order. The subclass supplies the page tree from onNewRootPageList during
 * construction, and findByKey and getCurrentPageSequence search and flatten that tree.
 */
package com.ixnorel.r.service.callback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wizard's root page list and passes page changes on to its listeners.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

    protected Context mContext;

    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
    private PageList mRootPageList;

    public AbstractWizardModel(Context context) {
        mContext = context;
        // This runs inside the constructor, so the subclass's own fields are not yet initialised
        // when onNewRootPageList is called; only mContext is set.
        mRootPageList = onNewRootPageList();
    }

    protected abstract PageList onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> flattened = new ArrayList<Page>();
        mRootPageList.flattenCurrentPageSequence(flattened);
        return flattened;
    }
}

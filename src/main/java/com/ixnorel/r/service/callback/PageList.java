/*
 * Root of the wizard's page tree: findByKey returns the first page, in list order, whose key
 * matches, or null if none does, and flattening appends each page's own sequence in order.
 */
package com.ixnorel.r.service.callback;

import java.util.ArrayList;

/**
 * The wizard's ordered list of pages.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

    private static final long serialVersionUID = 1L;

    public PageList(Page... pages) {
        for (Page page : pages) {
            add(page);
        }
    }

    @Override
    public Page findByKey(String key) {
        for (Page childPage : this) {
            Page found = childPage.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page childPage : this) {
            childPage.flattenCurrentPageSequence(dest);
        }
    }
}

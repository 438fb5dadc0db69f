/*
 * Finds a page by key and copies the current page sequence into a list.
 */
package com.ixnorel.r.service.callback;

import java.util.ArrayList;

public interface PageTreeNode {
  Page findByKey(String key);
  void flattenCurrentPageSequence(ArrayList<Page> dest);
}

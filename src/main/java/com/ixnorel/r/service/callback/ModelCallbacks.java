/*
 * Receives notices when one page's data changes or when the set of pages changes.
 */
package com.ixnorel.r.service.callback;

public interface ModelCallbacks {
  void onPageDataChanged(Page page);
  void onPageTreeChanged();
}

/*
 * Returns the Page for a key, such as the key a page fragment was created with.
 */
package com.ixnorel.r.service.callback;

public interface PageFragmentCallbacks {
  Page onGetPage(String key);
}

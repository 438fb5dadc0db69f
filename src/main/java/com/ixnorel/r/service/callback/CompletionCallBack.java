/*
 * A single no-argument notice that some task has finished.
 */
package com.ixnorel.r.service.callback;

public interface CompletionCallBack {
  void onTaskCompleted();
}

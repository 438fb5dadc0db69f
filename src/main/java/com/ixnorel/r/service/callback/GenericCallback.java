/*
 * Reports a typed result as completed, cancelled, or failed with a GPRException.
 */
package com.ixnorel.r.service.callback;

public interface GenericCallback<T> {
  void onComplete(T t);
  void onCancel();
  void onError(T t, GPRException error);
}

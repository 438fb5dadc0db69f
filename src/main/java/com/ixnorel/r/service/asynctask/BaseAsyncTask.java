/*
 * Delivers a task's result to an optional GenericCallback once the background work is done, on the
 * UI thread; an override of onPostExecute must call super, or the callback is skipped.
 */
package com.ixnorel.r.service.asynctask;

import android.os.AsyncTask;

import com.ixnorel.r.service.callback.GenericCallback;

/**
 * AsyncTask whose result goes to an optional GenericCallback on the UI thread.
 */
public abstract class BaseAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

	protected GenericCallback<R> callback;

	public void setCallback(GenericCallback<R> callback) {
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(R result) {
		if (callback != null) {
			callback.onComplete(result);
		}
	}
}

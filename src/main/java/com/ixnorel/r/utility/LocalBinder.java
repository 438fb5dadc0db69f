/*
 * Wraps one service object so that a client binding in the same process can get that object back
 * directly.
 */
package com.ixnorel.r.utility;

import android.os.Binder;

/**
 * Binder handing a bound, in-process service back to its clients.
 */
public class LocalBinder<T> extends Binder {

    private final T mService;

    public LocalBinder(T service) {
        mService = service;
    }

    public T getService() {
        return mService;
    }
}

/*
 * Starts loader 0 with the details activity as its callbacks; posted from onCreate, it runs after
 * onCreate returns, and initLoader reuses an existing loader with that id.
 */
package com.elvalio.itelmobiledialer.calllog;

import androidx.loader.app.LoaderManager;

final class LoaderStartRunnable implements Runnable {
    final CallLogDetailsActivity activity;

    @Override
    public final void run() {
        CallLogDetailsActivity callLogDetailsActivity = this.activity;
        LoaderManager loaderManager = LoaderManager.getInstance(callLogDetailsActivity);
        loaderManager.initLoader(0, null, callLogDetailsActivity);
    }

    LoaderStartRunnable(CallLogDetailsActivity callLogDetailsActivity) {
        this.activity = callLogDetailsActivity;
    }
}

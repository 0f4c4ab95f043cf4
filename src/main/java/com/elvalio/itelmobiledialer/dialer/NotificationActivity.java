/*
 * Activity that serves as the callback target for a cursor loader over call-log data.
 * onCreateLoader builds a NotificationLoader bound to this activity. onDestroy tears down loader
 * id 0 before the activity itself is destroyed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class NotificationActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy() so loader teardown happens while the activity is still
        // alive.
        LoaderManager.getInstance(this).destroyLoader(0);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        throw new NullPointerException();
    }

    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
    }

    /**
     * Returns a new NotificationLoader on every call, whatever id or args are passed.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        NotificationLoader loader = new NotificationLoader(this);
        return loader;
    }


    public void onLoaderReset(Loader<Cursor> loader) {
        throw new NullPointerException();
    }
}

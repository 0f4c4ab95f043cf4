/*
 * Call-log loader whose background load always returns null, so each completed load delivers no
 * cursor.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import contacts.loader.CallLogLoader;

final class NotificationLoader extends CallLogLoader {
    NotificationLoader(final Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Cursor loadInBackground() {
        return null;
    }
}

package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

/**
 * Reads the number of a phone row picked through ContactPicker.
 */
public final class ContactUtil {
    private static ContactUtil instance;

    public static ContactUtil getInstance() {
        if (instance == null) {
            instance = new ContactUtil();
        }
        return instance;
    }

    /**
     * Null when the row is gone or has no number.
     */
    public String getPhoneNumber(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{Contacts.Phones.NUMBER}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String number = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return number;
    }
}

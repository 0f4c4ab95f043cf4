/*
 * Implements ContactPicker for the legacy phones provider; both pickContact overloads send the
 * same PICK intent with the caller's request code, so the result arrives in that activity's or
 * fragment's onActivityResult.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Contact picker that queries the legacy Contacts.Phones provider; the result intent's data URI is
 * what getPhoneNumbers reads.
 */
public class ContactWrapperImpl_16 extends ContactPicker {
    @Override // com.elvalio.itelmobiledialer.util.ContactPicker
    public final void pickContact(Activity activity, int i) {
        activity.startActivityForResult(new Intent("android.intent.action.PICK", Contacts.Phones.CONTENT_URI), i);
    }

    @Override // com.elvalio.itelmobiledialer.util.ContactPicker
    public final void pickContact(Fragment fragment, int i) {
        fragment.startActivityForResult(new Intent("android.intent.action.PICK", Contacts.Phones.CONTENT_URI), i);
    }

    @Override // com.elvalio.itelmobiledialer.util.ContactPicker
    public final String getContactName(Context context, Uri uri) {
        // No name lookup is done here; callers always get an empty string.
        return "";
    }

    @Override // com.elvalio.itelmobiledialer.util.ContactPicker
    public final ArrayList getPhoneNumbers(Context context, Uri uri) {
        ArrayList arrayList = new ArrayList();
        String[] strArr = {"number"};
        Cursor query = context.getContentResolver().query(uri, strArr, null, null, null);
        query.moveToFirst();
        // The list always has two entries: an empty string at index 0 and the number from the
        // first row at index 1.
        arrayList.add("");
        arrayList.add(query.getString(query.getColumnIndex(strArr[0])));
        query.close();
        return arrayList;
    }
}

package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Starts the system contact picker and reads the picked contact; getInstance gives the one
 * implementation.
 */
public abstract class ContactPicker {
    private static ContactPicker instance;

    public static ContactPicker getInstance() {
        if (instance == null) {
            instance = new ContactWrapperImpl_16();
        }
        return instance;
    }

    public abstract void pickContact(Activity activity, int requestCode);

    public abstract void pickContact(Fragment fragment, int requestCode);

    public abstract String getContactName(Context context, Uri uri);

    public abstract ArrayList getPhoneNumbers(Context context, Uri uri);
}

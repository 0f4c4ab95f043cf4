package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

import app.dialer.db.ContactEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Looks up names, photos, numbers and e-mail addresses in the device contacts. A value that is not
 * found comes back as null.
 */
public final class ContactNameResolver {

    /**
     * One contacts data row, as RootActivity reads it from a VIEW intent.
     */
    public static final class ContactInfo {
        public String mimeType;
        public String number;
        public String displayName;
        public String summary;
        public String details;
    }

    private static String queryFirst(Context context, Uri uri, String column, String selection, String... args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private static String lookup(Context context, String number, String column) {
        return queryFirst(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column, null);
    }

    private static Uri toUri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    public static String getContactName(Context context, String number) {
        return lookup(context, number, PhoneLookup.DISPLAY_NAME);
    }

    public static Bitmap getContactPhoto(Context context, String number) {
        String id = lookup(context, number, PhoneLookup._ID);
        return id == null ? null : loadContactPhoto(context, Long.parseLong(id));
    }

    public static Bitmap loadContactPhoto(Context context, long contactId) {
        try (InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Uri getContactPhotoUri(Context context, String number) {
        return toUri(lookup(context, number, PhoneLookup.PHOTO_URI));
    }

    public static Uri getPhotoUri(Context context, long contactId) {
        return toUri(queryFirst(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.PHOTO_URI, null));
    }

    public static Uri getOwnerPhotoUri(Context context) {
        return toUri(queryFirst(context, Profile.CONTENT_URI, Profile.PHOTO_URI, null));
    }

    public static boolean isFavourite(Context context, String contactId) {
        return "1".equals(queryFirst(context, Contacts.CONTENT_URI, Contacts.STARRED, Contacts._ID + "=?", contactId));
    }

    public static String getEmailAddress(Context context, long contactId) {
        return queryFirst(context, Email.CONTENT_URI, Email.ADDRESS, Email.CONTACT_ID + "=?", String.valueOf(contactId));
    }

    /**
     * One entry per number of the contact: name holds the number, lookupKey its type label.
     */
    public static ArrayList<ContactEntry> getPhoneEntries(Context context, String contactId) {
        ArrayList<ContactEntry> entries = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (cursor == null) {
            return entries;
        }
        while (cursor.moveToNext()) {
            ContactEntry entry = new ContactEntry();
            entry.name = cursor.getString(0);
            entry.lookupKey = Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2)).toString();
            entries.add(entry);
        }
        cursor.close();
        return entries;
    }
}

/*
 * Runnable that shows the contact photo for one phone number in a call-log row's image view. It
 * asks ContactNameResolver for the photo only the first time a number is seen and reuses the
 * adapter's photoCache after that. The result passes through the adapter's shared defaultPhoto
 * field before it is read back and applied, with a placeholder drawable when no photo exists.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

import java.util.HashMap;

final class ContactPhotoTask implements Runnable {
    final CallLogDetailsActivity.CallLogAdapter photoLoader;
    final String phoneNumber;
    final CallLogDetailsActivity.ViewHolder viewHolder;

    ContactPhotoTask(CallLogDetailsActivity.CallLogAdapter adapter, String number, CallLogDetailsActivity.ViewHolder holder) {
        this.photoLoader = adapter;
        this.phoneNumber = number;
        this.viewHolder = holder;
    }

    @Override
    public final void run() {
        CallLogDetailsActivity.CallLogAdapter callLogAdapter = this.photoLoader;
        HashMap photoCache = callLogAdapter.photoCache;
        // containsKey rather than a null check from get, so a number whose lookup returned null is
        // cached as null and never looked up again.
        if (!photoCache.containsKey(phoneNumber)) {
            callLogAdapter.defaultPhoto = ContactNameResolver.getContactPhoto(callLogAdapter.activity, phoneNumber);
            callLogAdapter.photoCache.put(phoneNumber, callLogAdapter.defaultPhoto);
        } else {
            callLogAdapter.defaultPhoto = (Bitmap) callLogAdapter.photoCache.get(phoneNumber);
        }

        Bitmap photo = callLogAdapter.defaultPhoto;
        // A null photo (none found, or a cached null) falls back to the no-image drawable.
        if (photo == null) {
            viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
            return;
        }

        viewHolder.contactImage.setImageBitmap(photo);
    }
}

/*
 * Runnable that sets a history row's contact image for one phone number, memoizing photo lookups
 * in the adapter's contactPhotos map so later rows for the same number reuse the first result.
 */
package com.elvalio.itelmobiledialer.sms;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity.HistoryAdapter;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity.ViewHolder;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

final class ContactPhotoUpdater implements Runnable {
    final HistoryAdapter holder;
    final String number;
    final ViewHolder viewHolder;

    ContactPhotoUpdater(HistoryAdapter holder, String number, ViewHolder viewHolder) {
        this.holder = holder;
        this.number = number;
        this.viewHolder = viewHolder;
    }

    public final void run() {
        Bitmap contactPhoto;
        // Only a number absent as a key triggers a lookup through ContactNameResolver.
        if (!this.holder.contactPhotos.containsKey(this.number)) {
            contactPhoto = ContactNameResolver.getContactPhoto(this.holder.activity, this.number);
            this.holder.contactPhotos.put(this.number, contactPhoto);
        } else {
            contactPhoto = (Bitmap) this.holder.contactPhotos.get(this.number);
        }

        // A null photo, whether just looked up or cached, shows the phonebook placeholder drawable
        // instead.
        if (contactPhoto == null) {
            this.viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            this.viewHolder.contactImage.setImageBitmap(contactPhoto);
        }

    }
}

/*
 * Sets a row's contact image for one phone number. It takes the photo from the adapter's
 * per-number cache, or resolves it once through the fragment's activity and caches it.
 */
package app.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

final class PhotoLookupTask implements Runnable {
    final CallLogFragment2.CallLogAdapter adapter;
    final String number;
    final CallLogFragment2.ViewHolder holder;

    PhotoLookupTask(CallLogFragment2.CallLogAdapter adapter,  String number,  CallLogFragment2.ViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
        
    }

    public final void run() {
        Bitmap photo=null;
        CallLogFragment2.CallLogAdapter adapter = this.adapter;
        String number = this.number;
        CallLogFragment2.ViewHolder holder = this.holder;

        // Misses are cached as null, so containsKey keeps a number without a photo from being
        // resolved again.
        if(adapter.photoCache.containsKey(number) == false) {
            photo = ContactNameResolver.getContactPhoto(adapter.fragment.getActivity(), number);
            adapter.photoCache.put(number, photo);
        }
        else {
            photo = (Bitmap)adapter.photoCache.get(number);
        }
        
        // A null photo, fresh or cached, shows the placeholder image, which also replaces any
        // picture left from the row's previous binding.
        if(photo == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        else {
            holder.contactImage.setImageBitmap(photo);
        }
    }
}

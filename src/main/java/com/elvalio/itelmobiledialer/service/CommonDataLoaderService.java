/*
 * Keeps the static maps in ContactLookup filled from the device's phone contacts, so a number
 * resolves to a photo URI, lookup key and name. onCreate registers a ContentObserver on the
 * contacts provider and posts a first load to the main thread. Each change notification, and each
 * start intent carrying the RELOAD_CONTACT_DATA extra, triggers another full load. A load clears
 * the three maps, indexes every phone row under several forms of its number, then posts a
 * ContactsLoadedTask 100 ms later.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.util.DurationFormatter;

import contacts.ContactLookup;
import loader.ContactsLoadedTask;

public class CommonDataLoaderService extends Service {

	Handler mainHandler;

	/**
	 * Built with a null Handler, so onChange runs on the thread that delivers the notification
	 * rather than through mainHandler.
	 */
	private final ContentObserver contactObserver = new ContentObserver(null) {
		// Returning true lets notifications that name this observer as their source reach onChange
		// too.
		public boolean deliverSelfNotifications() {
			return true;
		}

		public void onChange(boolean selfChange) {
			try {
				super.onChange(selfChange);
				reloadAfterChange(CommonDataLoaderService.this);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	};

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		mainHandler = new Handler(getMainLooper());
		// notifyForDescendants is true, so changes under any URI below Contacts.CONTENT_URI also
		// trigger a reload.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
				contactObserver);
		try {
			// Posted rather than called inline so onCreate returns first; the query itself still
			// runs on the main thread.
			mainHandler.post(new Runnable() { public void run() { loadContactNumbers(); } });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// Only the presence of the key matters, not its value; a null intent, as on a sticky
		// restart, skips the reload.
		if ((intent != null) && (intent.getExtras() != null)
				&& (intent.getExtras().containsKey("RELOAD_CONTACT_DATA"))) {
			mainHandler.post(new Runnable() { public void run() { reloadAfterSync(CommonDataLoaderService.this); } });
		}
		// START_STICKY has the system recreate the service after it is killed, calling
		// onStartCommand with a null intent.
		return START_STICKY;
	}

	private void loadContactNumbers() {

		try {
			// All three maps are emptied before the query, so a lookup made while the load runs
			// can miss numbers that were indexed before.
			ContactLookup.contactPhotoUrisMap.clear();
			ContactLookup.contactKeysMap.clear();
			ContactLookup.contactNamesMap.clear();

			String[] projectionPhone = { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.STARRED,
					ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_URI };
			Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			// Restricts the query to phone rows of contacts flagged as having a phone number.
			String selectPhone = "has_phone_number=1";
			Cursor phonecursor = getContentResolver().query(phoneUri, projectionPhone, selectPhone,
					null, null);

			// A null cursor or an empty result skips the loop, but the ContactsLoadedTask below is
			// still posted.
			if (phonecursor != null && phonecursor.moveToFirst()) {

				do {
					String number = phonecursor.getString(phonecursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String name = phonecursor
							.getString(phonecursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					String contactKey = phonecursor
							.getString(phonecursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));

					String photo_uri = phonecursor
							.getString(phonecursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

					// Inside a do-while, continue jumps to the moveToNext() test, so a row without
					// a number is skipped and the loop still advances.
					if (number == null || number.isEmpty()) {
						continue;
					}

					// Each number is stored under four keys, so differently written lookups hit:
					// "+44 (20) 1234" is stored as given, as "44201234", as "+44201234" and as
					// "0044201234".
					ContactLookup.contactPhotoUrisMap.put(number, photo_uri);

					ContactLookup.contactKeysMap.put(number, contactKey);

					ContactLookup.contactNamesMap.put(number, name);

					ContactLookup.contactPhotoUrisMap
							.put(number.replaceAll("\\D", ""), photo_uri);

					ContactLookup.contactKeysMap.put(number.replaceAll("\\D", ""), contactKey);

					ContactLookup.contactNamesMap.put(number.replaceAll("\\D", ""), name);

					ContactLookup.contactPhotoUrisMap.put("+" + number.replaceAll("\\D", ""),
							photo_uri);

					ContactLookup.contactKeysMap.put("+" + number.replaceAll("\\D", ""),
							contactKey);

					ContactLookup.contactNamesMap.put("+" + number.replaceAll("\\D", ""), name);

					ContactLookup.contactPhotoUrisMap.put("00" + number.replaceAll("\\D", ""),
							photo_uri);

					ContactLookup.contactKeysMap.put("00" + number.replaceAll("\\D", ""),
							contactKey);

					ContactLookup.contactNamesMap.put("00" + number.replaceAll("\\D", ""), name);

					// Also index the number in its formatted form
					try {

						// The digits of DurationFormatter.formatNumber's result are a fifth key;
						// the inner catch confines a failure here to that extra key, and the row's
						// other keys stay stored.
						String callNumber = DurationFormatter.formatNumber(number);
						if (callNumber != null && !callNumber.isEmpty()) {
							ContactLookup.contactPhotoUrisMap.put(
									callNumber.replaceAll("\\D", ""), photo_uri);

							ContactLookup.contactKeysMap.put(callNumber.replaceAll("\\D", ""),
									contactKey);

							ContactLookup.contactNamesMap.put(callNumber.replaceAll("\\D", ""),
									name);
						}

					} catch (Exception ep) {
						ep.printStackTrace();
					}

				} while (phonecursor.moveToNext());

			}

			// Reached after every completed loop; only an exception thrown before this point,
			// caught below, keeps the task from being posted.
			mainHandler.postDelayed(new ContactsLoadedTask(this), 100);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static final int NO_FLAGS = 0;

	/**
	 * Runs the same full reload as reloadAfterSync; the observer calls this one, the start command
	 * the other.
	 */
	public static void reloadAfterChange(CommonDataLoaderService globals) {
		globals.loadContactNumbers();

	}

	public static void reloadAfterSync(CommonDataLoaderService globals) {
		globals.loadContactNumbers();
	}
}

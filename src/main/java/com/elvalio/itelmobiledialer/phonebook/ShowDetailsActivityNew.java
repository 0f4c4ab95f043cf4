/*
 * Shows one contact's details (name, photo, favourite star and phone numbers) and turns taps into
 * call, SMS or IMS requests for the dialer screen. onCreate reads the name and id from the
 * launching intent, wires the buttons, loads the photo and star state, and fills the list through
 * NumberAdapter. Every action goes out through sendDialerIntent as an app-local broadcast. List
 * rows overwrite the shared number field while binding and on row taps, and onClick sends whatever
 * digits it last held. The dial-pad receiver registered in onCreate is unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.ContactEntry;
import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class ShowDetailsActivityNew extends Activity implements
		View.OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the same instance has to serve both
	 * calls.
	 */
	private BroadcastReceiver extrasReceiver = new ExtrasReceiver();
	private ListView phoneList;

	private TextView displayNameView;
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private String contactName = null;
	/**
	 * Read from the launching intent's "_id" extra; it is -1 when the extra is absent, and that
	 * value then reaches every lookup as the string "-1".
	 */
	private Long contactId = null;
	/**
	 * Digits from the last row bound or the last row tapped; it starts empty, so onClick before
	 * any row is bound sends an empty string.
	 */
	private String number = "";
	private LinearLayout optionsLayout = null;
	ParallaxScrollView scrollView;
	private ImageView contactImage;

	// Hands the action and the number over to the dialer screen
	private void sendDialerIntent(String whatToDo, String number) {

		// The extra key is the action word itself, e.g. putExtra("startcall", "8801712"), so one
		// entry carries both what to do and the number. LocalBroadcastManager keeps the broadcast
		// inside this app's process.
		Intent dialIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(
				whatToDo, number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(dialIntent);
	}

	@SuppressLint("NewApi")
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.phonebook_show_details);

		findViewById(R.id.ImageViewBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onBackPressed();
					}
				});
		try {
			contactName = getIntent().getStringExtra("name");
			// getLongExtra returns the given default when the key is missing, so a missing id
			// becomes -1 rather than landing in the catch.
			contactId = getIntent().getLongExtra("_id", -1);
		} catch (Exception e) {
			Log.d("ShowDetailsActivityNew", e.toString());
		}

		Handler h = new Handler(getMainLooper());

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

		ImageButton call_button = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		call_button.setOnClickListener(this);

		ImageButton sms_button = (ImageButton) optionsLayout
				.findViewById(R.id.sms_button);
		sms_button.setOnClickListener(this);

		ImageButton ims_button = (ImageButton) optionsLayout
				.findViewById(R.id.ims_button);
		ims_button.setOnClickListener(this);

		// The options panel starts hidden, and onClick hides it again after each press.
		optionsLayout.setVisibility(View.GONE);

		// Paired with the unregisterReceiver call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(extrasReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		displayNameView = (TextView) findViewById(R.id.display_name);
		phoneList = (ListView) findViewById(R.id.phoneno);

		favButton = (ImageButton) findViewById(R.id.fav);
		editButton = (ImageButton) findViewById(R.id.edit);

		favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				String msg = "";
				// Reads the current star state first and writes its opposite, so one button both
				// adds and removes the favourite.
				if (!ContactNameResolver.isFavourite(
						ShowDetailsActivityNew.this, contactId + "")) {
					// One update on the Contacts table, limited to the row whose _ID equals
					// contactId, setting STARRED to "1"; the else branch writes "0".
					ops.add(ContentProviderOperation
							.newUpdate(ContactsContract.Contacts.CONTENT_URI)
							.withSelection(BaseColumns._ID + "=?",
									new String[] { String.valueOf(contactId) })
							.withValue(ContactsContract.Contacts.STARRED, "1")
							.build());
					msg = "Adding";
				} else {

					ops.add(ContentProviderOperation
							.newUpdate(ContactsContract.Contacts.CONTENT_URI)
							.withSelection(BaseColumns._ID + "=?",
									new String[] { String.valueOf(contactId) })
							.withValue(ContactsContract.Contacts.STARRED, "0")
							.build());
					msg = "Removing";
				}

				Log.d("Favourite", msg);

				try {
					// A failed batch is only printed; updateFavouriteIcon still runs and reads the
					// stored state again, so the star matches what the provider holds.
					getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, ops);
					Log.d("Status", "Successfull");

				} catch (Exception e) {
					e.printStackTrace();
				}

				updateFavouriteIcon();

			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent edit_intent = new Intent(Intent.ACTION_EDIT);
				// Appends the id to the contacts content URI, e.g. id 42 gives .../contacts/42,
				// and hands it to whatever activity handles ACTION_EDIT.
				edit_intent.setData(ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactId));
				startActivity(edit_intent);

			}
		});

		contactImage = (ImageView) findViewById(R.id.contact_image);
		scrollView = (ParallaxScrollView) findViewById(R.id.scrollView);

		// load the photo
		Bitmap bitmap = ContactNameResolver.loadContactPhoto(this, contactId);
		// When no photo comes back, the image view keeps whatever the layout gave it.
		if (bitmap != null) {
			contactImage.setImageBitmap(bitmap);
		}

		if (scrollView == null) {
			scrollView = (ParallaxScrollView) findViewById(R.id.scrollView);
		}
		scrollView.setImage(contactImage);

		// Needs favButton, which is assigned above, before it runs.
		updateFavouriteIcon();
		// The id is passed as text, so the -1 default becomes "-1".
		ArrayList<ContactEntry> numbers = ContactNameResolver.getPhoneEntries(
				ShowDetailsActivityNew.this, contactId + "");

		displayNameView.setText(contactName);
		phoneList.setAdapter(new NumberAdapter(ShowDetailsActivityNew.this,
				numbers));

	}

	/**
	 * Looks the star state up fresh on each call rather than caching it; any failure is logged and
	 * treated as not favourite, which shows the empty star.
	 */
	private void updateFavouriteIcon() {
		boolean isFav = false;
		try {
			isFav = ContactNameResolver.isFavourite(this, contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage()
							+ ")");
		}

		if (isFav) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	/**
	 * Stored on each row view through setTag so a recycled row skips the findViewById lookups;
	 * number holds the raw text the row currently shows.
	 */
	static final class ViewHolder {
		TextView numberText;
		TextView typeText;
		ImageView callFreeIcon;
		ImageButton smsButton;
		ImageButton imsButton;
		View dividerOne;
		View dividerTwo;
		String number;
	}

	private final class NumberAdapter extends ArrayAdapter<ContactEntry> {

		public NumberAdapter(Context context, ArrayList<ContactEntry> numbers) {
			super(context, R.layout.phonebook_number_row, numbers);
		}

		@Override
		public final View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// A null view means there is no row to recycle, so one is inflated and its holder
			// built once; otherwise the holder kept in the tag is reused.
			if (view == null) {
				view = LayoutInflater.from(ShowDetailsActivityNew.this).inflate(
						R.layout.phonebook_number_row, parent, false);
				holder = new ViewHolder();
				holder.numberText = (TextView) view.findViewById(R.id.number);
				holder.typeText = (TextView) view.findViewById(R.id.type);
				holder.callFreeIcon = (ImageView) view
						.findViewById(R.id.callfree);
				holder.smsButton = (ImageButton) view
						.findViewById(R.id.sms_button);
				holder.imsButton = (ImageButton) view
						.findViewById(R.id.ims_button);
				holder.dividerOne = (View) view.findViewById(R.id.divider_one);
				holder.dividerTwo = (View) view.findViewById(R.id.divider_two);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The entry's name field is what the row shows and dials as its number, and lookupKey
			// fills the type label.
			holder.number = getItem(position).name;
			holder.numberText.setText(getItem(position).name);
			holder.typeText.setText(getItem(position).lookupKey);

			int state = getItem(position).presenceState;

			// Only digits are passed to isInaani; when registered and matched, the row gets the
			// inaani badge and its IMS button is made visible, otherwise it shows the paid-call
			// icon.
			if (SIPProvider.registered
					&& CallLogDatabase.getInstance(ShowDetailsActivityNew.this)
							.isInaani(holder.number.replaceAll("\\D", ""))) {
				holder.callFreeIcon
						.setImageResource(R.drawable.ic_phonebook_inaani);
				holder.imsButton.setVisibility(View.VISIBLE);
				holder.dividerTwo.setVisibility(View.VISIBLE);
			} else {
				holder.callFreeIcon.setImageResource(R.drawable.ic_paid_call);
			}
			// The SMS button and its divider are made visible here when registered and the
			// provider config enables SMS.
			if (SIPProvider.registered && SIPProvider.getConfig().SMS) {
				holder.smsButton.setVisibility(View.VISIBLE);
				holder.dividerOne.setVisibility(View.VISIBLE);
			}

			// This writes the activity-wide number field, so it ends up holding the value from the
			// last row bound. The IMS and SMS listeners both use this row's own number.
			number = holder.number.replaceAll("\\D", "");
			// Copied into a final local so this row's IMS and SMS listeners keep this row's digits
			// after later rows overwrite the field.
			final String rowNumber = number;

			holder.imsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ViewHolder holder = (ViewHolder) view.getTag();
					// IMS sends the digits after toCallNumber converts them; the SMS listener
					// below sends the bare digits unchanged.
					sendDialerIntent(
							"startims",
							CallLogDatabase.getInstance(
									ShowDetailsActivityNew.this).toCallNumber(
									rowNumber));
				}
			});

			holder.smsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ViewHolder holder = (ViewHolder) view.getTag();
					sendDialerIntent(
							"startsms",
							rowNumber);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The holder is read from the tapped row at click time, so a recycled row
					// dials what it currently shows; the digits also overwrite the shared number
					// field that onClick uses.
					ViewHolder holder = (ViewHolder) view.getTag();
					number = holder.number.replaceAll("\\D", "");
					sendDialerIntent(
							"startcall",
							CallLogDatabase.getInstance(
									ShowDetailsActivityNew.this).toCallNumber(
									number));
				}
			});

			return view;
		}
	}

	// Receives dial pad broadcasts; the extras are only read
	final class ExtrasReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			final Bundle extras = intent.getExtras();
		}
	}

	public void onCall(View v) {

	}

	public void onChat(View v) {

	}

	public void onSMS(View v) {

	}

	/**
	 * Removes the receiver registered in onCreate before the activity is torn down.
	 */
	@Override
	public final void onDestroy() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(extrasReceiver);
		super.onDestroy();
	}

	@Override
	public final void onResume() {

		super.onResume();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View view) {
		// Strips every non-digit, e.g. "+88 017-12" becomes "8801712"; an empty field stays empty.
		number = number.replaceAll("\\D", "");
		String whatToDo = "";

		// The three panel buttons share this listener and differ only in the action word sent; any
		// other view falls through to hiding the panel.
		switch (view.getId()) {

		case R.id.call_button:
			whatToDo = "startcall";

			sendDialerIntent(whatToDo, number);

			Log.d("Call", number);
			break;

		case R.id.ims_button:
			whatToDo = "startims";

			sendDialerIntent(whatToDo, number);

			Log.d("Call", number);
			break;

		case R.id.sms_button:
			whatToDo = "startsms";

			sendDialerIntent(whatToDo, number);

			Log.d("Call", number);
			break;

		default:
			break;
		}

		optionsLayout.setVisibility(View.GONE);

	}
}

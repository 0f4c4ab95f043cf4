/*
 * Fragment form of the contact details screen: shows a contact's name, photo, favourite star and
 * phone numbers, and turns taps into call, SMS or IMS broadcasts for the dialer through
 * sendDialerIntent. The contact comes from the fragment arguments, from the "dataKey" bundle that
 * onSaveInstanceState stores for recreation, or later from showDetails, which refills an already
 * created view. When neither the arguments nor the saved state supply one, onCreateView wires the
 * buttons but leaves name, list, photo and star unfilled. List rows and onClick share the number
 * field.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.ContactEntry;
import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements
		android.view.View.OnClickListener {

	private BroadcastReceiver extrasReceiver = new ExtrasReceiver();
	private ListView phoneList;

	private TextView displayNameView;
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private String contactName = null;
	/**
	 * Stays null until the arguments or showDetails supply an id; the edit button checks for that.
	 */
	private Long contactId = null;
	private String number = "";
	private View rootView;
	private LinearLayout optionsLayout = null;
	/**
	 * The bundle the current contact came from; it is saved under "dataKey" so a recreated
	 * fragment can find it again.
	 */
	private Bundle arguments;
	private ImageView contactImage;
	ParallaxScrollView scrollView;

	/**
	 * Static, so all instances of this fragment share it, and it holds the result of the latest
	 * onCreateView.
	 */
	public static boolean argumentsMissing;

	/**
	 * Static and set to true by showDetails; nothing in this class sets it back.
	 */
	public static boolean shownFromBundle;

	// Hands the action and the number over to the dialer screen
	private void sendDialerIntent(String whatToDo, String number) {

		Intent dialIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(
				whatToDo, number);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(dialIntent);
	}

	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_show_details, container,
				false);

		rootView.findViewById(R.id.ImageViewBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						getActivity().onBackPressed();
					}
				});

		Bundle dataToUse = null;

		// Arguments take precedence over saved state; e.g. a fragment recreated without arguments
		// picks up the "dataKey" bundle that onSaveInstanceState stored.
		if (getArguments() != null) {
			dataToUse = getArguments();
		} else if (savedInstanceState != null) {
			dataToUse = savedInstanceState.getBundle("dataKey");
		}

		argumentsMissing = dataToUse == null;

		if (!argumentsMissing) {
			arguments = dataToUse;
			contactName = arguments.getString("name");
			// A missing "_id" key gives -1.
			contactId = arguments.getLong("_id", -1);
		}

		Handler h = new Handler(getActivity().getMainLooper());

		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.show_options_layout);

		ImageButton call_button = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		call_button.setOnClickListener(this);

		ImageButton sms_button = (ImageButton) optionsLayout
				.findViewById(R.id.sms_button);
		sms_button.setOnClickListener(this);

		ImageButton ims_button = (ImageButton) optionsLayout
				.findViewById(R.id.ims_button);
		ims_button.setOnClickListener(this);

		optionsLayout.setVisibility(View.GONE);

		// Registered on the host activity's broadcast manager; onDestroy unregisters it from the
		// same manager.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				extrasReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		displayNameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneList = (ListView) rootView.findViewById(R.id.phoneno);

		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);

		favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				String msg = "";
				// Toggle: reads the current star state and writes its opposite.
				if (!ContactNameResolver.isFavourite(getActivity(), contactId
						+ "")) {
					// A single update on the Contacts row whose _ID matches contactId, setting
					// STARRED to "1"; the other branch sets "0". A null contactId reaches the
					// selection as the text "null".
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
					// Errors are only printed; the icon refresh below re-reads the stored state
					// either way.
					getActivity()
							.getContentResolver()
							.applyBatch(ContactsContract.AUTHORITY, ops);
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

				// With no contact supplied yet, withAppendedId would need to unbox a null long, so
				// the tap returns without doing anything.
				if (contactId == null) {
					return;
				}
				Intent edit_intent = new Intent(Intent.ACTION_EDIT);
				edit_intent.setData(ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactId));
				startActivity(edit_intent);
			}
		});

		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

		// The photo and scroll view are set up here only when a contact is known; otherwise
		// showDetails loads the photo later.
		if (!argumentsMissing) {

			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);

			loadContactImage();
		}

		// The same guard applies to the star, name and number list, which stay as the layout left
		// them until showDetails runs.
		if (!argumentsMissing) {
			updateFavouriteIcon();
			ArrayList<ContactEntry> numbers = ContactNameResolver
					.getPhoneEntries(getActivity(), contactId + "");

			displayNameView.setText(contactName);
			phoneList.setAdapter(new NumberAdapter(getActivity(), numbers));
		}

		return rootView;
	}

	/**
	 * Queries the star state fresh each time; a failure is logged and shows the empty star.
	 */
	private void updateFavouriteIcon() {
		boolean isFav = false;
		try {
			isFav = ContactNameResolver.isFavourite(getActivity(),
					contactId + "");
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
	 * Called by both onCreateView and showDetails; it needs rootView and contactImage from
	 * onCreateView.
	 */
	private void loadContactImage() {
		// load the photo
		Bitmap bitmap = ContactNameResolver.loadContactPhoto(getActivity(),
				contactId);
		// A null bitmap leaves the layout's image in place.
		if (bitmap != null) {
			contactImage.setImageBitmap(bitmap);
		}

		// When showDetails runs on a view created without a contact, scrollView was never looked
		// up, so it is fetched from rootView here.
		if (scrollView == null) { // try another approach
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
		}
		scrollView.setImage(contactImage);

	}

	/**
	 * Kept in each row view's tag so recycled rows reuse their looked-up children; number is the
	 * row's raw shown text.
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

		public NumberAdapter(FragmentActivity activity,
				ArrayList<ContactEntry> numbers) {
			super(activity, R.layout.phonebook_number_row, numbers);
		}

		@Override
		public final View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row and builds its holder only when the list offers no view to recycle.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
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
			// The entry's name field is shown and dialed as the number, and its lookupKey is shown
			// as the type label.
			holder.number = getItem(position).name;
			holder.numberText.setText(getItem(position).name);
			holder.typeText.setText(getItem(position).lookupKey);

			int state = getItem(position).presenceState;

			// The inaani check uses digits only; a match while registered shows the inaani badge
			// and makes the IMS button and its divider visible.
			if (SIPProvider.registered
					&& CallLogDatabase.getInstance(getActivity()).isInaani(
							holder.number.replaceAll("\\D", ""))) {
				holder.callFreeIcon
						.setImageResource(R.drawable.ic_phonebook_inaani);
				holder.imsButton.setVisibility(View.VISIBLE);
				holder.dividerTwo.setVisibility(View.VISIBLE);
			} else {
				holder.callFreeIcon.setImageResource(R.drawable.ic_paid_call);
			}
			// The SMS button and divider are made visible here while registered and while the
			// config enables SMS.
			if (SIPProvider.registered && SIPProvider.getConfig().SMS) {
				holder.smsButton.setVisibility(View.VISIBLE);
				holder.dividerOne.setVisibility(View.VISIBLE);
			}

			// This writes the fragment-wide number field.
			// Its value is the one from the last row bound. The SMS and IMS listeners use this row's
			// own number.
			number = holder.number.replaceAll("\\D", "");
			// A final copy, so this row's IMS and SMS listeners keep its digits after later rows
			// overwrite the field.
			final String rowNumber = number;

			holder.imsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ViewHolder holder = (ViewHolder) view.getTag();
					// IMS passes the digits through toCallNumber first; SMS below sends them
					// unchanged.
					sendDialerIntent(
							"startims",
							CallLogDatabase.getInstance(getActivity())
									.toCallNumber(rowNumber));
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
					// Reads the tapped row's own holder at click time, so recycled rows dial what
					// they show; it also updates the shared number that onClick uses.
					ViewHolder holder = (ViewHolder) view.getTag();
					number = holder.number.replaceAll("\\D", "");
					sendDialerIntent(
							"startcall",
							CallLogDatabase.getInstance(getActivity())
									.toCallNumber(number));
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

	@Override
	public final void onDestroy() {

		// Undoes the registration made in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				extrasReceiver);
		super.onDestroy();
	}

	@Override
	public final void onResume() {

		super.onResume();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Saved only once a contact has been set, so onCreateView can restore it from "dataKey"
		// after recreation.
		if (arguments != null) {
			outState.putBundle("dataKey", arguments);
		}
	}

	@Override
	public final void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View view) {
		// Keeps digits only, e.g. "+88 017-12" becomes "8801712".
		number = number.replaceAll("\\D", "");
		String whatToDo = "";

		// The three panel buttons differ only in the action word sent; any other id just hides the
		// panel.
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

	/**
	 * Switches the already created view to another contact without recreating it. It has to run
	 * after onCreateView, because it uses displayNameView, phoneList and the views that
	 * loadContactImage needs. The bundle is kept in arguments so onSaveInstanceState preserves it.
	 */
	public final void showDetails(Bundle data) {
		shownFromBundle = true;
		arguments = data;
		contactName = arguments.getString("name");
		contactId = arguments.getLong("_id", -1);

		// Runs after contactId is replaced, so the star reflects the new contact.
		updateFavouriteIcon();
		ArrayList<ContactEntry> numbers = ContactNameResolver.getPhoneEntries(
				getActivity(), contactId + "");

		displayNameView.setText(contactName);
		phoneList.setAdapter(new NumberAdapter(getActivity(), numbers));

		loadContactImage();

	}
}

package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialerplus.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class InviteFriendsActivity extends FragmentActivity {
	private static final int INVITE_BY_SMS = 101;
	private static final int INVITE_BY_EMAIL = 102;
	private static final int INVITE_BY_ENTER_NUMBER=103;
	private static final int INVITE_BY_ENTER_EMAIL=104;

	/**
	 * Static, so it outlives any single fragment; it is set in onCreateView and read by every
	 * adapter's bindView for photo loading.
	 */
	private static Context appContext = null;
	/**
	 * Shared static listener, replaced each time the fragment's activity is created; bindView
	 * reads its last scroll state, so a list must attach it before rows are bound.
	 */
	private static ScrollStateListener contactScrollListener = null;
	private ArrayList<Long> selectedContactIds = null;
	/**
	 * Dialog ids passed to showDialog/removeDialog and switched on in onCreateDialog; they must
	 * stay distinct from each other.
	 */
	private ViewPager pager=null;
	private Handler handler;

	/**
	 * Updates balance text and registration image from local broadcasts; only the first matching
	 * key in a bundle is handled, so a bundle carrying both updates only the balance.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle
						.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
					setInfoText(bundle
							.getString("com.elvalio.itelmobiledialer.message.update_balance"));
				} else if (bundle
						.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
					setRegistrationStatus(bundle
							.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
				}
			}
		}
	};
	
	/**
	 * Cursor adapter over the contacts query; it keeps the ids of checked contacts across row
	 * recycling, because each row's checkbox is reset from checkedIds on every bind.
	 */
	final class ContactsAdapter extends CursorAdapter {
		ArrayList<Long> checkedIds = null;

		private ContactCheckedListener contactCheckedListener = null;

		public ContactsAdapter() {
			// Starts with no cursor and no auto-requery; the loader supplies the cursor later
			// through onLoadFinished.
			super(InviteFriendsActivity.this, null, false);

			contactCheckedListener = new ContactCheckedListener(this);
			checkedIds = new ArrayList<Long>();
		}

		/**
		 * Returns the live list, not a copy, so the caller sees later check changes too.
		 */
		public ArrayList<Long> getCheckedIds() {
			return checkedIds;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor == null){
				return;
			}
			// The result is ignored here; the call still moves the cursor back and forth, so it
			// must restore the position before the row reads its data.
			isNewSection(cursor);
			final ContactRowHolder contactRowHolder = (ContactRowHolder) view
					.getTag();
			// The data is bound before the listener is attached, so setChecked on a recycled row
			// does not fire the old listener against the new contact.
			contactRowHolder.bindData(cursor, checkedIds);
			final String photoId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

			contactRowHolder.getCheckBox().setOnCheckedChangeListener(
					contactCheckedListener);
			// Photos are not loaded while the list is flinging
			if(contactScrollListener.getLastScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					|| photoId == null){
				contactRowHolder.getPhotoImageView().setImageResource(R.drawable.pic_phonebook_no_image);
			}else{
				// The photo is fetched by contact id rather than by PHOTO_ID; PHOTO_ID only
				// decides whether to try.
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactRowHolder.getContactId());
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(appContext.getContentResolver(), uri);
				Bitmap photo = BitmapFactory.decodeStream(input);
				contactRowHolder.getPhotoImageView().setImageBitmap(photo);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = getLayoutInflater().inflate(
					R.layout.invite_friends_row, null);
			final ContactRowHolder contactRowHolder = new ContactRowHolder(view);
			isNewSection(cursor);
			view.setTag(contactRowHolder);
			return view;
		}
		

		
		/**
		 * Returns true when this row's name starts with a different first letter than the previous
		 * row, or when there is no previous row. Example: "anna" after "Adam" is not a new
		 * section; "Bob" after "Adam" is.
		 */
		public boolean isNewSection(Cursor cursor) {
	        // Get the current position
	        int currentPos = cursor.getPosition();
	        
	        // Get current cursor data
	        String currentStringKey =  cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	         
	        String previousStringKey="";
	        
	        // On the first row moveToPosition(-1) fails, the previous key stays empty and the row
	        // counts as a new section.
	        if (cursor.moveToPosition(currentPos - 1)) {
	        	previousStringKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        }
	        
	        // We need to move to our current cursor position again
	        cursor.moveToPosition(currentPos);
			// Both sides are compared upper-cased on their first character; an empty current name
			// would make substring throw here.
			if(previousStringKey.equalsIgnoreCase("")||!currentStringKey.toUpperCase(Locale.ENGLISH).substring(0,1).equalsIgnoreCase(previousStringKey.toUpperCase().substring(0,1))){
				return true;
			}else{
				return false;
			}
	    }

	}
	
	/**
	 * View holder cached in each row's tag so bindView does not repeat findViewById.
	 */
	static final class ContactRowHolder {
		long contactId;

		View rowView = null;

		TextView name = null;
		CheckBox inviteCheckBox = null;
		ImageView photo = null;

		public ContactRowHolder(View row) {
			rowView = row;
			
			name = (TextView) rowView.findViewById(R.id.tvName);
			inviteCheckBox = (CheckBox) rowView.findViewById(R.id.invite);
			photo = (ImageView)rowView.findViewById(R.id.contact_image);
		}

		public ImageView getPhotoImageView() {
			return photo;
		}
		
		public void bindData(Cursor contactCursor, ArrayList<Long> checkedIds) {
			final String name = contactCursor.getString(contactCursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			final long id = contactCursor.getLong(contactCursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			this.setContactId(id);
			this.getTextView().setText(name);

			// Contains boxes the long id and compares by value, so a checked state follows the
			// contact id, not the row position.
			if (checkedIds.contains(id)) {
				this.getCheckBox().setChecked(true);
			} else {
				this.getCheckBox().setChecked(false);
			}
		}

		public long getContactId() {
			return contactId;
		}

		public void setContactId(long contactId) {
			this.contactId = contactId;
		}

		public TextView getTextView() {
			return name;
		}

		public CheckBox getCheckBox() {
			return inviteCheckBox;
		}
	}

	/**
	 * Page showing the searchable contact list with SMS and email invite buttons.
	 */
	public static class InviteFriendsFragment extends ListFragment implements
			LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
		private ListView listView = null;

		private EditText searchText = null;
		private Handler handler = null;

		String searchString = null;
		private ViewGroup rootView = null;
		private String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID };

		ContactsAdapter contactsAdapter = null;

		public InviteFriendsFragment() {
			super();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			handler = new Handler();

			searchText = (EditText) rootView.findViewById(R.id.searchText);
			searchText.addTextChangedListener(new SearchTextWatcher());

			listView = (ListView) rootView
					.findViewById(android.R.id.list);

			final InviteFriendsActivity inviteFriendsActivity = (InviteFriendsActivity) getActivity();

			contactsAdapter = inviteFriendsActivity.new ContactsAdapter();

			listView.setAdapter(contactsAdapter);

			// Replaces the shared static listener so bindView reads scroll state from this list.
			contactScrollListener = new ScrollStateListener(contactsAdapter);
			listView.setOnScrollListener(contactScrollListener);

			rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);
			rootView.findViewById(R.id.invite_by_email).setOnClickListener(
					this);

			// The loader start is posted so it runs after this callback returns rather than during
			// fragment setup.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Initialize loader
					getLoaderManager().initLoader(0, null,
							InviteFriendsFragment.this);
				}
			});
			
			
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The search text is read again here so a loader created after a restart uses the
			// current filter.
			if (searchText != null) 
				    searchString = searchText.getText().toString();
			Uri baseUri;
			// A non-empty filter switches to the contacts filter URI with the text encoded as one
			// path segment; otherwise all contacts are queried.
			if(searchString!=null && !searchString.equals(""))
			    baseUri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchString));
			else
				baseUri = ContactsContract.Contacts.CONTENT_URI;
			final CursorLoader loader = new CursorLoader(getActivity(), baseUri, this.projection, null, null, null);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			contactsAdapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			contactsAdapter.swapCursor(null);
		}

		/**
		 * With contacts checked, the invite goes to them; with none checked, a dialog asks for a
		 * number or address instead. removeDialog first forces onCreateDialog to build a fresh
		 * dialog from the current selection.
		 */
		@Override
		public void onClick(View v) {
			Log.i("Button Pressed", "Button id: " + v.getId());
				final InviteFriendsActivity inviteFriendsActivity = (InviteFriendsActivity) getActivity();

				ContactsAdapter contactsAdapter = (ContactsAdapter) listView
						.getAdapter();
				inviteFriendsActivity.selectedContactIds = contactsAdapter
						.getCheckedIds();
				int selectedPeopleCount = ((InviteFriendsActivity) getActivity()).selectedContactIds
				.size();
				switch (v.getId()) {
				case R.id.invite_by_sms:
					if(selectedPeopleCount!=0){
					inviteFriendsActivity.removeDialog(INVITE_BY_SMS);
					inviteFriendsActivity.showDialog(INVITE_BY_SMS);
					}else{
						inviteFriendsActivity.removeDialog(INVITE_BY_ENTER_NUMBER);
						inviteFriendsActivity.showDialog(INVITE_BY_ENTER_NUMBER);
					}
					break;
				case R.id.invite_by_email:
					if(selectedPeopleCount!=0){
					inviteFriendsActivity.removeDialog(INVITE_BY_EMAIL);
					inviteFriendsActivity.showDialog(INVITE_BY_EMAIL);
					}else{
						inviteFriendsActivity.removeDialog(INVITE_BY_ENTER_EMAIL);
						inviteFriendsActivity.showDialog(INVITE_BY_ENTER_EMAIL);
					}
					break;
				}
		
		}
		
		private final class SearchTextWatcher implements TextWatcher {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newFilter = searchText.getText().toString();
				// An empty field is treated as no filter, so clearing the box and an untouched box
				// compare equal.
				if (TextUtils.isEmpty(newFilter)) {
					newFilter = null;
				}
				// Don't do anything if the filter has not changed.
				if ((searchString == null && newFilter == null)
						|| (searchString != null && searchString
								.equals(newFilter))) {
					return;
				}
				searchString = newFilter;

				// Restart the loader with new filter
				getLoaderManager().restartLoader(0, null, InviteFriendsFragment.this);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			rootView = (ViewGroup) inflater.inflate(
					R.layout.invite_friends_layout, null);
			
			appContext = inflater.getContext().getApplicationContext();
			
			return rootView;
		}
	}
	
	/**
	 * The handler is created after the pager is set up but before setInfoText and
	 * setRegistrationStatus, which post through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.invite_friends_main_layout);
		    pager=(ViewPager) findViewById(R.id.viewPager);
		    InviteFriendsPagerAdapter inviteFriendsAdapter = new InviteFriendsPagerAdapter(getSupportFragmentManager());
		    pager.setAdapter(inviteFriendsAdapter);
		    pager.setCurrentItem(0);
		    	handler = new Handler();

			LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

			setInfoText(ITelMobileDialerGUI.balanceText);
			setRegistrationStatus(SIPProvider.registered);

			if (!SIPProvider.getStunInfo().VOIP) {
				findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
			}
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}
	

	/**
	 * SMS and email dialogs read selectedContactIds, which onClick sets before showing them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon);

		switch (id) {
		case INVITE_BY_SMS:
				String title = getString(R.string.send_sms_title);
				String message = getString(R.string.send_sms_confirmation);

				alertBuilder.setMessage(message).setTitle(title);

				alertBuilder.setPositiveButton(getString(R.string.yes_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								ArrayList<Long> idsOfSelectedPeople = selectedContactIds;
								
								ArrayList<String> phonesList = new ArrayList<String>();
								
								for (int index = 0; index < idsOfSelectedPeople.size(); index++) {
									final long id = idsOfSelectedPeople.get(index);
									final Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
									final String[] projection = new String[] { ContactsContract.Contacts._ID, 
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
											ContactsContract.CommonDataKinds.Phone.TYPE };
									// Selects phone rows of one contact; only the first number in
									// sort order is used, and contacts without a number are
									// skipped.
									final String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + "'" + id + "'";
									final String[] selectionArgs = null;
									final String sortOrder = ContactsContract.CommonDataKinds.Phone.NUMBER
											+ " COLLATE LOCALIZED ASC";
									
									Cursor cursor = getContentResolver().query(
											baseUri, projection, selection, selectionArgs, sortOrder);
									
									Log.d("result found",cursor.getCount()+"");
									int valueIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
									String phoneNumber=null;
									if (cursor.moveToNext()) {
										phoneNumber = cursor.getString(valueIdx);
									}
									cursor.close();
									
									if(phoneNumber!=null){
										phonesList.add(phoneNumber);
									}
								}
								if(phonesList.size()!=0){
									String[] allSelectedNumbers = phonesList.toArray(new String[phonesList.size()]);
									Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(
											"sendsms", "");
									intent.putExtra("to1", allSelectedNumbers);
									intent.putExtra("compose", getString(R.string.sms_content).replaceAll("name", getString(R.string.app_name)));
									LocalBroadcastManager.getInstance(InviteFriendsActivity.this).sendBroadcast(intent);
								}
								// The activity closes after Yes even when no selected contact had
								// a number.
								finish();
							}
						});
				alertBuilder.setNegativeButton(
						getString(R.string.no_button), null);
			break;
		case INVITE_BY_EMAIL:
			
			// The addresses are gathered before building the dialog so that, when none exist, a
			// toast is shown and no dialog is returned.
			ArrayList<String> emailList=new ArrayList<String>();
			
			for(int i=0;i<selectedContactIds.size();i++){
				String eid=ContactNameResolver.getEmailAddress(InviteFriendsActivity.this,selectedContactIds.get(i));
				if(eid!=null){
					emailList.add(eid);
				}
			}
			
			if(emailList.size()==0){
				Toast t=Toast.makeText(InviteFriendsActivity.this,getString(R.string.no_email_alert),2000);
				t.show();
				return null;
			}
			else{
							
			title = getString(R.string.send_email_title);
			message = getString(R.string.send_email_confirmation);
			alertBuilder.setMessage(message).setTitle(title);
	
			alertBuilder.setPositiveButton(getString(R.string.yes_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							// Addresses are looked up again at click time rather than reusing the
							// list built above.
							ArrayList<String> emailList=new ArrayList<String>();
							
							for(int i=0;i<selectedContactIds.size();i++){
								String eid=ContactNameResolver.getEmailAddress(InviteFriendsActivity.this,selectedContactIds.get(i));
								
								if(eid!=null){
									emailList.add(eid);
								}
							}
							if(emailList.size()!=0){
								
								String[] allSelectedEmails = emailList.toArray(new String[emailList.size()]);
								Intent email = new Intent(Intent.ACTION_SEND);
								email.setType("plain/text");
								email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
								email.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sms_content).replaceAll("name", getString(R.string.app_name)));
								
								email.putExtra(android.content.Intent.EXTRA_EMAIL, allSelectedEmails);
								startActivity(email);						
							}
							finish();
						}
					});
			alertBuilder.setNegativeButton(
					getString(R.string.no_button), null);				
			}
			break;
		case INVITE_BY_ENTER_NUMBER:
			title = getString(R.string.enter_number_title);
			message = getString(R.string.enter_number_content);
			alertBuilder.setIcon(R.drawable.icon).setTitle(title);

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setHint(message);
			alertBuilder.setPositiveButton(android.R.string.ok, new SmsInviteClickListener(this, input));
			alertBuilder.setOnCancelListener(new NoOpCancelListener2());

			
			AlertDialog dialog = alertBuilder.create();
			// The field is added with 10 px padding on each side after create, because the builder
			// does not set the view here.
			dialog.setView(input, 10, 10, 10, 10);
			
			return dialog;
		case INVITE_BY_ENTER_EMAIL:
			title = getString(R.string.enter_email_title);
			message = getString(R.string.enter_email_content);
			alertBuilder.setIcon(R.drawable.icon).setTitle(title);

			final EditText emailInput = new EditText(this);
			emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			emailInput.setHint(message);
			alertBuilder.setPositiveButton(android.R.string.ok, new EmailInviteClickListener(this, emailInput));
			alertBuilder.setNegativeButton(R.string.cancel, new DismissDialogClickListener(this));
			alertBuilder.setOnCancelListener(new DismissDialogCancelListener(this));
			
			AlertDialog emailDialog = alertBuilder.create();
			emailDialog.setView(emailInput, 10, 10, 10, 10);
			
			return emailDialog;
		default:
			return null;
		}
		// Reached only by the SMS and email cases; the entry dialogs return earlier.
		return alertBuilder.create();
	}
	
	/**
	 * Posted through the handler so callers from the broadcast receiver update the view on the UI
	 * thread.
	 */
	public final void setInfoText(final String info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.info)).setText(info);
			}
		});
	}

	public final void setRegistrationStatus(final boolean isRegistered) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int imageResourceId = isRegistered ? R.drawable.active
						: R.drawable.inactive;

				final ImageView registrationStatusImage = (ImageView) findViewById(R.id.registration_status);
				registrationStatusImage.setBackgroundResource(imageResourceId);
			}
		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.send_sms:
			removeDialog(INVITE_BY_ENTER_NUMBER);
			showDialog(INVITE_BY_ENTER_NUMBER);
			break;
			case R.id.send_email:
			removeDialog(INVITE_BY_ENTER_EMAIL);
			showDialog(INVITE_BY_ENTER_EMAIL);
				break;
			
		}
		// The superclass result is returned even for handled items.
		return super.onOptionsItemSelected(item);
	
	}
	
}

package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialer.db.CallLogDatabase;
import app.caltevex.ProfilePicUploader;
import contacts.loader.CallLogLoader;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialerplus.R;

import java.io.File;

/**
 * Lists IMS friends from the call log database along with presence, a status note, a photo and an
 * unread count.
 */
public class ImsFriendsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

	private ViewGroup layout = null;
	private CallLogDatabase contactDatabase;
	private Bundle savedInstanceState = null;
	private ImsFriendsAdapter adapter;
	private ScrollStateListener scrollManager;
	private ListView friendList = null;
	
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here, not in onCreateView, so the list gets its adapter only
		// after the activity exists.
		contactDatabase = CallLogDatabase.getInstance(getActivity());
		adapter = new ImsFriendsAdapter();
		scrollManager = new ScrollStateListener(adapter);
		friendList.setOnScrollListener(scrollManager);
		friendList.setAdapter(adapter);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// Loader id 0. The query takes no filter, so the loader is never restarted.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated without a parent, so layout params from the root are not applied.
		layout = (ViewGroup) inflater.inflate(R.layout.ims_friends_layout, null);

		friendList = (ListView) layout.findViewById(R.id.friend_list);

		return layout;
	}
	
	@Override
	public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return new CallLogLoader(getActivity()) {
			@Override
			public final Object loadInBackground() {

				Cursor cursor = null;
                try {
                    // A null cursor after an SQLException reaches the adapter as empty data.
                    cursor = contactDatabase.getImsFriends();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
				
				if(cursor != null) {
					// getCount executes the query on the background thread. Call log URI changes
					// reload the list.
					cursor.getCount();
					registerObserver(cursor, CallLogDatabase.CONTACTS_URI);
				}
				
				return cursor;
			}
		};
	}

	@Override
	public final void onLoadFinished(Loader loader,
			final Object data) {
		Cursor cursor=(Cursor) data;
		adapter.changeCursor(cursor);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		adapter.changeCursor(null);
		
	}

	private final class ImsFriendsAdapter extends CursorAdapter {

		public ImsFriendsAdapter() {
			// Passing false turns off auto-requery; refreshes come only from the loader.
			super(getActivity(), null, false);
		}

		@Override
		public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

			final LayoutInflater inflater = getLayoutInflater(savedInstanceState);
			final View view = inflater.inflate(R.layout.ims_contact_row, null);

			final ImsFriendsViewHolder holder = new ImsFriendsViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.stateView = (ImageView) view.findViewById(R.id.state);
			holder.statusView = (TextView) view.findViewById(R.id.status);
			holder.notificationView = (TextView) view.findViewById(R.id.notification);
			holder.photoView = (ImageView) view.findViewById(R.id.contact_image);

			view.setTag(holder);
			return view;
		}

		@Override
		public final void bindView(final View view, final Context context,
				final Cursor cursor) {
			final ImsFriendsViewHolder holder = (ImsFriendsViewHolder) view
					.getTag();

			final int contactId = cursor.getInt(cursor.getColumnIndex("_id"));

			final String number = cursor.getString(cursor.getColumnIndex("number"));
			String name = cursor.getString(cursor.getColumnIndex("name")); 
			final int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate")); 
			final String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote")); 
			final String subscriberImageHash = cursor.getString(cursor.getColumnIndex("subscriberimagehash")); 

			// Falls back to the number when the name is null or empty.
			if (name != null && !name.equals(""))
				holder.nameView.setText(name);
			else
				holder.nameView.setText(number);

			holder.statusView.setText(SmileyParser.replaceSmileys(context, presenceNote));

			// Presence codes: 1 is online, 2 is busy, 3 is away, and any other value shows
			// offline.
			if (presenceState == 1) { // Online
				holder.stateView.setBackgroundResource(android.R.drawable.presence_online);
			} else if (presenceState == 3) { // Away
				holder.stateView.setBackgroundResource(android.R.drawable.presence_away);
			} else if(presenceState==2) {
				holder.stateView.setBackgroundResource(android.R.drawable.presence_busy);
			}
			else { // Offline
				holder.stateView.setBackgroundResource(android.R.drawable.presence_offline);
			}

			Bitmap picture;
			
			// Skip loading pictures while the list is flinging
			if(scrollManager.getLastScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				
				// A non-null image hash means the picture comes from a downloaded profile file,
				// decoded at the view's size. Otherwise the phonebook photo for the contact id is
				// used.
				if(subscriberImageHash != null){
					picture = null;
					File pictureFile = ProfilePicUploader.getProfilePicFile(getActivity(), number);
					if(pictureFile != null && pictureFile.exists()){
						String pathName = pictureFile.getAbsolutePath();
						// The view size may be 0 on a row that has not been laid out yet.
						picture =
								ProfilePicUploader.decodeSampledBitmap(holder.photoView.getWidth(), holder.photoView.getHeight(), pathName);
					}
				}else{
					picture = ContactNameResolver.loadContactPhoto(ImsFriendsFragment.this.getActivity(), contactId);
				}
				
				if (picture != null) {
					holder.photoView.setImageBitmap(picture);
				} else {
					holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
				}
			}else{
				holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
			}

			// One database count is run per bind to get the unread badge. A count of 0 or less
			// hides the badge.
			CallLogDatabase db = CallLogDatabase.getInstance(ImsFriendsFragment.this.getActivity());
			int noOfNotification = db.getUnreadCountForNumber(number);
			String notification = noOfNotification + "";

			if (noOfNotification > 0) {
				holder.notificationView.setVisibility(View.VISIBLE);
				holder.notificationView.setText(notification);
			} else {
				holder.notificationView.setVisibility(View.GONE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent chatIntent = new Intent(outerFragment().getActivity(), SendMessageActivity.class);
					// Opens the chat for this number. Its notifications are cleared afterwards,
					// and the root badge is refreshed.
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); 
					chatIntent.putExtra("number", number);
					outerFragment().startActivity(chatIntent);
					
					CallLogDatabase db = CallLogDatabase.getInstance(outerFragment().getActivity());
					db.markNumberAsRead(number);
					// Assumes the host is PhoneBookContainerActivity nested inside a RootActivity;
					// any other host throws ClassCastException.
					RootActivity rootActivity = (RootActivity)((PhoneBookContainerActivity) outerFragment().getActivity()).getParent();
					rootActivity.updateNotificationBadge();
				}
			});
		}

		final ImsFriendsFragment outerFragment() {
			return ImsFriendsFragment.this;
		}

	}

	static final class ImsFriendsViewHolder {
		TextView nameView;
		ImageView photoView;
		ImageView stateView;
		TextView statusView;
		TextView notificationView;
	}
}

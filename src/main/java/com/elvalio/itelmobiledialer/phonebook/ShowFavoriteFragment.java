package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialerplus.R;

import java.util.HashMap;

/**
 * Lists the starred contacts. The host activity must implement OnContactSelectedListener and the
 * parent fragment must implement OnContactClickedListener, or attach and start fail with
 * ClassCastException.
 */
@SuppressWarnings("deprecation")
public class ShowFavoriteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		OnContactSearchClickedListener {

	private ViewGroup layout = null;
	private Bundle savedInstanceState = null;
	private FavouriteAdapter mAdapter = null;
	private ScrollStateListener mScrollManager;
	private ListView favourite = null;
	String mCurFilter;
	private OnContactClickedListener mListener;
	private OnContactSelectedListener mCallBack;
	public final static int SHOW_FAVOURITE_FRAG_ID = 2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fail at attach time so a host without the callback is caught before any row is
			// clicked.
			mCallBack = (OnContactSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnContactSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so onLoadFinished can restore the checked row after the loader delivers data.
		this.savedInstanceState = savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
		// Loader id 0 is the single loader of this fragment; onQueryTextChange restarts the same
		// id.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflater.getContext().getApplicationContext();
		layout = (ViewGroup) inflater.inflate(R.layout.phonebook_show_favorite,
				container, false);
		favourite = (ListView) layout.findViewById(R.id.favorite);

		mAdapter = new FavouriteAdapter();
		mScrollManager = new ScrollStateListener(mAdapter);
		favourite.setOnScrollListener(mScrollManager);
		favourite.setAdapter(mAdapter);

		return layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Single choice mode is used only when a details pane exists beside the list, so the
		// chosen row stays highlighted.
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null){
			favourite.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		try {
			// The contact-click callback comes from the parent fragment, not the activity, and it
			// is resolved on every start.
			mListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString()
				+ " must implement OnContactClickedListener");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CallLogLoader(getActivity()) {
			@Override
			public final Object loadInBackground() {
				Cursor cursor = null;
                try {
                    // A non-empty filter goes through the contacts filter URI, which matches the
                    // text against names. The starred restriction is still applied as a selection.
                    if (!TextUtils.isEmpty(mCurFilter)) {
                        cursor = getContext().getContentResolver()
                                .query(Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, mCurFilter),
                                        new String[]{Contacts.LOOKUP_KEY,
                                                Contacts.DISPLAY_NAME,
                                                Contacts.PHOTO_THUMBNAIL_URI,
                                                Contacts._ID},
                                        Contacts.STARRED + "=1",
                                        null, null);

                    } else {
                        // With no filter, every contact with STARRED equal to 1 is returned.
                        cursor = getContext().getContentResolver()
                                .query(Contacts.CONTENT_URI,
                                        new String[]{Contacts.LOOKUP_KEY,
                                                Contacts.DISPLAY_NAME,
                                                Contacts.PHOTO_THUMBNAIL_URI,
                                                Contacts._ID},
                                        Contacts.STARRED + "=?",
                                        new String[]{"1"}, null);

                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
				
				// The cursor stays null after an SQLException and is passed on as null. getCount
				// forces the query to run on the loader thread, not later on the UI thread.
				if(cursor != null) {
					cursor.getCount();
					// Contact changes, such as a starred toggle, trigger a reload of this list.
					registerObserver(cursor, Contacts.CONTENT_URI);
				}

				return cursor;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.changeCursor(data);
        // Restores the selection only on a fresh cursor in two-pane mode, and only when nothing is
        // checked yet. A null cursor skips the restore.
        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null && data != null && data.isBeforeFirst()){
            if (favourite.getCheckedItemPosition() == ListView.INVALID_POSITION && savedInstanceState != null) {
                // The saved value may be INVALID_POSITION (-1) if nothing was checked when the
                // state was saved.
                int position = savedInstanceState.getInt("selectedItem");
                favourite.setItemChecked(position, true);
            }
            Log.d("Mkhan", "Favourite fragment " + favourite.getCheckedItemPosition());
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.changeCursor(null);
	}

	@Override
	public void onContactSearchClicked(String query) {
		onQueryTextChange(query);
	}

	public boolean onQueryTextChange(String newSearch) {
		Log.d(ContactViewFragment.class.getSimpleName(), "onQueryTextChange " + newSearch);
		// An empty search is treated as null, so clearing the box and never typing count as the
		// same state.
		String newFilter = !TextUtils.isEmpty(newSearch) ? newSearch : null;
		// Skips restarting the loader when the filter has not changed; for example, null to ""
		// does not reload.
		if (mCurFilter == null && newFilter == null) {
			return true;
		}
		if (mCurFilter != null && mCurFilter.equals(newFilter)) {
			return true;
		}
		mCurFilter = newFilter;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	/**
	 * Row adapter over the favourites cursor. Passing true makes it requery automatically.
	 */
	private final class FavouriteAdapter extends CursorAdapter {

		private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

		public FavouriteAdapter() {
			super(getActivity(), null, true);
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {

			final LayoutInflater inflater = getLayoutInflater(savedInstanceState);
			View view = inflater.inflate(R.layout.phonebook_contact_row, null);
			// The activated background shows the row checked by the single choice mode.
			view.setBackgroundResource(R.drawable.phonebook_list_background_activated);

			final FavouriteViewHolder holder = new FavouriteViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.tvName);
			holder.photoView = (ImageView) view.findViewById(R.id.contact_image);
			View header = (View) view.findViewById(R.id.header);
			// Favourite rows share the contact row layout but never show its section header.
			header.setVisibility(View.GONE);

			view.setTag(holder);
			return view;
		}

		@Override
		public final void bindView(View view, final Context context,
				final Cursor cursor) {

			final FavouriteViewHolder holder = (FavouriteViewHolder) view
					.getTag();

			final String name = cursor.getString(cursor
					.getColumnIndex(Contacts.DISPLAY_NAME));
			String info = cursor.getString(cursor
					.getColumnIndex(Contacts.LOOKUP_KEY));
			String photo = cursor.getString(cursor
					.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
			final long id = cursor
					.getLong(cursor.getColumnIndex(Contacts._ID));

			holder.nameView.setText(name);
			if (TextUtils.isEmpty(photo)) {
				ImageUtil.loadImage(ShowFavoriteFragment.this.getActivity(),
						null, holder.photoView, name);
			} else {
				ImageUtil.loadImage(ShowFavoriteFragment.this.getActivity(),
						photo, holder.photoView, name);
			}

			// The position is captured at bind time. The click marks that row checked, then
			// notifies the activity with the name and _id, then notifies the parent.
			final int position = cursor.getPosition();
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putLong("_id", id);
					FavouriteAdapter.this.outerFragment().
                            favourite.setItemChecked(position, true);
					ShowFavoriteFragment.this.mCallBack
							.onContactSelected(bundle);
					ShowFavoriteFragment.this.mListener.onContactClicked();
				}
			});
		}

		final ShowFavoriteFragment outerFragment() {
			return ShowFavoriteFragment.this;
		}

	}

	public boolean isLisViewNull() {
		return (favourite == null);
	}

	public boolean isContactSelected() {
        // Expects onCreateView to have run; isLisViewNull lets callers check that first.
        return favourite.getCheckedItemPosition() != ListView.INVALID_POSITION;
	}

	public void deSelectContact() {
        // When nothing is checked, this passes INVALID_POSITION.
        favourite.setItemChecked(favourite.getCheckedItemPosition(), false);
	}

	static final class FavouriteViewHolder {
		TextView nameView;
		ImageView photoView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is saved only in two-pane mode, matching where it is restored.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            int position = favourite.getCheckedItemPosition();
            outState.putInt("selectedItem", position);
        }
    }

}

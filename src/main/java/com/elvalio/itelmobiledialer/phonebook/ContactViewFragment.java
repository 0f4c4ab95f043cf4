/*
 * Lists device contacts that have a phone number, with letter section headers and a touchable side
 * index for fast scrolling. Loader 0 queries the contacts provider, filtered by mCurFilter when it
 * is set, and feeds ContactAdapter and the side index. Loader 1 reads rows from CallLogDatabase
 * into idMap. Search text arrives by local broadcast or through onContactSearchClicked, and both
 * paths go through onQueryTextChange, which restarts loader 0. Views come from onCreateView and
 * are looked up in initViewElements during onActivityCreated, so callbacks that touch phonebook,
 * search, scrollChar or sideIndex depend on that having run. Several static fields (touch
 * positions, listShown, drawSideIndex, appContext) are shared by every instance.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.CallerEntry;
import app.dialer.db.ContactEntry;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialerplus.R;
import contacts.loader.CallLogLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContactViewFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, OnContactSearchClickedListener {
    public static final int CONTACT_VIEW_FRAGMENT_ID = 1;
    /**
     * Set in onCreateView; being static, it is shared by all instances and used by the adapter
     * constructor, the pre-draw contact query and the header colour lookup.
     */
    private static Context appContext;
    /**
     * Set true in onResume, onActivityCreated and after each contact load; the pre-draw listener
     * clears it and re-queries once, so each set causes at most one side-index rebuild.
     */
    public static boolean drawSideIndex = true;
    /**
     * Last touch position on the side index, written by its touch listener and shifted by
     * SideIndexGestureListener scrolls; displayListItem reads only touchY.
     */
    private static float touchX;
    private static float touchY;
    /**
     * Row touch coordinates written by RowTouchListener and RowScrollGestureListener;
     * package-static so the separate listener class can reach them.
     */
    static float rowTouchX;
    static float rowTouchY;
    /**
     * Remembers whether the list or the progress view is showing, so setListShown skips repeat
     * calls; static, so it starts false and is shared across instances.
     */
    private static boolean listShown;
    /**
     * Column set for loader 0: id, display name, lookup key and thumbnail URI; the adapter reads
     * name, id and thumbnail from these columns.
     */
    private String[] CONTACTS_SUMMARY_PROJECTION;
    private int age;
    private FloatingActionButton fabDialPad;
    ContactAdapter mAdapter;
    private OnContactSelectedListener mCallBack;
    /**
     * Current search text, or null for no filter, because onQueryTextChange turns empty text into
     * null; it picks CONTENT_FILTER_URI in both loader 0 and the pre-draw query.
     */
    String mCurFilter;
    private OnContactClickedListener mListener;
    private ScrollStateListener mScrollManager;
    private Bundle savedInstanceState;
    private GestureDetector sideIndexGestureDetector;
    private View layout = null;
    private ListView phonebook = null;
    private TextView scrollChar = null;
    private CustomLinearLayout sideIndex = null;
    private RelativeLayout mainWindow = null;
    private ViewTreeObserver vto = null;
    public EditText search = null;
    private ImageButton addContact = null;
    View progressContainer = null;
    private Handler handler = null;
    /**
     * Side-index entries from CustomLinearLayout.buildIndexFromCursor; displayListItem uses
     * element 0 as the section title and element 1 as the list position where that section starts.
     */
    private ArrayList<Object[]> indexList = null;
    /**
     * Restored from the saved key "fisrtLoad" and cleared by the first qualifying contact load.
     */
    private boolean mFisrtTimeLoad = true;
    /**
     * Loader 1 rows keyed by their _id column; filled in onLoadFinished under its own lock and
     * cleared when that loader resets.
     */
    private HashMap<Long, CallerEntry> idMap = null;
    /**
     * Handles local broadcasts registered in onCreateView; an intent with no SEARCH_QUERY extra is
     * ignored, otherwise the query is run through onQueryTextChange on the UI thread.
     */
    private BroadcastReceiver queryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null)
                return;

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("SEARCH_QUERY")) {
                final String query = extras.getString("SEARCH_QUERY");
                Log.d("ContactViewFragment", "onReceive " + query);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onQueryTextChange(query);
                    }
                });

            }

        }

    };

    /**
     * Looks up phone entries for the contact id, keeps only the digits of the first entry's name
     * field and sends them as the startcall extra in a local broadcast. For example "(12) 34-5"
     * becomes "12345". Any exception, such as an empty or null entry list, is caught and printed,
     * and no broadcast is sent.
     */
    void getNumberAndCall(String id) {
        try {

            ArrayList<ContactEntry> contactEntries = null;

            contactEntries = ContactNameResolver.getPhoneEntries(getActivity(), "" + id);

            ContactEntry contEntry = contactEntries.get(0);
            String default_line = contEntry.name.replaceAll("\\D", "");//replace non digit

            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("startcall", default_line);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored before anything else reads it; the adapter built later in onActivityCreated
        // passes it to CursorAdapter.
        appContext = inflater.getContext().getApplicationContext();

        layout = inflater.inflate(R.layout.phonebook_contacts, container, false);
        fabDialPad = layout.findViewById(R.id.fabDialPad);
        fabDialPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParent() of the hosting activity is cast to RootActivity, so this button only
                // works when the activity is embedded in a RootActivity; it dials an empty number.
                RootActivity rootActivity = (RootActivity) ContactViewFragment.this.getActivity().getParent();
                rootActivity.dialNumber("");
            }
        });
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(queryReceiver, new IntentFilter("SEARCH_STRING_INTENT"));

        return layout;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(queryReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the floating index letter and the keyboard; scrollChar and search are set in
        // initViewElements.
        scrollChar.setVisibility(View.INVISIBLE);

        // hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search
                .getWindowToken(), 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the next pre-draw pass to rebuild the side index, and moves focus to the main
        // window so the search field does not keep it.
        drawSideIndex = true;
        mainWindow.requestFocus();
        scrollChar.setVisibility(View.INVISIBLE);
        // hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search
                .getWindowToken(), 0);
    }

    /**
     * Unchecks whichever row is checked; with none checked, the position passed is
     * INVALID_POSITION.
     */
    public void deSelectContact() {
        phonebook.setItemChecked(phonebook.getCheckedItemPosition(), false);
    }

    /**
     * Maps touchY to a side-index entry: pixels per entry = index height / entry count, and entry
     * = touchY / that, clamped to 0..count-1. Example: height 520 with 26 entries gives 20 px
     * each, so touchY 95 picks entry 4 and touchY 600 clamps to 25. It then shows that entry's
     * title in scrollChar and jumps the list to its start position.
     */
    public void displayListItem() {
        if (indexList == null || indexList.size() <= 0) {
            return;
        }

        // compute number of pixels for every side index list item
        double pixelPerIndexItem = (double) sideIndex.getHeight() / indexList.size();

        // compute the item index for given event position belongs to
        int itemPosition = (int) (touchY / pixelPerIndexItem);

        // get the item (we can do it since we know item index)

        if (itemPosition >= indexList.size()) {
            itemPosition = indexList.size() - 1;
            Log.d("itemPosition converted", itemPosition + "");
        }
        if (itemPosition < 0) {
            Log.d("itemPosition converted", "0");
            itemPosition = 0;
        }
        Log.d("Index Item Position", itemPosition + "");
        Object[] indexentry = indexList.get(itemPosition);
        final String sectionTitle = (String) indexentry[0];
        int position;
        scrollChar.setVisibility(View.VISIBLE);

        // The letter text is posted through the handler, while the visibility change above takes
        // effect immediately.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollChar.setText(sectionTitle);

            }
        });
        // get the starting list position for the displayable item
        position = Integer.parseInt(indexentry[1].toString());
        // The start position comes from the string form of the entry's second element; negative
        // values are clamped to 0 before scrolling.
        if (position < 0)
            position = 0;
        getListView().setSelection(position);

    }

    /**
     * Runs from onActivityCreated after the layout is inflated. It binds the views, the
     * add-contact button, the pre-draw side-index rebuild and the side-index touch handling.
     */
    public void initViewElements() {
        handler = new Handler();
        mainWindow = (RelativeLayout) layout.findViewById(R.id.main_window);
        search = (EditText) layout.findViewById(R.id.searchText);
        addContact = (ImageButton) layout.findViewById(R.id.add_contact);
        addContact.requestFocus();
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the system contact editor to insert a new contact.
                Intent addIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(addIntent);
            }
        });

        scrollChar = (TextView) layout.findViewById(R.id.scroll_text);
        scrollChar.setVisibility(View.INVISIBLE);


        vto = mainWindow.getViewTreeObserver();
        // Called before every frame but does work only while drawSideIndex is set, then clears it.
        // The query mirrors loader 0's filter, phone-number condition and sort, but reads only id
        // and name. Its entries go to sideIndex alone; indexList changes only in onLoadFinished.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (drawSideIndex) {
                    drawSideIndex = false;
                    Log.d("Rlee", "On Pre draw drawSideIndex " + drawSideIndex);
                    // A local id-and-name projection that shadows the field of the same name.
                    String[] CONTACTS_SUMMARY_PROJECTION = new String[]{
                            Contacts._ID,
                            Contacts.DISPLAY_NAME,
                    };

                    Cursor cursor = null;
                    // Empty text never reaches this check, because onQueryTextChange stores null
                    // instead.
                    if (mCurFilter == null) {
                        Log.d("Rlee", "empty search text");
                        cursor = appContext.getContentResolver().query(Contacts.CONTENT_URI,
                                CONTACTS_SUMMARY_PROJECTION, Contacts.HAS_PHONE_NUMBER + " = '1'", null,
                                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                    } else {
                        Log.d("Rlee", "nonempty search text");
                        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
                                Uri.encode(mCurFilter));
                        cursor = appContext.getContentResolver().query(uri,
                                CONTACTS_SUMMARY_PROJECTION, Contacts.HAS_PHONE_NUMBER + " = '1'", null,
                                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                    }

                    if (cursor != null) {
                        sideIndex.loadSideIndex(CustomLinearLayout.buildIndexFromCursor(cursor));
                        scrollChar.setVisibility(View.INVISIBLE);
                        sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_normal);
                        cursor.close();
                    }
                }

                // Returning true lets the frame draw.
                return true;
            }
        });

        phonebook = (ListView) layout.findViewById(android.R.id.list);
        // mAdapter already exists here, because onActivityCreated creates it before calling this
        // method.
        mScrollManager = new ScrollStateListener(mAdapter);
        phonebook.setOnScrollListener(mScrollManager);
        sideIndex = (CustomLinearLayout) layout.findViewById(R.id.side_index);
        sideIndexGestureDetector = new GestureDetector(appContext, new SideIndexGestureListener());

        // For every event it records the touch position and scrolls the list. Down and move events
        // switch to the pressed background; an up event hides the letter and restores the normal
        // background. The event then goes to the gesture detector, whose onDown returns true so
        // later events keep arriving.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_pressed);
                }
                displayListItem();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollChar.setVisibility(View.INVISIBLE);
                    sideIndex.setBackgroundResource(R.drawable.phonebook_sideindex_normal);
                }


                return sideIndexGestureDetector.onTouchEvent(event);
            }
        });
        GestureDetector gestureDetector = new GestureDetector(appContext, new RowScrollGestureListener());
    }

    public boolean isContactSelected() {

        // Rows are checked in single-choice mode, which onStart turns on when the details fragment
        // exists.
        return phonebook.getCheckedItemPosition() != android.widget.AdapterView.INVALID_POSITION;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // The adapter starts with no cursor; loader 0 supplies one in onLoadFinished.
        mAdapter = new ContactAdapter();
        setListAdapter(mAdapter);

        drawSideIndex = true;
        initViewElements();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement OnContactSelectedListener, or attaching fails with
            // a ClassCastException naming the activity.
            mCallBack = (OnContactSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnContactSelectedListener");
        }

    }

    @Override
    public void onContactSearchClicked(String number) {
        // Search requests from other components follow the same path as broadcast search text.
        onQueryTextChange(number);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        if (savedInstanceState != null) {
            // Restores the first-load flag; idMap is created fresh on every onCreate.
            mFisrtTimeLoad = savedInstanceState.getBoolean("fisrtLoad");
        }
        idMap = new HashMap<Long, CallerEntry>();
        Handler handler = new Handler();
        // The loaders start from a posted runnable, so initLoader runs on a later main-thread
        // message rather than inside onCreate. Both ids share these callbacks, which branch on the
        // loader id.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().initLoader(0, null, ContactViewFragment.this);
                getLoaderManager().initLoader(1, null, ContactViewFragment.this);
            }
        }, 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        // Loader 0 selects contacts with a phone number, sorted by localized name, and the filter
        // text becomes an encoded path segment on CONTENT_FILTER_URI. Any other id builds a
        // CallLogLoader over getImsFriends.
        if (id == 0) {
            // Pick the base URI to use depending on whether we are
            // currently filtering.
            // These are the Contacts rows that we will retrieve.
            CONTACTS_SUMMARY_PROJECTION = new String[]{
                    Contacts._ID, Contacts.DISPLAY_NAME,
                    Contacts.LOOKUP_KEY, Contacts.PHOTO_THUMBNAIL_URI,

            };

            Uri baseUri;
            if (mCurFilter != null && !mCurFilter.equals("")) {
                baseUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
                        Uri.encode(mCurFilter));
            } else {
                baseUri = Contacts.CONTENT_URI;
            }

            return new CursorLoader(getActivity(), baseUri,
                    CONTACTS_SUMMARY_PROJECTION, Contacts.HAS_PHONE_NUMBER + " = '1'", null,
                    Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } else {
            // An SQLException is printed and gives a null result; a non-null cursor is handed to
            // registerObserver with CallLogDatabase.CONTACTS_URI before it is returned.
            return new CallLogLoader(getActivity()) {
                @Override
                public Object loadInBackground() {
                    Cursor cursor = null;
                    try {
                        cursor = CallLogDatabase.getInstance(ContactViewFragment.this.getActivity()).getImsFriends();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (cursor != null) {
                        cursor.getCount();

                        registerObserver(cursor, CallLogDatabase.CONTACTS_URI);
                    }

                    return cursor;
                }
            };
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        if(loader.getId()==0){
            mAdapter.changeCursor(data);
            // When the details fragment is present and the new cursor has not been read yet, a
            // checked position saved in onSaveInstanceState is restored, but only if no row is
            // checked already.
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null && data.isBeforeFirst()) {
                if (mFisrtTimeLoad) {
                    mFisrtTimeLoad = false;
                }

                if (phonebook.getCheckedItemPosition() == android.widget.AdapterView.INVALID_POSITION) {
                    if (savedInstanceState != null) {
                        phonebook.setItemChecked(
                                savedInstanceState.getInt("selectedItem"), true
                        );
                    }
                }
            }
            // Flags a pre-draw rebuild, and also builds the index from the delivered cursor;
            // indexList, which displayListItem reads, is set only here.
            drawSideIndex = true;
            if (data != null) {
                ArrayList<Object[]> entries = CustomLinearLayout.buildIndexFromCursor(data);
                this.indexList = entries;
                sideIndex.loadSideIndex(entries);
                scrollChar.setVisibility(View.GONE);
            }
        }else{
            // Each loader 1 row becomes a CallerEntry with its _id stored in type and its number.
            // The entry is put into idMap under that id, so a repeated id replaces the earlier
            // entry.
            if(data!=null && data.moveToFirst()){
                do{
                    CallerEntry cEntry = new CallerEntry();
                    cEntry.type = data.getInt(data
                            .getColumnIndex("_id"));
                    cEntry.number = data.getString(data
                            .getColumnIndex("number"));
                    data.getInt(data
                            .getColumnIndex("presencestate"));
                    data.getString(data
                            .getColumnIndex("presencenote"));
                    synchronized (idMap) {
                        idMap.put((long) cEntry.type, cEntry);
                    }
                }while(data.moveToNext());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // is about to be closed. We need to make sure we are no
        // longer using it.
        if(loader.getId()==0){
            // A contacts reset detaches the cursor from the adapter, while a loader 1 reset
            // empties idMap.
            mAdapter.changeCursor(null);
        }else{
            idMap.clear();
        }
    }

    /**
     * Empty or null text becomes a null filter. If the filter is unchanged (both null or equal),
     * it returns without restarting; otherwise it stores the new filter and restarts loader 0,
     * which rebuilds its query in onCreateLoader. Example: "an" then "" restarts with null, and
     * "an" twice returns early the second time. It always returns true.
     */
    public boolean onQueryTextChange(String newText) {
        Log.d("ContactViewFragment", "onQueryTextChange " + newText);
        // Update the search filter, and restart the loader to do a new query
        // with this filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // Don't do anything if the filter hasn't actually changed.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The first-load flag is always saved; the checked position is saved only when the details
        // fragment exists, which matches the restore condition in onLoadFinished.
        outState.putBoolean("fisrtLoad", mFisrtTimeLoad);
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            outState.putInt("selectedItem", phonebook.getCheckedItemPosition());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            // With a details pane present, single-choice mode lets a tapped row stay checked.
            phonebook.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        try {
            // The parent fragment must implement OnContactClickedListener; with no parent
            // fragment, the cast of null succeeds and mListener becomes null.
            mListener = (OnContactClickedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnContactClickedListener");
        }
    }

    /**
     * Sums the name's char codes and takes that modulo the colour array length, so the same name
     * always gets the same colour. Example: "Ab" gives 65+98=163, which with 8 colours picks index
     * 3. It draws an oval in that colour behind the first letter in upper case, or "#" for a
     * non-letter. Exceptions are caught and printed.
     */
    void setContactNameHeader(String displayName, TextView v) {

        // pick a header background colour from the sum of the name's characters
        int offset = 0;
        try {
            for (int i = 0; i < displayName.length(); i++) {
                offset += displayName.charAt(i);
            }
            {
                int[] rainbow = appContext.getResources().getIntArray(R.array.contact_header_color_array);
                int arraySize = rainbow.length;
                int colorPosition = offset % arraySize;
                GradientDrawable textViewBackgroud = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{rainbow[colorPosition], rainbow[colorPosition]});
                textViewBackgroud.setShape(GradientDrawable.OVAL);
                v.setBackgroundDrawable(textViewBackgroud);
                v.setText((Character.isLetter(displayName.charAt(0))
                        ? displayName.substring(0, 1).toUpperCase() : "#"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id text is set 10 ms later by a TextSetter posted through a new Handler, which binds to
     * the calling thread's Looper.
     */
    void setId(TextView v, String displayName) {
        android.os.Handler handler = new android.os.Handler();
        final TextSetter runnable = new TextSetter(v, displayName);
        handler.postDelayed(runnable, 10);
    }

    @Override
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    /**
     * A repeat call with the current state returns at once. Showing fades the progress view out
     * and the list in, and hiding does the reverse; the visibility changes apply whether or not
     * animation is requested.
     */
    public void setListShown(boolean shown, boolean animate) {

        if (listShown == shown) {
            return;
        }
        listShown = shown;
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                phonebook.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            }
            progressContainer.setVisibility(View.GONE);
            phonebook.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                phonebook.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            }
            progressContainer.setVisibility(View.VISIBLE);
            phonebook.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * The cursor adapter for the list view
     */
    final class ContactAdapter extends CursorAdapter {
        final ContactViewFragment outerFragment = ContactViewFragment.this;

        public ContactAdapter() {
            // Built with no cursor and without auto-requery; cursors arrive later through
            // changeCursor.
            super(appContext, null, false);
            new HashMap<String, Object>();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each position.
            return false;
        }

        @Override
        public View newView(Context context, Cursor c,
                                 ViewGroup parent) {

            // Inflates a row with no parent and caches its child views in a ContactViewHolder tag,
            // which bindView reads back.
            View view = getLayoutInflater(savedInstanceState).inflate(
                    R.layout.phonebook_contact_row, null);
            view.setBackgroundResource(R.drawable.phonebook_list_background_activated);
            ContactViewHolder holder = new ContactViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.idView = (TextView) view.findViewById(R.id.tvId);
            holder.callFreeView = (ImageView) view
                    .findViewById(R.id.callfree);
            holder.photoView = (ImageView) view
                    .findViewById(R.id.contact_image);
            holder.headerView = (TextView) view.findViewById(R.id.header);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.content);
            holder.headLayout = (LinearLayout) view.findViewById(R.id.head);
            holder.showHeader = isNewSection(c);
            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(final View view, Context context,
                                final Cursor cursor) {
            if (cursor == null) {
                return;
            }
            final ContactViewHolder holder = ((ContactViewHolder) view.getTag());
            // Recomputed on every bind because a recycled row may have shown a different position
            // before.
            holder.showHeader = isNewSection(cursor);
            final String displayName = cursor.getString(cursor
                    .getColumnIndex(Contacts.DISPLAY_NAME));

            if (holder.showHeader) {
                holder.headLayout.setVisibility(View.VISIBLE);
                holder.headerView.setText((Character.isLetter(displayName
                        .charAt(0)) ? displayName.substring(0, 1).toUpperCase() : "#"));
            } else {
                holder.headLayout.setVisibility(View.GONE);
            }
            holder.nameView.setText(displayName);
            final String uri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));

            final long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));

            setId(holder.idView, String.valueOf(id));
            if (TextUtils.isEmpty(uri)) {

                ImageUtil.loadImage(getActivity(), null, holder.photoView, displayName);
            } else {
                ImageUtil.loadImage(getActivity(), uri, holder.photoView, displayName);
            }
            // New listeners are made on every bind so they hold this row's holder, name and id
            // rather than a recycled row's.
            holder.callFreeView
                    .setOnClickListener(new CallNumberClickListener(this, holder));
            cursor.getPosition();
            holder.contentLayout.setOnClickListener(new ContactDetailsClickListener(this, displayName, id));
            view.setOnTouchListener(new RowTouchListener());

        }

        /**
         * Reads the current name, steps back one row for the previous name, then moves back,
         * because callers keep reading the cursor at the original position. A row starts a section
         * when there is no previous name, or when the current name starts with a letter whose
         * upper case differs from the previous name's first character. Example: "Ben" after "Anna"
         * gets a header, "adam" after "Anna" does not, and "7up" after "Anna" does not.
         */
        public final boolean isNewSection(Cursor c) {
            int position = c.getPosition();
            final String currentDisplayName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
            String prevDisplayName = "";

            if (c.moveToPosition(position - 1)) {
                prevDisplayName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
            }

            c.moveToPosition(position);

            boolean newsection = (prevDisplayName.equalsIgnoreCase(""))
                    || ((Character.isLetter(currentDisplayName.toUpperCase(Locale.ENGLISH).charAt(0)))
                    && (!currentDisplayName.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(prevDisplayName.toUpperCase(Locale.ENGLISH).substring(0, 1))));

            return newsection;
        }
    }

    /**
     * Caches a row's child views so bindView avoids repeated lookups; showHeader holds the latest
     * section decision.
     */
    static final class ContactViewHolder {
        TextView nameView;
        TextView idView;
        ImageView photoView;
        TextView headerView;

        ImageView callFreeView;
        boolean showHeader;
        LinearLayout contentLayout;
        LinearLayout headLayout;
    }//End  of ContactViewHolder class

    /**
     * onScroll subtracts the scroll distances from the shared row touch coordinates; onDown
     * returns true so the detector receives the rest of the gesture.
     */
    final class RowScrollGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            rowTouchX -= distanceX;
            rowTouchY -= distanceY;

            return super.onScroll(e1, e2, distanceX, distanceY);
        }


    }//End  of RowScrollGestureListener class

    final class SideIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            // Moves the touch point by the scroll distance and, while both coordinates stay
            // non-negative, jumps the list again; the letter is hidden if either event is an up.
            touchX -= distanceX;
            touchY -= distanceY;
            if (touchX >= 0 && touchY >= 0) {

                displayListItem();
            }
            if (e1.getAction() == MotionEvent.ACTION_UP
                    || e2.getAction() == MotionEvent.ACTION_UP) {
                scrollChar.setVisibility(View.INVISIBLE);
            }


            return super.onScroll(e1, e2, distanceX, distanceY);
        }


    }//End  of SideIndexGestureListener class

}

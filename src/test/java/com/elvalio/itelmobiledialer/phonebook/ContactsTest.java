package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The contacts jobs, from the launcher against the stand-in Contacts provider (contacts.txt) and switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class ContactsTest {
    private static final String USER = "8801711000001", ASHA = "8801711000003", BILAL = "8801711000002", CARLA = "447700900123";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** The names a list shows, in order. */
    private static String names(ListView list, int nameId) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.append(names.length() == 0 ? "" : ",")
                    .append(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText());
        }
        return names.toString();
    }

    private PhoneBookContainerActivity startOnContactsTab() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        return (PhoneBookContainerActivity) host.currentTab();
    }

    private static ListView favourites(PhoneBookContainerActivity contacts) {
        contacts.findViewById(R.id.favourites_tab).performClick();
        assertEquals(2, ((ViewPager) contacts.findViewById(R.id.viewPager)).getCurrentItem()); // after All and IM friends
        return contacts.findViewById(R.id.favorite);
    }

    @Test
    public void contactsAreListedSearchedIndexedCalledAndStarred() throws Exception {
        PhoneBookContainerActivity contacts = startOnContactsTab();
        ListView[] lists = new ListView[1];
        assertTrue(host.waitFor(() -> (lists[0] = contacts.findViewById(android.R.id.list)) != null));
        ListView list = lists[0];
        assertTrue(host.waitFor(() -> names(list, R.id.tvName).equals("Asha Rahman,Bilal Khan,Carla Diaz")));

        // A search narrows the list and its side index.
        SearchView search = contacts.findViewById(R.id.searchView);
        ViewGroup sideIndex = contacts.findViewById(R.id.side_index);
        search.setQuery("bil", false);
        assertTrue(host.waitFor(() -> names(list, R.id.tvName).equals("Bilal Khan")));
        AppHost.idle();
        assertEquals(1, sideIndex.getChildCount());
        search.setQuery("", false);
        assertTrue(host.waitFor(() -> names(list, R.id.tvName).equals("Asha Rahman,Bilal Khan,Carla Diaz")));

        // The side index shows a label per first letter; touching "C" jumps the list to Carla.
        assertTrue(host.waitFor(() -> sideIndex.getChildCount() == 3));
        View letterC = sideIndex.getChildAt(2);
        assertEquals("C", ((TextView) letterC).getText().toString());
        float y = letterC.getTop() + letterC.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        sideIndex.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        AppHost.idle();
        assertEquals("C", ((TextView) contacts.findViewById(R.id.scroll_text)).getText().toString());
        assertTrue(host.waitFor(() -> list.getSelectedItemPosition() == 2));
        sideIndex.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));

        // Asha's row opens her details with her number; tapping the number calls it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.content).performClick();
        ShowDetailsActivityNew details = host.started(ShowDetailsActivityNew.class);
        assertEquals("Asha Rahman", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
        ListView numbers = details.findViewById(R.id.phoneno);
        assertEquals("+880 1711-000003", names(numbers, R.id.number));
        numbers.getAdapter().getView(0, null, numbers).performClick();
        CallFrameGUIActivity screen = host.started(CallFrameGUIActivity.class);
        assertTrue(host.waitFor(() -> host.standIn.events.contains("INVITE sip:" + ASHA + "@127.0.0.1 SIP/2.0")));
        screen.findViewById(R.id.call_end).performClick();
        assertTrue(host.waitFor(screen::isFinishing));

        // The star puts her under Favourites.
        View star = details.findViewById(R.id.fav);
        star.performClick();
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getBackground()).getCreatedFromResId());
        details.findViewById(R.id.ImageViewBack).performClick();
        ListView favourites = favourites(contacts);
        assertTrue(host.waitFor(() -> names(favourites, R.id.tvName).equals("Asha Rahman")));
    }

    /** Taps the SMS button of the first number row on screen; returns the number the composer opens with. */
    private String smsToFirstRow(ListView numbers) {
        assertTrue(host.waitFor(() -> numbers.getChildCount() == 2));
        numbers.getChildAt(0).findViewById(R.id.sms_button).performClick();
        return host.nextStarted(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(NewSMSActivity.class.getName())).getStringExtra("to1");
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough for both numbers in the tab
    public void eachNumbersSmsButtonTextsThatNumber() throws Exception {
        PhoneBookContainerActivity contacts = startOnContactsTab();
        // A starred contact with two numbers, written as the platform's contacts app would.
        ContentResolver resolver = host.app.getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, "Dana Wu"}, {Phone.CONTENT_ITEM_TYPE, BILAL}, {Phone.CONTENT_ITEM_TYPE, CARLA}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, raw);
            values.put(Data.MIMETYPE, row[0]);
            values.put(Data.DATA1, row[1]);
            resolver.insert(Data.CONTENT_URI, values);
        }
        long id;
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID}, RawContacts._ID + "=" + raw, null, null)) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        ContentValues starred = new ContentValues();
        starred.put(Contacts.STARRED, 1);
        resolver.update(Contacts.CONTENT_URI, starred, Contacts._ID + "=" + id, null);

        ShowDetailsActivityNew details = Robolectric.buildActivity(ShowDetailsActivityNew.class,
                new Intent(host.app, ShowDetailsActivityNew.class).putExtra("name", "Dana Wu").putExtra("_id", id)).setup().get();
        assertEquals(BILAL, smsToFirstRow(details.findViewById(R.id.phoneno)));

        // From Favourites, the details show in the tab.
        ListView favourites = favourites(contacts);
        assertTrue(host.waitFor(() -> names(favourites, R.id.tvName).equals("Dana Wu")));
        favourites.getAdapter().getView(0, null, favourites).performClick();
        ListView[] numbers = new ListView[1];
        assertTrue(host.waitFor(() -> (numbers[0] = contacts.findViewById(R.id.phoneno)) != null));
        assertEquals(BILAL, smsToFirstRow(numbers[0]));
    }
}

package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The top-up job, from the More page against the stand-in top-up server (topup-data.txt). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class TopUpTest {
    private static final String USER = "8801711000001", NUMBER = "8801711000002", REFUSED = "8801900000000";
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in, then the More page's top-up button; returns the top-up log the app started. */
    private ActivityController<TopUpLogReportActivity> openTopUp(String user, String password) throws Exception {
        host = new AppHost("1234", user, password);
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(user)));
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        host.currentTab().findViewById(R.id.button_topup).performClick();
        return started(TopUpLogReportActivity.class);
    }

    private static int position(Spinner spinner, String name) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(name)) return i;
        }
        return -1;
    }

    /** Runs the activity the app started, as the platform would. */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        return Robolectric.buildActivity(type, host.nextStarted(i -> i.getComponent().getClassName().equals(type.getName()))).setup();
    }

    /**
     * New top-up from the log (paused meanwhile): number (typed, or picked from the contacts), country, operator and
     * amount, the quote confirmed.
     */
    private void topUp(ActivityController<TopUpLogReportActivity> log, String number, boolean pick, String country, String operator,
            String amount) {
        log.get().findViewById(R.id.new_topup).performClick();
        ActivityController<MobileTopUpActivity> wizard = started(MobileTopUpActivity.class);
        log.pause();
        Spinner countries = wizard.get().findViewById(R.id.country), operators = wizard.get().findViewById(R.id.operator),
                amounts = wizard.get().findViewById(R.id.topup_amount);
        assertTrue(host.waitFor(() -> position(countries, country) >= 0));
        if (pick) {
            wizard.get().findViewById(R.id.contact_picker).performClick();
            Intent request = host.nextStarted(i -> Intent.ACTION_PICK.equals(i.getAction()));
            try (Cursor phone = host.app.getContentResolver().query(Phone.CONTENT_URI, new String[]{"_id"}, "data1 = ?", new String[]{number}, null)) {
                phone.moveToFirst();
                shadowOf(wizard.get()).receiveResult(request, Activity.RESULT_OK,
                        new Intent().setData(ContentUris.withAppendedId(request.getData(), phone.getLong(0))));
            }
            assertEquals(number, ((EditText) wizard.get().findViewById(R.id.mobile_number)).getText().toString());
        } else {
            ((EditText) wizard.get().findViewById(R.id.mobile_number)).setText(number);
        }
        countries.setSelection(position(countries, country));
        wizard.get().findViewById(R.id.next_button).performClick();
        assertTrue(host.waitFor(() -> position(operators, operator) >= 0));
        operators.setSelection(position(operators, operator));
        assertTrue(host.waitFor(() -> position(amounts, amount) >= 0));
        amounts.setSelection(position(amounts, amount));
        wizard.get().findViewById(R.id.amount_button).performClick();
        ActivityController<ConfirmTopUpActivity> confirm = started(ConfirmTopUpActivity.class);
        confirm.get().findViewById(R.id.confirm_button).performClick();
        assertTrue(host.waitFor(() -> confirm.get().isFinishing()));
        shadowOf(wizard.get()).receiveResult(confirm.getIntent(), shadowOf(confirm.get()).getResultCode(), null);
        confirm.pause().stop().destroy();
        assertTrue(wizard.get().isFinishing());
        wizard.pause().stop().destroy();
    }

    /** The status icon of the number's row in the log, 0 when it has none. */
    private static int status(TopUpLogReportActivity log, String number) {
        ListView list = log.findViewById(R.id.topup_history);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 0) continue;
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.pcl_number)).getText().toString().equals(number)
                    || ((TextView) row.findViewById(R.id.pcl_name)).getText().toString().equals(number)) {
                return shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId();
            }
        }
        return 0;
    }

    @Test
    public void topUpIsPendingThenDoneAndARefusedNumberFails() throws Exception {
        ActivityController<TopUpLogReportActivity> log = openTopUp(USER, "secret1");
        topUp(log, NUMBER, true, "Bangladesh", "Grameenphone", "100");
        assertTrue(host.topUpServer.events.contains("TOPUP 1001 " + USER + ">" + NUMBER + " 100 pending"));
        assertEquals("11.30", host.topUpServer.balance(USER));
        assertTrue(host.waitFor(() -> status(log.get(), NUMBER) == R.drawable.ic_mtu_pending));
        // Back on the log, which asks the server about its pending top-ups.
        log.resume();
        assertTrue(host.waitFor(() -> status(log.get(), NUMBER) == R.drawable.ic_mtu_success));

        topUp(log, REFUSED, false, "Bangladesh", "Robi", "50");
        assertTrue(host.topUpServer.events.contains("TOPUP 1002 " + USER + ">" + REFUSED + " 50 failed"));
        assertEquals("11.30", host.topUpServer.balance(USER));
        assertTrue(host.waitFor(() -> status(log.get(), REFUSED) == R.drawable.ic_mtu_failure));
    }

    @Test
    public void anAccountWithoutTopUpIsRefusedAtLogin() throws Exception {
        ActivityController<TopUpLogReportActivity> log = openTopUp(NUMBER, "secret2");
        log.get().findViewById(R.id.new_topup).performClick();
        ActivityController<MobileTopUpActivity> wizard = started(MobileTopUpActivity.class);
        assertTrue(host.waitFor(() -> ShadowToast.showedToast(wizard.get().getString(R.string.invalid_login))));
        assertTrue(host.topUpServer.events.contains("LOGIN refused"));
    }
}

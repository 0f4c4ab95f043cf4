package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialer.db.CallLogDatabase;
import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;
import standin.StandInMoneyServer;

/** Mobile money from the More page against the stand-in mobile-money server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class MobileMoneyTest {
    private static final String USER = "8801711000001", ACCOUNT = "01712345678";
    private AppHost host;

    /** The platform's own spinner selection: Robolectric's calls the listener at once, even on an empty list. */
    @Before
    public void setUp() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Status of the mobilemoneylog row of the transfer, or -1. */
    private int logStatus(String transactionId) {
        try (Cursor cursor = CallLogDatabase.getInstance(host.app).getTransactionCursor()) {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("transactionid")).equals(transactionId)) {
                    return cursor.getInt(cursor.getColumnIndex("status"));
                }
            }
        }
        return -1;
    }

    @Test
    public void transferConfirmedWithThePasswordIsLoggedAndItsStatusRefreshed() throws Exception {
        host = new AppHost("1234", USER, "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn(USER)));
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        assertTrue(host.waitFor(() -> host.currentTab() instanceof MorePageActivity));
        host.currentTab().findViewById(R.id.button_mobile_money).performClick();
        ActivityController<MoneyTransferActivity> screen = Robolectric.buildActivity(MoneyTransferActivity.class,
                host.nextStarted(intent -> intent.getComponent().getClassName().equals(MoneyTransferActivity.class.getName()))).setup();
        MoneyTransferActivity money = screen.get();

        money.findViewById(R.id.new_money_transfer).performClick();
        Spinner[] spinners = new Spinner[3];
        assertTrue(host.waitFor(() -> (spinners[0] = money.findViewById(R.id.country_name)) != null
                && (spinners[1] = money.findViewById(R.id.transaction_type)).getCount() == 2
                && (spinners[2] = money.findViewById(R.id.account_type)).getCount() == 2));
        assertEquals("Bangladesh", spinners[0].getSelectedItem());
        assertEquals("bKash", spinners[1].getSelectedItem());
        ((EditText) money.findViewById(R.id.transaction_number)).setText(ACCOUNT);
        ((EditText) money.findViewById(R.id.amount)).setText("500");
        money.findViewById(R.id.submit_button).performClick();
        assertTrue(host.waitFor(() -> money.findViewById(R.id.confirm_button) != null));
        assertEquals("507.50 BDT", ((TextView) money.findViewById(R.id.total_cost)).getText().toString());

        money.findViewById(R.id.confirm_button).performClick();
        MoneyTransferConfirmFragment confirm = (MoneyTransferConfirmFragment) money.getSupportFragmentManager()
                .findFragmentByTag("MoneyTransferConfirmFragment");
        confirm.confirmationPassword.setText("secret2");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        assertEquals(money.getString(R.string.password_is_not_correct), confirm.errorMessageHolder.getText().toString());
        long typed = System.currentTimeMillis();
        host.waitFor(() -> System.currentTimeMillis() > typed + 1000);
        assertTrue(host.moneyServer.transfers.isEmpty());

        confirm.confirmationPassword.setText("secret1");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        assertTrue(host.waitFor(() -> host.moneyServer.transfers.size() == 1));
        String id = host.moneyServer.transfers.keySet().iterator().next();
        StandInMoneyServer.Transfer transfer = host.moneyServer.transfers.get(id);
        assertEquals(USER + " 7 bKash Personal " + ACCOUNT + " 500", String.join(" ", transfer.user, transfer.country,
                transfer.transactionType, transfer.accountType, transfer.account, transfer.amount));
        assertTrue(host.waitFor(() -> logStatus(id) == 2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView[] history = new ListView[1];
        assertTrue(host.waitFor(() -> (history[0] = money.findViewById(R.id.money_transfer_history)) != null
                && history[0].getAdapter() != null && history[0].getAdapter().getCount() == 2));
        assertEquals(ACCOUNT, ((TextView) history[0].getAdapter().getView(1, null, history[0]).findViewById(R.id.pcl_name)).getText().toString());

        // Opened again while the transfer is pending, the log checks it on a new connection; then the reload.
        screen.pause().stop().destroy();
        host.currentTab().findViewById(R.id.button_mobile_money).performClick();
        MoneyTransferActivity again = host.started(MoneyTransferActivity.class);
        assertTrue(host.waitFor(() -> transfer.status() == 1));
        again.findViewById(R.id.reload_pending_transaction).performClick();
        assertTrue(host.waitFor(() -> logStatus(id) == 1));
    }
}

package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity {
	private MoneyTransferReportFragment reportFragment;
	private MoneyTransferInputFragment inputFragment;
	private MoneyTransferConfirmFragment confirmFragment;

	public static boolean inProgress = false;

	public static MoneyTransferManager moneyTransferManager;
	public static PaymentHelper paymentHelper;
	public static CounterpartyCache counterpartyCache;
	Handler handler;
	AlertDialog.Builder messageDialogBuilder;
	AlertDialog.Builder blockingDialogBuilder;
	public ArrayList countryList;
	public String previousPageName = "";
	public String currentPageName = "";

	android.support.v4.app.FragmentTransaction fragmentTransaction;
	public int fragmentState;

	public int pageState;
	public int pageCount;

	static void showMessageDialog(MoneyTransferActivity activity, String message) {
		activity.messageDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.yes, new MessageDialogListener(activity));
		activity.messageDialogBuilder.show();
	}

	static void showBlockingDialog(MoneyTransferActivity activity, String message, boolean flag) {
		activity.blockingDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.yes, new BlockingDialogListener(activity, flag));
		activity.blockingDialogBuilder.setCancelable(false);
		activity.blockingDialogBuilder.show();
	}

	public final void setInfoText(String info) {
		((TextView) findViewById(R.id.info)).setText(info);
	}

	public final void startTransfer(String[] paramArray) {
		new TransferTask(this, paramArray).execute("");
	}

	private BroadcastReceiver transferResultReceiver = new TransferResultReceiver(this);

	private StateReceiver stateReceiver = new StateReceiver(this, (byte) 0);

	public final void setRegistrationStatus(boolean registered) {
		int drawale;
		if (registered) {
			drawale = R.drawable.active;
		} else {
			drawale = R.drawable.inactive;
		}
		findViewById(R.id.registration_status).setBackgroundResource(drawale);
	}

	private RequestListener requestListener = new RequestListener(this, (byte) 0);

	public final void showReportFragment() {
		Log.v("LogMobileMoney",
				"switchToMoneyTransferReportFragment: "
						+ reportFragment.n());

		try {
			
			pageState = 0;
			fragmentState = 0;
			pageCount = 0;
			if (!reportFragment.n()) {
				previousPageName = currentPageName;
				currentPageName = "MoneyTransferReportFragment";
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction().b(R.id.mobile_money_page_container,
								reportFragment,
								"MoneyTransferReportFragment");
				fragmentTransaction.b();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public final void showInputFragment() {
		Log.v("LogMobileMoney",
				"switchToMoneyTransferInputFragment: "
						+ inputFragment.n());

		try {
			if (!inputFragment.n()) {
				previousPageName = currentPageName;
				currentPageName = "MoneyTransferInputFragment";
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction().b(R.id.mobile_money_page_container,
								inputFragment,
								"MoneyTransferInputFragment");
				fragmentTransaction.b();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public final void showConfirmFragment() {
		Log.v("LogMobileMoney",
				"switchToMoneyTransferConfirmFragment: "
						+ confirmFragment.n());
		try {
			if (!confirmFragment.n()) {
				previousPageName = currentPageName;
				currentPageName = "MoneyTransferConfirmFragment";
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction().b(R.id.mobile_money_page_container,
								confirmFragment,
								"MoneyTransferConfirmFragment");
				fragmentTransaction.b();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);
	BroadcastReceiver splashReceiver = new SplashReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moneyTransferManager = MoneyTransferManager.getInstance(this);
		paymentHelper = new PaymentHelper();
		counterpartyCache = new CounterpartyCache();

		handler = new Handler();
		countryList = new ArrayList();

		setContentView(R.layout.money_transfer_container);
		reportFragment = new MoneyTransferReportFragment();
		inputFragment = new MoneyTransferInputFragment();
		confirmFragment = new MoneyTransferConfirmFragment();
		
		showReportFragment();
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter(
						"com.elvalio.dialer.dialpad_intent_filter"));
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver,
				new IntentFilter("splash_intent"));
		
		setInfoText(ITelMobileDialerGUI.infoText);
		setRegistrationStatus(SIPProvider.registered);

		if (!SIPProvider.getConfig().VOIP) {
			findViewById(R.id.registration_status).setVisibility(4);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		moneyTransferManager.release();
		try {
			// The splash receiver was registered with the local broadcast manager
			LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(transferResultReceiver);
		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		}

	}

	protected void onResume() {
		super.onResume();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("counrty_list_action");
		localIntentFilter.addAction("login_success_action");
		localIntentFilter.addAction("amount_action");
		localIntentFilter.addAction("money_transfer_action");
		registerReceiver(transferResultReceiver, localIntentFilter);

		Log.v("LogMobileMoney", "onResume-Activity");

	}

	public final void sendDialerLoginRequest() {
		Log.v("MobileMoneyActivity", "sendDialerLoginRequest");

		new DialerLoginTask(this, (byte) 0).execute();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment0 = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
		
		if(fragment0 != null && fragment0.p()){
			showInputFragment();
		}
		else{
			Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");

			if(fragment1 != null && fragment1.p()){
				showReportFragment();
			}
			else {
				Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");

				// Check if fragment 2 exists
				if (fragment2 != null && fragment2.p()){
						super.onBackPressed();
				}
			}
		}
	}
}

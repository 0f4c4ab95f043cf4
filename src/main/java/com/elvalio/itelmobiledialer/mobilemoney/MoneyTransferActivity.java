/*
 * Runs a mobile money transfer flow as three fragments that take turns in one container: the
 * transfer history, the input form and the confirmation. Server replies arrive as broadcasts on
 * transferResultReceiver, which is registered only between onResume and onPause: a quote opens the
 * confirm page, and a transfer result is saved to CallLogDatabase and shown in a dialog that
 * cannot be cancelled. The static transactionDetails, mobileMoneyClient and transactionInProgress
 * are shared with the fragments and the background tasks. Back steps from confirm to input, from
 * input to history, and from history out of the activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.MobileMoneyEntry;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;
import java.util.Date;

public class MoneyTransferActivity extends FragmentActivity {
	private MoneyTransferLogFragment reportFragment;
	private MoneyTransferInputFragment inputFragment;
	private MoneyTransferConfirmFragment confirmFragment;

	/**
	 * Static, so other classes can read it; it is cleared here once a transfer result arrives.
	 */
	public static boolean transactionInProgress = false;

	/**
	 * Reassigned on each onCreate, and its connection is closed in onDestroy.
	 */
	public static MobileMoneyClient mobileMoneyClient;

	/**
	 * The transfer being prepared: filled by the input page, shown and sent by the confirm page.
	 */
	static final class TransferDetails {
		String serviceId = "";
		String transactionType = "";
		String accountType = "";
		String accountNumber = "";
		String amount = "";
		String notificationNumber = "";
	}

	/**
	 * Static, so the details outlive a recreate of this activity.
	 */
	static TransferDetails transactionDetails = new TransferDetails();
	Handler handler;
	AlertDialog.Builder messageDialogBuilder;
	AlertDialog.Builder blockingDialogBuilder;
	public ArrayList countryList;
	public String previousPageName = "";
	public String currentPageName = "";
	public String transactionFilter = "";
	public int savedCountryIndex;
	public int savedTransactionTypeIndex;
	public int savedAccountTypeIndex;

	androidx.fragment.app.FragmentTransaction fragmentTransaction;
	/**
	 * Reset to 0, together with pageState and pageCount, every time the history page is requested.
	 */
	public int fragmentState;

	public int pageState;
	public int pageCount;

	/**
	 * The builder is kept on the activity, and its only button dismisses the dialog through
	 * DismissClickListener.
	 */
	static void showMessageDialog(MoneyTransferActivity activity, String message) {
		activity.messageDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.yes, new DismissClickListener());
		activity.messageDialogBuilder.show();
	}

	static void showBlockingDialog(MoneyTransferActivity activity, String message, boolean flag) {
		activity.blockingDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.yes, new RetryClickListener(activity, flag));
		// Without cancel, the user can only leave the dialog through the button, which runs
		// RetryClickListener with the given flag.
		activity.blockingDialogBuilder.setCancelable(false);
		activity.blockingDialogBuilder.show();
	}

	public final void setInfoText(String info) {
		((TextView) findViewById(R.id.info)).setText(info);
	}

	/**
	 * Server replies of the flow. A login answered while a status check waits sends that check
	 * again, now with the login's nonce; other logins only close the progress dialog. A quote opens
	 * the confirm page, and a transfer result is logged and shown.
	 */
	private BroadcastReceiver transferResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onResume admits only four actions, so the last two branches
			// handle only the country list and login replies.
			if (intent.getAction().equals("amount_action")) {
				MobileMoneyClient.progressDialog.dismiss();
				showConfirmFragment();
			} else if (intent.getAction().equals("money_transfer_action")) {
				MoneyTransferConfirmFragment.progressDialog.dismiss();
				transactionInProgress = false;
				MobileMoneyEntry entry = new MobileMoneyEntry();
				// topUpId and statusId must be decimal integer strings, because parseInt throws on
				// anything else; for example, "1024" is stored as 1024.
				entry.transactionId = Integer.parseInt(mobileMoneyClient.transactionInfo.topUpId);
				entry.number = transactionDetails.accountNumber;
				entry.amount = transactionDetails.amount;
				entry.status = Integer.parseInt(mobileMoneyClient.transactionInfo.statusId);
				// The time stored is when the reply was received, in epoch milliseconds.
				entry.date = (new Date()).getTime();
				CallLogDatabase.getInstance(context).addTransaction(entry);
				showBlockingDialog(MoneyTransferActivity.this,
						mobileMoneyClient.transactionInfo.statusMessage, true);
			} else if (MoneyTransferLogFragment.transferPending) {
				// The task gets every pending id from the database; the single empty string is
				// only a placeholder argument for execute.
				new CheckStatusTask(MoneyTransferActivity.this, CallLogDatabase.getInstance(context)
						.getPendingTransactionIds()).execute(new String[]{""});
			} else {
				MobileMoneyClient.progressDialog.dismiss();
			}
		}
	};

	public final void setRegistrationStatus(boolean registered) {
		int drawale;
		if (registered) {
			drawale = R.drawable.active;
		} else {
			drawale = R.drawable.inactive;
		}
		findViewById(R.id.registration_status).setBackgroundResource(drawale);
	}

	/**
	 * The page counters are reset before the isAdded check, so they are cleared even when the
	 * history is already showing.
	 */
	public final void showReportFragment() {
		Log.v("LogMobileMoney",
				"switchToMoneyTransferReportFragment: "
						+ reportFragment.isAdded());

		try {
			
			pageState = 0;
			fragmentState = 0;
			pageCount = 0;
			// The isAdded guard keeps a fragment from replacing itself and leaves the page names
			// unchanged when nothing is swapped.
			if (!reportFragment.isAdded()) {
				previousPageName = currentPageName;
				currentPageName = "MoneyTransferReportFragment";
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction().replace(R.id.mobile_money_page_container,
								reportFragment,
								"MoneyTransferReportFragment");
				fragmentTransaction.commit();
			}
			
		} catch (Exception ex) {
			// Exceptions from commit, such as committing after the state has been saved, are only
			// printed, and the page stays as it was.
			ex.printStackTrace();
		}
	}
	public final void showInputFragment() {
		Log.v("LogMobileMoney",
				"switchToMoneyTransferInputFragment: "
						+ inputFragment.isAdded());

		try {
			if (!inputFragment.isAdded()) {
				previousPageName = currentPageName;
				currentPageName = "MoneyTransferInputFragment";
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction().replace(R.id.mobile_money_page_container,
								inputFragment,
								"MoneyTransferInputFragment");
				fragmentTransaction.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public final void showConfirmFragment() {
		Log.v("LogMobileMoney",
				"switchToMoneyTransferConfirmFragment: "
						+ confirmFragment.isAdded());
		try {
			if (!confirmFragment.isAdded()) {
				previousPageName = currentPageName;
				currentPageName = "MoneyTransferConfirmFragment";
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction().replace(R.id.mobile_money_page_container,
								confirmFragment,
								"MoneyTransferConfirmFragment");
				fragmentTransaction.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private BroadcastReceiver dialpadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// If both keys are present, only the balance is applied.
				if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
					setInfoText(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
				} else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
					setRegistrationStatus(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
				}
			}
		}
	};

	/**
	 * The service's exit command closes this screen too.
	 */
	BroadcastReceiver splashReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("exit")) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mobileMoneyClient = MobileMoneyClient.getInstance(this);

		handler = new Handler();
		countryList = new ArrayList();

		setContentView(R.layout.money_transfer_container);
		// Fresh fragments are made on each creation, so after recreate the flow starts again from
		// the history page.
		reportFragment = new MoneyTransferLogFragment();
		inputFragment = new MoneyTransferInputFragment();
		confirmFragment = new MoneyTransferConfirmFragment();
		
		showReportFragment();
		// These two receivers use the local broadcast manager and live from onCreate to onDestroy,
		// while transferResultReceiver is registered on the Context only while the activity is
		// resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter(
						"com.elvalio.dialer.dialpad_intent_filter"));
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver,
				new IntentFilter("splash_intent"));
		
		// The current values are read from static fields, because the receiver registered above
		// only sees updates sent from now on.
		setInfoText(ITelMobileDialerGUI.balanceText);
		setRegistrationStatus(SIPProvider.registered);

		if (!SIPProvider.getConfig().VOIP) {
			// INVISIBLE hides the indicator but keeps its space in the layout.
			findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mobileMoneyClient.closeConnection();
		try {
			// Both receivers were registered with the local broadcast manager in onCreate
			LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
		try {
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered; that case is only printed.
			unregisterReceiver(transferResultReceiver);
		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		}

	}

	protected void onResume() {
		super.onResume();
		IntentFilter localIntentFilter = new IntentFilter();
		// Action strings must match the senders exactly, spelling included.
		localIntentFilter.addAction("counrty_list_action");
		localIntentFilter.addAction("login_success_action");
		localIntentFilter.addAction("amount_action");
		localIntentFilter.addAction("money_transfer_action");
		// Replies that arrive while the activity is paused reach no receiver here.
		registerReceiver(transferResultReceiver, localIntentFilter);

		Log.v("LogMobileMoney", "onResume-Activity");

	}

	public final void sendDialerLoginRequest() {
		Log.v("MobileMoneyActivity", "sendDialerLoginRequest");

		new LoginTask().execute();
	}

	/**
	 * Connects if needed and logs in; the reply brings the country list.
	 */
	final class LoginTask extends AsyncTask<Void, Void, Void> {
		final MoneyTransferActivity activity = MoneyTransferActivity.this;

		@Override
		protected void onPreExecute() {
			// The old progress dialog is closed before a new one is shown, so only one spinner is
			// ever on screen.
			MobileMoneyClient.progressDialog.dismiss();
			MobileMoneyClient.progressDialog = ProgressDialog.show(activity,
					getString(R.string.getting_data), getString(R.string.please_wait));
			MobileMoneyClient.progressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The connection is made on the background thread because network calls may not run on
			// the main thread; it is checked again afterwards because connect can fail.
			if (!mobileMoneyClient.isConnected()) {
				mobileMoneyClient.connect();
			}
			if (mobileMoneyClient.isConnected()) {
				MobileMoneyProtocol.sendLoginRequest(mobileMoneyClient.getSocket(),
						MobileMoneyClient.userName, MobileMoneyClient.password);
			} else {
				MobileMoneyClient.progressDialog.dismiss();
				// The notice is posted to the handler so that it runs on the main thread.
				handler.post(new ConnectionClosedDialogToast(this));
			}
			return null;
		}
	}

	/**
	 * The transfer is over (answered or left to a later status check): back to the history.
	 */
	public final void finishTransfer() {
		// This also resets pageState, fragmentState and pageCount to 0.
		showReportFragment();
	}

	/**
	 * The connection is gone: the screen is built again, starting from the history.
	 */
	public final void handleConnectionLost() {
		// recreate runs onDestroy, which closes the client connection, and then onCreate, which
		// shows the history page again.
		recreate();
	}

	@Override
	public void onBackPressed() {
		// Checked from the deepest page outward, so confirm goes back to input and input goes back
		// to history; if no known page is visible, back does nothing.
		Fragment fragment0 = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
		
		if(fragment0 != null && fragment0.isVisible()){
			showInputFragment();
		}
		else{
			Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");

			if(fragment1 != null && fragment1.isVisible()){
				showReportFragment();
			}
			else {
				Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");

				// Check if fragment 2 exists
				if (fragment2 != null && fragment2.isVisible()){
						// Only from the visible history page does back run the default behaviour
						// and leave the activity.
						super.onBackPressed();
				}
			}
		}
	}
}

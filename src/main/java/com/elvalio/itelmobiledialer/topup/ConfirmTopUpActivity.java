/*
 * Shows a confirmation screen for a mobile top-up and records its outcome. The intent gives the
 * number and the country, operator and service indices. onCreate uses them to pick names and
 * amounts from the shared TopUpEngine, so the engine's lists and amountResult must already be
 * filled. Confirm hands off to ConfirmClickListener. A later TOP_UP broadcast is shown as a toast,
 * stored as a MobileMoneyEntry in CallLogDatabase, and ends the screen with RESULT_OK. Balance and
 * registration updates arrive through LocalBroadcaster for the whole life of the activity, while
 * topUpReceiver is live only between onResume and onPause.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.MobileMoneyEntry;
import broadcast.LocalBroadcaster;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

import java.util.Date;

public class ConfirmTopUpActivity extends Activity {
	/**
	 * Package-private so ConfirmClickListener can send it. It is also saved into the log entry
	 * when the result arrives.
	 */
	String mobileNumber = null;
	private int	countryIndex = 0;
	/**
	 * Indexes both engine.operatorList.operators and engine.operatorList.amountsByOperator.
	 * ConfirmClickListener reads it too.
	 */
	int	operatorIndex = 0;
	private int serviceIndex = 0;
	
	private BroadcastReceiver	topUpReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			TopUpEngine.progressDialog.dismiss();
			// The filter holds only this action, so this check is the one path that does anything.
			if(intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP")) {
				Toast.makeText(ConfirmTopUpActivity.this, engine.topUpResult.statusMessage, Toast.LENGTH_LONG).show();
				MobileMoneyEntry entry = new MobileMoneyEntry();
				// topUpId and statusId must hold decimal integers (for example "42" becomes 42).
				// parseInt throws NumberFormatException for anything else.
				entry.transactionId = Integer.parseInt(engine.topUpResult.topUpId);
				entry.number = mobileNumber;
				// The amount comes from the engine's amountResult, not from the reply, so it is
				// the value shown on this screen.
				entry.amount = engine.amountResult.topUpAmount;
				entry.status = Integer.parseInt(engine.topUpResult.statusId);
				// Stored as milliseconds since the epoch, taken when the broadcast is handled.
				entry.date = (new Date()).getTime();
				CallLogDatabase.getInstance(ConfirmTopUpActivity.this).addTopUp(entry);
				ConfirmTopUpActivity.this.setResult(RESULT_OK);
				finish();
			}
		}
		
	};
	
	/**
	 * If a bundle carries both keys, only the balance is shown. A broadcast without extras is
	 * ignored.
	 */
	private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
					showInfo(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
				} else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
					showRegistrationStatus(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
				}
			}
		}
	};
	
	private TextView	mobileNumberView = null;
	private TextView	topUpAmountView = null;
	private TextView	countryView =null;
	private TextView	operatorView = null;
	private TextView	serviceTypeView = null;
	private TextView	costView = null;
	/**
	 * Created in onCreate on the main thread. showInfo, showRegistrationStatus and ToastRunnable
	 * post through it, so they may be called from other threads.
	 */
	Handler	handler = null;
	/**
	 * Shared engine from TopUpEngine.getInstance. It holds the lists and amount results from
	 * earlier steps, which this screen only reads.
	 */
	TopUpEngine	engine = null;
	
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before showInfo and showRegistrationStatus run below, because both post
		// through it.
		handler = new Handler();
		setContentView(R.layout.mtu_confirm);
		
		mobileNumber = getIntent().getStringExtra("mobile");
		// Missing extras default to 0, which picks the first country, operator and service.
		countryIndex = getIntent().getIntExtra("country_index", 0);
		operatorIndex = getIntent().getIntExtra("opeartor_index", 0);
		serviceIndex = getIntent().getIntExtra("service_index", 0);
		
		LocalBroadcaster.getInstance(this).registerReceiver(balanceReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		// Seeds the header with the current balance and registration state, so it is filled before
		// the first broadcast comes in.
		showInfo(ITelMobileDialerGUI.balanceText);
		showRegistrationStatus(SIPProvider.registrationStatus);
		
		engine = TopUpEngine.getInstance(this);
		
		mobileNumberView = (TextView) findViewById(R.id.mobile_number);
		topUpAmountView = (TextView) findViewById(R.id.topup_amount);
		countryView = (TextView) findViewById(R.id.country);
		operatorView = (TextView) findViewById(R.id.operator);
		serviceTypeView = (TextView) findViewById(R.id.service_type);
		costView = (TextView) findViewById(R.id.cost);
		
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackButtonListener(this));
		
		Button confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		
		mobileNumberView.setText(mobileNumber);
		// Joins amount and currency with a space, for example "10" and "USD" give "10 USD".
		topUpAmountView.setText(engine.amountResult.topUpAmount + " " + engine.operatorList.currency);
		countryView.setText(engine.countryList.countries.get(countryIndex).getName());
		operatorView.setText(engine.operatorList.operators.get(operatorIndex).getName());
		// The service is looked up by operator first and then by service index. Both must be in
		// range, or get throws IndexOutOfBoundsException.
		serviceTypeView.setText(engine.operatorList.amountsByOperator.get(operatorIndex).get(serviceIndex).getName());
		// Appends to the label text already set in the layout, for example "Cost:" becomes "Cost:
		// 5.20 EUR".
		costView.setText(costView.getText() + " " + engine.amountResult.orgCost + " " + engine.amountResult.systemCurrency);
		
	}

	public final void showInfo(final String message) {
		handler.post(new Runnable() {
			public final void run() {
				TextView infoView = (TextView) findViewById(R.id.info);
				infoView.setText(message);
			}
		});
	}

	public final void showRegistrationStatus(final boolean registered) {
		// The drawable is chosen on the caller's thread. Only applying it to the view is posted to
		// the main thread.
		final int regStatus = registered ? R.drawable.active : R.drawable.inactive;
		handler.post(new Runnable() {
			public final void run() {
				
				ImageView imageView = (ImageView) findViewById(R.id.registration_status);
				imageView.setBackgroundResource(regStatus);
			}
		});
	}
	
	protected final void onDestroy() {
		LocalBroadcaster.getInstance(this).unregisterReceiver(balanceReceiver);
		super.onDestroy();
	}

	protected final void onPause() {
		// Pairs with the registration in onResume, so a result that comes while the screen is not
		// in the foreground is not recorded here.
		unregisterReceiver(topUpReceiver);
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	protected final void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP");
		registerReceiver(topUpReceiver, filter);
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	protected final void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

}

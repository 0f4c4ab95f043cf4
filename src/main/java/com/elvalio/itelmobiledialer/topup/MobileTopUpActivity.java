package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialerplus.R;

import protocol.ByteReader;
import protocol.ProtocolUtil;

import java.util.ArrayList;

/**
 * Top-up wizard: step 0 picks the country, step 1 the operator and amount for the entered number.
 * Each step's list arrives from the engine as a broadcast; the amount quote opens the confirm
 * screen.
 */
public class MobileTopUpActivity extends Activity {
	EditText numberInput;
	int step = 0;
	View countryPanel;
	View operatorPanel;
	View topUpPanel;
	Spinner countrySpinner;
	Spinner operatorSpinner;
	Spinner amountSpinner;
	TopUpEngine engine;
	Handler handler;
	int selectedOperatorIndex = 0;

	private BroadcastReceiver topUpReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			TopUpEngine.progressDialog.dismiss();
			if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST")) {
				countrySpinner.setAdapter(namesAdapter(engine.countryList.countries));
			} else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST")) {
				operatorSpinner.setAdapter(namesAdapter(engine.operatorList.operators));
			} else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT")) {
				Intent confirm = new Intent(MobileTopUpActivity.this, ConfirmTopUpActivity.class);
				confirm.putExtra("mobile", numberInput.getText().toString());
				confirm.putExtra("country_index", countrySpinner.getSelectedItemPosition());
				confirm.putExtra("opeartor_index", selectedOperatorIndex);
				confirm.putExtra("service_index", amountSpinner.getSelectedItemPosition());
				startActivityForResult(confirm, 1);
			} else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED")) {
				Toast.makeText(MobileTopUpActivity.this, R.string.invalid_login, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_topup);
		engine = TopUpEngine.getInstance(this);
		handler = new Handler();

		numberInput = (EditText) findViewById(R.id.mobile_number);
		countryPanel = findViewById(R.id.country_panel);
		operatorPanel = findViewById(R.id.operator_panel);
		topUpPanel = findViewById(R.id.topup_panel);
		countrySpinner = (Spinner) findViewById(R.id.country);
		operatorSpinner = (Spinner) findViewById(R.id.operator);
		amountSpinner = (Spinner) findViewById(R.id.topup_amount);

		operatorSpinner.setOnItemSelectedListener(new OperatorSelectedListener(this));
		findViewById(R.id.contact_picker).setOnClickListener(new ClearButtonClickListener(this));
		findViewById(R.id.next_button).setOnClickListener(new TopUpButtonClickListener(this));
		findViewById(R.id.amount_button).setOnClickListener(new AmountButtonClickListener(this));
		findViewById(R.id.back_button).setOnClickListener(new BackButtonClickListener(this));

		// Registered before the country list is asked for, so the answer cannot come first.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
		filter.addAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
		registerReceiver(topUpReceiver, filter);
		new ActivityConnectTask().execute();
	}

	@Override
	protected final void onDestroy() {
		unregisterReceiver(topUpReceiver);
		super.onDestroy();
	}

	/**
	 * 12321 is the contact pick of ClearButtonClickListener; any other answered request is the
	 * confirm screen, after which the wizard closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 12321) {
			String number = ContactUtil.getInstance().getPhoneNumber(this, data.getData());
			if (number != null) {
				numberInput.setText(number.replaceAll("\\D", ""));
			}
		} else {
			finish();
		}
	}

	/**
	 * The amount request needs a number to top up.
	 */
	boolean isInputValid() {
		if (numberInput.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Shows the amounts of the operator with this name; an unknown name changes nothing.
	 */
	static void setSelectedOperator(MobileTopUpActivity activity, String operatorName) {
		ArrayList<TopUpItem> operators = activity.engine.operatorList.operators;
		for (int i = 0; i < operators.size(); i++) {
			if (operators.get(i).getName().equals(operatorName)) {
				activity.selectedOperatorIndex = i;
				activity.amountSpinner.setAdapter(
						activity.namesAdapter(activity.engine.operatorList.amountsByOperator.get(i)));
				return;
			}
		}
	}

	final ArrayAdapter<String> namesAdapter(ArrayList<TopUpItem> items) {
		ArrayList<String> names = new ArrayList<String>();
		for (TopUpItem item : items) {
			names.add(item.getName());
		}
		return new ArrayAdapter<String>(this, R.layout.simple_spinner_item, names);
	}

	/**
	 * Connects if needed and asks for the country list (type 266); the list comes back as the
	 * TOP_UP_COUNTRY_LIST broadcast.
	 */
	final class ActivityConnectTask extends AsyncTask<Void, Void, Void> {
		final MobileTopUpActivity activity = MobileTopUpActivity.this;

		@Override
		protected void onPreExecute() {
			TopUpEngine.progressDialog.dismiss();
			TopUpEngine.progressDialog = ProgressDialog.show(activity, "",
					getString(R.string.please_wait));
			TopUpEngine.progressDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!engine.isConnected()) {
				engine.connect();
			}

			if (!engine.isConnected()) {
				TopUpEngine.progressDialog.dismiss();
				handler.post(new ActivityConnectFailedRunnable(this));
				return null;
			}

			Log.v("TopUpEngine", "sendTopupCountryListRequest ");
			ByteReader writer = new ByteReader(266);
			writer.begin();
			writer.writeString(769, TopUpEngine.accountId);
			writer.writeString(770, ProtocolUtil.hash(engine.challengePassword + TopUpEngine.accountId
					+ TopUpEngine.accountKey));
			try {
				engine.getSocket().getOutputStream().write(writer.build());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("TopUpEngine", "while writing socket closed!!");
			}
			return null;
		}
	}
}

/*
 * Drives the input screen of a mobile money transfer, where the user picks a country, a
 * transaction type and an account type from three spinners and enters numbers and an amount. Data
 * arrives through the receiver registered in onResume: country and login broadcasts refill the
 * country spinner, and the bank list broadcast fills transaction types from bankInfo.operatorNames
 * and account types from the matching topUpNames entry. startServiceRequest stores a country id
 * and runs ServiceTypeRequestTask, which sends that id to the server. AmountRequestTask saves the
 * spinner positions on the activity, refills the shared transactionDetails and sends the amount
 * request. The tasks share the static MobileMoneyClient.progressDialog, the static client on
 * MoneyTransferActivity and the static sessionInitialized flag.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class MoneyTransferInputFragment extends Fragment {

	Spinner transactionTypeSpinner;
	ArrayList<String> transactionTypes;
	private Spinner accountTypeSpinner;
	private Spinner countrySpinner;
	private TextView amountLabel;

	private ArrayList<String> countryNames;
	private ArrayList<String> accountTypes;
	private ArrayList<Integer> indexList;
	private ArrayAdapter<String> accountTypeAdapter;
	private ArrayAdapter<String> transactionTypeAdapter;
	private ArrayAdapter<String> countryAdapter;
	EditText transactionNumberField;
	EditText amountField;
	EditText notificationNumberField;
	LinearLayout accountNumberHolder;
	
	
	/**
	 * Parallel to serviceTypeAccounts: the account types for serviceTypes.get(i) are
	 * serviceTypeAccounts.get(i), which is how loadAccountTypes finds them.
	 */
	ArrayList<String> serviceTypes;
	private ArrayList<ArrayList<String>> serviceTypeAccounts;
	/**
	 * Server id of the chosen country, taken from countryList by startServiceRequest; the default
	 * 0 makes ServiceTypeRequestTask send nothing.
	 */
	private int selectedServiceId = 0;
	
	/**
	 * True from onCreate until the first onPause. onResume reloads data only while it is true and
	 * otherwise just sets it back, so creation followed by resume loads the lists, but pause
	 * followed by resume does not.
	 */
	boolean active;	
	private Handler handler;
	/**
	 * Values that fillTransactionParams copies into transactionDetails; all three are reset to
	 * empty when returning from the report page.
	 */
	String accountNumber = "";
	String confirmationCode = "";
	String notificationNumber = "";
	
	
	/**
	 * True when the previous page was the confirm page; the load methods then select the indexes
	 * saved on the activity by AmountRequestTask instead of their defaults.
	 */
	boolean restoringSelection = false;
	/**
	 * Used by the country list broadcast both as the spinner position to select and as the
	 * countryList index passed to startServiceRequest.
	 */
	int countryIndex;
	int transactionTypeIndex;
	/**
	 * Set by ServiceTypeRequestTask before it runs; while it is set, the next country list
	 * broadcast calls startServiceRequest again for countryIndex and then clears it.
	 */
	boolean pendingCountrySelect = false;
	String returnFragmentName;


	/**
	 * Written on a background thread by InitSessionTask and read on the main thread by
	 * AmountRequestTask, hence volatile. Once true, AmountRequestTask keeps whatever progress
	 * dialog is showing instead of opening a new one.
	 */
	public static volatile boolean sessionInitialized = false;

	public MoneyTransferInputFragment() {
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		active = true;	
		returnFragmentName = ((MoneyTransferActivity)getActivity()).previousPageName;
		// Calling equals on the literal gives false instead of throwing when previousPageName is
		// null.
		restoringSelection = "MoneyTransferConfirmFragment".equals(returnFragmentName);
	}	
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.money_transfer_input_layout, container, false);		
		
		// The adapters below are bound to these list objects, so later loads must clear and refill
		// them in place; replacing a list would leave its adapter showing the old one.
		countryNames = new ArrayList<String>();
		transactionTypes = new ArrayList<String>();
		accountTypes = new ArrayList<String>();
		indexList = new ArrayList<Integer>();
		
		serviceTypes = new ArrayList<String>();
		serviceTypeAccounts = new ArrayList<ArrayList<String>>();

		ScrollView scrollHolder = (ScrollView)v.findViewById(R.id.input_holder);
		accountNumberHolder = (LinearLayout)v.findViewById(R.id.account_number_holder);
		LinearLayout notificationNumberHolder = (LinearLayout)v.findViewById(R.id.notification_number_holder);

		ImageButton transactionNumberPicker = (ImageButton)v.findViewById(R.id.contact_picker);
		transactionNumberPicker.setOnClickListener(new CancelClickListener(this));

		ImageButton notificationNumberPicker = (ImageButton)v.findViewById(R.id.notification_contact_picker);
		notificationNumberPicker.setOnClickListener(new ConfirmActionClickListener(this));

		amountLabel = (TextView)v.findViewById(R.id.amount_label);
		transactionNumberField = (EditText)v.findViewById(R.id.transaction_number);
		amountField = (EditText)v.findViewById(R.id.amount);
		notificationNumberField = (EditText)v.findViewById(R.id.notification_number);
		
		countrySpinner = (Spinner)v.findViewById(R.id.country_name); 
		countrySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, countryNames);
		countrySpinner.setAdapter(countryAdapter);
		
		transactionTypeSpinner = (Spinner)v.findViewById(R.id.transaction_type); 
		transactionTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, transactionTypes);
		transactionTypeSpinner.setAdapter(transactionTypeAdapter);
		
		accountTypeSpinner = (Spinner)v.findViewById(R.id.account_type); 
		accountTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, accountTypes);
		accountTypeSpinner.setAdapter(accountTypeAdapter);
		
		transactionTypeSpinner.setOnItemSelectedListener(new AccountSelectionListener(this));
		 
		Button submitButton = (Button)v.findViewById(R.id.submit_button);	
		submitButton.setOnClickListener(new SubmitClickListener(this));	
			
		return v;
	}
	
	
	@Override
	public void onResume() {		
		super.onResume();
		
		
		// Created on the main thread in each resume, so runnables posted to it run on the main
		// looper.
		handler = new Handler();
		
		// Broadcasts are matched on these exact action strings, spelling included.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bank_list_action");
		intentFilter.addAction("counrty_list_action");
		intentFilter.addAction("login_success_action");
		intentFilter.addAction("retry_amount_request_action");
	
		// RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
		getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); 
		
		if(active){
			// Index 0 is only the default; loadCountries swaps in the saved index when restoring.
			loadCountries(0);
			// Back from the report page, the form is cleared so a new transfer starts from empty
			// fields and service id 0.
			if(returnFragmentName.equals("MoneyTransferReportFragment")){
				selectedServiceId = 0;
				accountNumber = "";
				confirmationCode = "";
				notificationNumber = "";
				
				transactionNumberField.setText(accountNumber);
				amountField.setText("");
				notificationNumberField.setText("");
				
			}else if(returnFragmentName.equals("MoneyTransferConfirmFragment")) {
				// Back from the confirm page, the lists are reloaded and restoringSelection makes
				// them reselect the saved positions.
				loadTransactionTypes();
			}	
		}
		else{
			active = true;
		}
		
	}	
	
	/**
	 * Runs on the main thread and dispatches on the intent action; an action outside the four
	 * registered ones is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("LogMobileMoney", "InputFragment BroadcastReceived for action  : " + intent.getAction());
			if(intent.getAction().equals("bank_list_action")){			
				serviceTypes = MoneyTransferActivity.mobileMoneyClient.bankInfo.operatorNames;
				serviceTypeAccounts = MoneyTransferActivity.mobileMoneyClient.bankInfo.topUpNames;
				loadTransactionTypes();
				
				// For example an amount string "Amount" and currency "USD" give the label "Amount
				// (USD)".
				amountLabel.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.mobileMoneyClient.bankInfo.currency));
					
				// Closes the shared progress dialog, such as the one ServiceTypeRequestTask
				// opened, now that the bank data is loaded.
				if(MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing()){
					MobileMoneyClient.progressDialog.dismiss();
				}
				
			}else if(intent.getAction().equals("counrty_list_action")){
				loadCountries(countryIndex);
				countryAdapter.notifyDataSetChanged();
				if(pendingCountrySelect){
					// The flag is cleared right after, so only the first country list broadcast
					// after a service type request repeats that request.
					startServiceRequest(MoneyTransferInputFragment.this, countryIndex);
					pendingCountrySelect = false;
				}

			}else if(intent.getAction().equals("login_success_action")){
				// After login the countries are reloaded from position 0, or from the saved index
				// when restoring.
				loadCountries(0);
				countryAdapter.notifyDataSetChanged();
			}
			else if(intent.getAction().equals("retry_amount_request_action")){
				if(MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing()){
					MobileMoneyClient.progressDialog.dismiss();
				}
				// The old dialog is closed first; the new task opens another only if
				// sessionInitialized is still false.
				new AmountRequestTask().execute();
			}
		}
	};
	
		
	/**
	 * countryIndex must be a valid index into the client's countryList, or get() throws.
	 */
	static void startServiceRequest(MoneyTransferInputFragment fragment, int countryIndex) {
		// The spinner position maps to a server id; for example position 2 stores the getId of the
		// third country in countryList.
		fragment.selectedServiceId = MoneyTransferActivity.mobileMoneyClient.countryList.get(countryIndex).getId();
		// fragment.new binds the task to the given fragment, so it sends that fragment's
		// selectedServiceId.
		fragment.new ServiceTypeRequestTask().execute();				
	}
	
	private final class ServiceTypeRequestTask extends AsyncTask<Void, Void, String>{
		
		ServiceTypeRequestTask() {}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Only one progress dialog is referenced at a time, so any showing one is closed
			// before the static field is replaced.
			if(MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing()){
				MobileMoneyClient.progressDialog.dismiss();
			}
			
			MobileMoneyClient.progressDialog = ProgressDialog.show(MoneyTransferInputFragment.this.getActivity(), MoneyTransferInputFragment.this.getString(R.string.getting_data), MoneyTransferInputFragment.this.getString(R.string.please_wait));	
			MobileMoneyClient.progressDialog.setCancelable(true);
			
			// Marks that a service type request is under way so the next country list broadcast
			// repeats it.
			pendingCountrySelect = true;
			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			String result = null;
			
			if(!MoneyTransferActivity.mobileMoneyClient.isConnected()){
				Log.v("Tamsin", "not connected");	
				
				MoneyTransferActivity.mobileMoneyClient.connect();
			}		
						
			if(MoneyTransferActivity.mobileMoneyClient.isConnected()){
				// With the default id 0 nothing is sent and the result stays null, so
				// onPostExecute does nothing and the dialog stays open.
				if(selectedServiceId > 0){										
					Log.v("Tamsin", "requesting.." + selectedServiceId);		
															
					MobileMoneyProtocol.sendServiceTypeRequest(MoneyTransferActivity.mobileMoneyClient.getSocket(), MobileMoneyClient.userName, MobileMoneyClient.password, selectedServiceId + "");
				}
			}
			else {
				MobileMoneyClient.progressDialog.dismiss();
				result = "NOT_CONNECTED";
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result != null && result.equals("NOT_CONNECTED")){
				if(MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing()){
					MobileMoneyClient.progressDialog.dismiss();
				}
				
				showErrorDialog(MoneyTransferInputFragment.this, getString(R.string.connection_closed_alert));
			}
		}				
	}
	
	/**
	 * Fills the country list from the client's countryList. When restoring, the saved index
	 * overrides the index passed in.
	 */
	private void loadCountries(int index){
		// Refilled in place from countryList so countryAdapter keeps its list; an empty
		// countryList leaves the spinner empty.
		countryNames.clear();				
		for(int i = 0; i < MoneyTransferActivity.mobileMoneyClient.countryList.size(); ++i){
			countryNames.add(MoneyTransferActivity.mobileMoneyClient.countryList.get(i).getName());
		}	
		countryAdapter.notifyDataSetChanged();
		
		if (restoringSelection) {
			// The saved index wins over the argument, so loadCountries(0) with saved index 3
			// selects position 3.
			index = ((MoneyTransferActivity)getActivity()).savedCountryIndex;
		}
		countrySpinner.setSelection(index);
	}
	
	
	/**
	 * Rebuilds the transaction type list from bankInfo.operatorNames, selects position 0 or the
	 * saved index, and then loads the account types for that entry. A null or empty operatorNames
	 * leaves the list empty.
	 */
	private void loadTransactionTypes(){
		transactionTypes.clear();
		accountTypes.clear();
		indexList.clear();
		
		serviceTypes = MoneyTransferActivity.mobileMoneyClient.bankInfo.operatorNames; 
		if(serviceTypes != null && serviceTypes.size() > 0){
			for(int i = 0; i < serviceTypes.size(); ++i){
			 	transactionTypes.add(serviceTypes.get(i));
			}
		}
				
		transactionTypeAdapter.notifyDataSetChanged();
		accountTypeAdapter.notifyDataSetChanged();

		// When restoring, the saved index replaces 0, for example reselecting the third operator
		// if 2 was saved.
		int selectedIndex = 0;
		if (restoringSelection) {
			selectedIndex = ((MoneyTransferActivity)getActivity()).savedTransactionTypeIndex;
		}		
		transactionTypeSpinner.setSelection(selectedIndex);
		// Account types load only when the index is within operatorNames.
		if (serviceTypes != null && selectedIndex < serviceTypes.size()) {
			loadAccountTypes(serviceTypes.get(selectedIndex));
		}
	}
	
	/**
	 * Finds transactionType in operatorNames and fills accountTypes from the topUpNames entry at
	 * the same index, then selects position 0 or the saved account index.
	 */
	final void loadAccountTypes(String transactionType){
		// -1 means transactionType has not been found yet.
		int item_index = -1; 
		
		accountTypes.clear();
		indexList.clear();
		
		// Both lists are read fresh from bankInfo on each call so the index found below addresses
		// the matching topUpNames entry.
		serviceTypes = MoneyTransferActivity.mobileMoneyClient.bankInfo.operatorNames;
		serviceTypeAccounts = MoneyTransferActivity.mobileMoneyClient.bankInfo.topUpNames;
		
		// The match uses equals, so it is case-sensitive, and with duplicate names the first index
		// wins.
		for(int i = 0; i < serviceTypes.size(); ++i){
		 	if(serviceTypes.get(i).equals(transactionType)){
		 		item_index = i;
		 		break;
		 	}
		}
		
		// No match: a toast is shown and accountTypes stays empty after the clear above.
		if(item_index == -1){
			Toast.makeText(getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(serviceTypeAccounts != null && serviceTypeAccounts.size() > 0){
			// For example, a match at index 1 takes its account types from topUpNames.get(1).
			ArrayList<String> accountType = serviceTypeAccounts.get(item_index);
			
			if(accountType.size() > 0) {
				for(int i = 0; i < accountType.size(); ++i) {
					accountTypes.add(accountType.get(i));
				}					 		
			}
		}
				
		accountTypeAdapter.notifyDataSetChanged();

		int selectedIndex = 0;
		if (restoringSelection) {
			selectedIndex = ((MoneyTransferActivity)getActivity()).savedAccountTypeIndex;
		}
		accountTypeSpinner.setSelection(selectedIndex);		
	}	
	
	final class AmountRequestTask extends AsyncTask<Void, Void, String> {

		final MoneyTransferInputFragment fragment = MoneyTransferInputFragment.this;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Once a session exists, the dialog already showing is left open and no new one is
			// created; before that it is replaced by a fresh one.
			if (MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing() && !sessionInitialized) {
				MobileMoneyClient.progressDialog.dismiss();
			}
			
			if (!sessionInitialized) {
				MobileMoneyClient.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.getting_data), getString(R.string.please_wait));	
				MobileMoneyClient.progressDialog.setCancelable(true);
			}

			((MoneyTransferActivity)getActivity()).savedCountryIndex = countrySpinner.getSelectedItemPosition();
			((MoneyTransferActivity)getActivity()).savedTransactionTypeIndex = transactionTypeSpinner.getSelectedItemPosition();
			((MoneyTransferActivity)getActivity()).savedAccountTypeIndex = accountTypeSpinner.getSelectedItemPosition();
			
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			
			// Unlike ServiceTypeRequestTask, no reconnect is tried here; a closed connection
			// yields NOT_CONNECTED at once.
			if(!MoneyTransferActivity.mobileMoneyClient.isConnected()) {
				result = "NOT_CONNECTED";
			}else if(MoneyTransferActivity.mobileMoneyClient.isConnected()) {
				// Values from any earlier amount request are blanked before the new one is sent.
				if(MoneyTransferActivity.mobileMoneyClient.balanceInfo != null) {
					MoneyTransferActivity.mobileMoneyClient.balanceInfo.orgCost = "";
					MoneyTransferActivity.mobileMoneyClient.balanceInfo.smsCost = "";
					MoneyTransferActivity.mobileMoneyClient.balanceInfo.balanceStatus = "";
				}
				
				if(MoneyTransferActivity.transactionDetails != null) {
					MoneyTransferActivity.transactionDetails.serviceId = "";
					MoneyTransferActivity.transactionDetails.transactionType = "";
					MoneyTransferActivity.transactionDetails.accountType = "";
					MoneyTransferActivity.transactionDetails.accountNumber = "";
					MoneyTransferActivity.transactionDetails.amount = "";
					MoneyTransferActivity.transactionDetails.notificationNumber = "";
					
					// Refills only when both spinners have a selection; otherwise every
					// transaction field stays empty.
					fillTransactionParams(MoneyTransferInputFragment.this);				
				}
									
				// Without both selections nothing is sent and the result stays null.
				if(transactionTypeSpinner.getSelectedItem() != null && accountTypeSpinner.getSelectedItem() != null) {	
					
					// A null notificationNumber is sent as an empty string.
					if(notificationNumber != null) {
						MobileMoneyProtocol.sendAmountRequest(MoneyTransferActivity.mobileMoneyClient.getSocket(), MobileMoneyClient.userName, MobileMoneyClient.password, selectedServiceId + "", transactionTypeSpinner.getSelectedItem().toString(), accountTypeSpinner.getSelectedItem().toString(), amountField.getText().toString(), notificationNumber);
					}else {
						MobileMoneyProtocol.sendAmountRequest(MoneyTransferActivity.mobileMoneyClient.getSocket(), MobileMoneyClient.userName, MobileMoneyClient.password, selectedServiceId + "", transactionTypeSpinner.getSelectedItem().toString(), accountTypeSpinner.getSelectedItem().toString(), amountField.getText().toString(), "");
					}
				}
			}else { 
				MobileMoneyClient.progressDialog.dismiss();
				handler.post(new ConnectionErrorToast(this));
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if("NOT_CONNECTED".equals(result)) {
				if(MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing()) {
					MobileMoneyClient.progressDialog.dismiss();
				}
				
				showErrorDialog(MoneyTransferInputFragment.this, getString(R.string.connection_closed_alert));
			}
		}			
	}	
	
	/**
	 * Connects unconditionally, then sets sessionInitialized and sends the login request with the
	 * stored user name and password; a failed connect shows the connection error dialog.
	 */
	final class InitSessionTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing()){
				MobileMoneyClient.progressDialog.dismiss();
			}
			
			MobileMoneyClient.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.getting_data), getString(R.string.please_wait));	
			MobileMoneyClient.progressDialog.setCancelable(true);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			
			MoneyTransferActivity.mobileMoneyClient.connect();
			
			if(!MoneyTransferActivity.mobileMoneyClient.isConnected()) {
				result = "NOT_CONNECTED";
			}else {
				// Set before the login request is sent, so it records that a connection exists,
				// not that the login succeeded.
				sessionInitialized = true;
				
				MobileMoneyProtocol.sendLoginRequest(MoneyTransferActivity.mobileMoneyClient.getSocket(), MobileMoneyClient.userName, MobileMoneyClient.password);
				
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if("NOT_CONNECTED".equals(result)) {
				if(MobileMoneyClient.progressDialog != null && MobileMoneyClient.progressDialog.isShowing()){
					MobileMoneyClient.progressDialog.dismiss();
				}
				
				showErrorDialog(MoneyTransferInputFragment.this, getString(R.string.connection_closed_alert));
			}
		}				
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String number;
		
		// Only RESULT_OK is handled; request code 12321 fills the transaction number and 12323 the
		// notification number.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 12321) {
				number = ContactUtil.getInstance().getPhoneNumber(getActivity().getApplicationContext(),	data.getData());
				if (number == null) {
					return;
				}
				// Every non-digit is removed, for example "+1 (555) 010-2030" becomes
				// "15550102030".
				transactionNumberField.setText(number.replaceAll("\\D", ""));
			} else 
			if (requestCode == 12323) {
				number = ContactUtil.getInstance().getPhoneNumber(getActivity().getApplicationContext(),	data.getData());
				if (number == null) {
					return;
				}
				notificationNumberField.setText(number.replaceAll("\\D", ""));
			}
		}
	}

	@Override
	public void onPause() {		
		super.onPause();	
		
		active = false;		
	}

	@Override
	public void onDestroy() {	
		super.onDestroy();
		
		try {
			// The receiver stays registered from onResume to here; IllegalArgumentException,
			// thrown when it is not registered, is ignored.
			getActivity().unregisterReceiver(receiver);			
		} catch (IllegalArgumentException e) {
		}
		
	}
	
	/**
	 * Copies the selections, amount text and stored numbers into the shared transactionDetails,
	 * which must be non-null; with either spinner unselected it changes nothing.
	 */
	static void fillTransactionParams(MoneyTransferInputFragment fragment) {
		
		if(fragment.transactionTypeSpinner.getSelectedItem() != null && fragment.accountTypeSpinner.getSelectedItem() != null) {
			MoneyTransferActivity.transactionDetails.serviceId = fragment.selectedServiceId + "";
			MoneyTransferActivity.transactionDetails.accountType = fragment.accountTypeSpinner.getSelectedItem().toString();
			MoneyTransferActivity.transactionDetails.transactionType = fragment.transactionTypeSpinner.getSelectedItem().toString();
			MoneyTransferActivity.transactionDetails.amount = fragment.amountField.getText().toString();
			MoneyTransferActivity.transactionDetails.accountNumber = fragment.accountNumber;
			MoneyTransferActivity.transactionDetails.notificationNumber = fragment.notificationNumber;
		}
	}
	
	/**
	 * Needs the fragment's view, so it works only between onCreateView and the destruction of that
	 * view.
	 */
	static void hideKeyboard(MoneyTransferInputFragment fragment) {
		InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
	}

	/**
	 * Shows an alert with the message and a single positive button labelled with the platform
	 * "yes" string, handled by DialogDismissListener.
	 */
	static void showErrorDialog(MoneyTransferInputFragment fragment, String message){
		AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new DialogDismissListener(fragment)).show();
	}
}

/*
 * Looks up a call rate for the number the user types. Each edit of the input field is broadcast as
 * a rate query through LocalBroadcaster, and rateReceiver writes the reply into the output view.
 * The same receiver updates the balance text and registration icon, which onCreate first seeds
 * from ITelMobileDialerGUI.balanceText and SIPProvider.registered. A picked contact fills the
 * input: the picker's list holds a title at index 0 followed by numbers, so a single number is
 * used directly and several are offered in a dialog. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import broadcast.LocalBroadcaster;

import java.util.LinkedList;
import java.util.List;

public class RateActivity extends Activity {
	private Handler handler;
	private EditText inputView;
	private TextView outputView;
	/**
	 * Filled from ContactPicker. onCreateDialog removes element 0 as the title, so once a dialog
	 * is built the list holds only numbers and the dialog's item indexes line up with it.
	 */
	private List<String> phoneNumbers = new LinkedList<String>();

	
	/**
	 * Receives rate replies and status updates from the local broadcaster.
	 */
	BroadcastReceiver rateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if(action == "com.elvalio.dialer.dialpad_intent_filter"){
					String rate = intent.getStringExtra("rate_duration");
					if(rate != null){
						if(rate.equalsIgnoreCase("undefined")){
							rate = "Rate Not Available";
						}
						// A reply is dropped while the input is empty, so an answer arriving after
						// the field was cleared does not refill the output that onTextChanged
						// blanked.
						if(inputView.getText().length() > 0){
							outputView.setText(rate);
						}
					}
			}
			// The status extras are checked on every intent, whatever its action. If both keys are
			// present, only the balance is applied.
			final Bundle extras = intent.getExtras();
			if(extras != null){
				if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")){
					setInfoText(extras.getString("com.elvalio.itelmobiledialer.message.update_balance"));
				}else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")){
					setRegistrationImage(extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
				}
			}
	}};
	@Override
    protected void onResume() {
	super.onResume();
	InputMethodManager imm = (InputMethodManager)getSystemService(
	        INPUT_METHOD_SERVICE);
	// Brings up the soft keyboard for the input field, which onCreate focuses.
	imm.showSoftInputFromInputMethod(inputView.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
    }
	public void setInfoText(final String text) {
        // Posting through handler runs the view update on the thread that created it. handler must
        // already be set, as onCreate does before its first call here.
        handler.post(new Runnable() {
            public void run() {
                ((TextView) findViewById(R.id.info)).setText(text);
            }
        });
    }
	
	public void setRegistrationImage(final boolean status) {
	        final int registrationImageId = status ?  R.drawable.active : R.drawable.inactive;
	        handler.post(new Runnable() {
	            public void run() {
	                ((ImageView) findViewById(R.id.registration_status)).setBackgroundResource(registrationImageId);
	            }
	        });
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        if (resultCode == RESULT_OK)
	        {
	            // Sizes 0 and 1 mean there is no number after the title entry. Size 2 means
	            // exactly one number at index 1, copied with non-digits stripped, so "+44 20-7946"
	            // becomes "44207946".
	            phoneNumbers = ContactPicker.getInstance().getPhoneNumbers(this, data.getData());
	            switch (phoneNumbers.size()) {
				case 0:
				case 1:
					Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
					break;

				case 2:
					inputView.setText(phoneNumbers.get(1).replaceAll("\\D", ""));
					break;
				
				default:
					// Removing the cached dialog first makes onCreateDialog run again with the
					// current list, instead of reusing a dialog built for an earlier contact.
					removeDialog(requestCode);
					showDialog(requestCode);
					break;
				}
	            
	        }
	    }

    public void onClick(View v) {
        if (v.getId() == R.id.add_contact)
        {
            // The view id doubles as the request code, which comes back through onActivityResult
            // and becomes the dialog id.
            ContactPicker.getInstance().pickContact(this, v.getId());
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        setContentView(R.layout.rate);
		inputView = (EditText) findViewById(R.id.input);
		outputView = (TextView) findViewById(R.id.output);
		handler = new Handler();
		// Seeds the status row from current values before the receiver starts delivering updates.
		setInfoText(ITelMobileDialerGUI.balanceText);
		setRegistrationImage(SIPProvider.registered);
		LocalBroadcaster.getInstance(this).registerReceiver(rateReceiver, new IntentFilter(
		    	"com.elvalio.dialer.dialpad_intent_filter"));
		
		inputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit sends a fresh query with the whole current text. Clearing the field
				// blanks the rate instead of sending a query.
				if(s.length() == 0){
					outputView.setText("");
				}
				else{
					Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("get_rate_duration", s.toString());
					
					LocalBroadcaster.getInstance(RateActivity.this).sendBroadcast(intent);
				}	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		inputView.requestFocus();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
        // Returning null builds no dialog when the list is empty.
        if (phoneNumbers.isEmpty()) {
            return null;
        }
        // The first entry becomes the title and leaves the list, so the item index "which" maps
        // straight into phoneNumbers.
        String title = phoneNumbers.remove(0);
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(R.drawable.icon)
                .setItems(phoneNumbers.toArray(new String[0]), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        inputView.setText(phoneNumbers.get(which).replaceAll("\\D", ""));
                    }
                })
                .create();
    }	
	
	
	@Override
	protected void onDestroy() {
		// Unregisters before super so no further broadcast reaches this activity after it is
		// destroyed.
		LocalBroadcaster.getInstance(this).unregisterReceiver(rateReceiver);
		super.onDestroy();
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		
		return false;
		}
}

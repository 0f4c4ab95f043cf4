/*
 * Runs the dial pad screen inside a parent RootActivity, which every call, registration and exit
 * request is passed to through getParent(). Soft keys and hardware keys both feed insertAtCursor,
 * which keeps the number at 22 characters or fewer and plays a tone whose index matches the key.
 * Local broadcasts update the balance, status, operator, rate and dialed number, one update per
 * intent. Contact picker results are kept in foundNumbers until the numbered dialogs built in
 * onCreateDialog read them. The static balanceText and the infoText field hold display text for
 * when the views are rebuilt.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.TonePlayer;
import com.elvalio.mobiledialerplus.R;

import broadcast.LocalBroadcaster;
import app.dialer.db.CallLogDatabase;
import contacts.loader.ContactCache;
import exit.ExitHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Long clicks are wired only to the delete key in onCreate, so a long press there clears the whole
 * number.
 */
public class ITelMobileDialerGUI extends FragmentActivity implements View.OnLongClickListener{
	
	public static boolean initialized = true;
	/**
	 * Set by exitApp when no exit handler is present; websiteRotator checks it and stops
	 * rescheduling itself.
	 */
	private boolean finishing;
    TonePlayer toneGenerator;
    
    private View callButton;
    private TextView operatorView;
    public ImageView registrationImage;
    
    private TextView statusView; 
    private DynamicTextView websiteView;
    public Handler handler;

    private TextView rateView;
    private TextView durationView;
    public NumberView numberView;
	private TextView balanceView;

	/**
	 * Set when the user opens Wi-Fi settings from dialog 12; onResume reads it once and clears it.
	 */
	private boolean pendingRefresh = false;
	String lastNumber;	
	public SharedPreferences preferences;	
	/**
	 * Picker result whose first entry is used as the dialog title and whose later entries are
	 * numbers; dialog 4 removes the title entry before listing the rest.
	 */
	private List<String> foundNumbers;
    /**
     * Static, so the last balance outlives a rebuilt activity; onCreate passes it to
     * updateBalance.
     */
    public static String balanceText ;
    private String infoText;
	/**
	 * When non-null, exitApp hands the whole exit to it instead of finishing directly.
	 */
	ExitHandler exitHandler;
	com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
	
	/**
	 * Inserts only while the text is shorter than 22 characters, and moves the cursor forward by
	 * one, which matches callers that each pass one character. For example, with "123" and the
	 * cursor at 1, inserting "9" gives "1923" with the cursor at 2. A cursor at the end appends,
	 * and a selection start of -1 inserts nothing.
	 */
	private synchronized void insertAtCursor(String str) {
		final NumberView keypadInput = numberView; 
        final String s = keypadInput.getText().toString();
        int len = s.length();
        int selPos = keypadInput.getSelectionStart();
        
        if(22>len){
            if (selPos < len) {
                StringBuffer sb = new StringBuffer(s);
                sb.insert(selPos, str);
                keypadInput.setText(sb);
                keypadInput.setSelection(selPos + 1);
            } else if (selPos == len) {
                keypadInput.append(str);
            }	
        }
    }
    
    /**
     * Chooses what a call request does. A number over 22 characters shows an error. An empty
     * number fills in the last dialed number from the call log without calling, so pressing call
     * twice redials. When the "always ask" preference is set, dialog 14 asks for the route.
     * Otherwise the request id and the number go to the parent and the field is cleared.
     */
    private void dialNumber(int id, String number) {
    	if (number.length() > 22) {
    		updateInfo(getString(R.string.dialed_number_too_long));
		} else if (number.length() == 0) {
    		CallLogDatabase db = CallLogDatabase.getInstance(this);
    		String lastOut = db.getLastDialedNumber();
    		// An empty call log result leaves the field as it is.
    		if (lastOut.length() != 0) {
				setNumber(lastOut);
			}
    	} else if (preferences.getInt("alwaysask", R.id.always_ask_no) == R.id.always_ask_yes){
			showDialog(14);
    	} else {
    		((RootActivity) getParent()).sendServiceMessage(id, number);
    		setNumber("");
    	}
    }
	
	/**
	 * Request codes: 0 is the contact picker, 2 returns a "number" extra, 15 leads to exit, and a
	 * cancelled 1 comes back from the Options screen opened by dialog 13.
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == 0) {
				foundNumbers = ContactPicker.getInstance().getPhoneNumbers(this, data.getData());
				int len = foundNumbers.size();
				// Since the list starts with a title entry, a size of 2 means exactly one number,
				// which is used after all non-digits are stripped, so "(12) 345-67" becomes
				// "1234567".
				if (len < 2) {
					Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
				} else if (len == 2) {
					setNumber(foundNumbers.get(1).replaceAll("\\D", ""));
				} else {
					// Legacy dialogs are cached by id, so the old one is removed to make
					// onCreateDialog build it again from the new list.
					removeDialog(4);
					showDialog(4);
				}
			} else if (requestCode == 2) {
				Object obj = data.getExtras().get("number");
				if (obj == null)
					return;
				setNumber(obj.toString());
			} else if(requestCode == 15){

				exitApp(this);
			}

		} else if (resultCode == RESULT_CANCELED && requestCode == 1) {

			// Leaving Options with either credential still empty shows dialog 13 again, so the
			// user is asked until both are filled in or they choose No, which finishes the
			// activity.
			String username = preferences.getString("username", "");
			String password = preferences.getString("password", "");
			if (username.length() == 0 || password.length() == 0)
				showDialog(13);
		}
	}


	/**
	 * Shared click handler for the keypad. Each digit plays the tone with the same index as the
	 * digit, with star as 10 and hash as 11, which matches onKeyDown. clearIfAllSelected runs
	 * before each insert so that a fully selected number is replaced instead of extended.
	 */
	public void onClick(View view) {
		
		final int id = view.getId();
    	switch (id) {
    	case R.id.call:
    		dialNumber(1, getDialedNumber());
    		break;


		case R.id.delete:
			synchronized(this){
				numberView.deleteCharacter();
			}
    		break;
    		
    	case R.id.add_contact:
			// When the video flag is set, this button places a call with request id 15 instead of
			// opening the contact editor.
			if (SIPProvider.getStunInfo().VIDEO){
				dialNumber(15, getDialedNumber());
				break;
			}

    		Intent i = new Intent("android.intent.action.INSERT_OR_EDIT");
    		i.setType("vnd.android.cursor.item/contact");
    		i.putExtra("phone", getDialedNumber());
    		startActivity(i);
    		break;

    	case R.id.button_star:
    		playTone(10);
    		clearIfAllSelected();
    		insertAtCursor("*");
    		break;

    	case R.id.button_hash:
    		playTone(11);
    		clearIfAllSelected();
    		insertAtCursor("#");
    		break;

    	default:
			switch(id) {
				case R.id.button_0:
					playTone(0);
					clearIfAllSelected();
					insertAtCursor("0");
					break;
				case R.id.button_1:
					playTone(1);
					clearIfAllSelected();
					insertAtCursor("1");
					break;
				case R.id.button_2:
					playTone(2);
					clearIfAllSelected();
					insertAtCursor("2");
					break;
				case R.id.button_3:
					playTone(3);
					clearIfAllSelected();
					insertAtCursor("3");
					break;
				case R.id.button_4:
					playTone(4);
					clearIfAllSelected();
					insertAtCursor("4");
					break;
				case R.id.button_5:
					playTone(5);
					clearIfAllSelected();
					insertAtCursor("5");
					break;
				case R.id.button_6:
					playTone(6);
					clearIfAllSelected();
					insertAtCursor("6");
					break;
				case R.id.button_7:
					playTone(7);
					clearIfAllSelected();
					insertAtCursor("7");
					break;
				case R.id.button_8:
					playTone(8);
					clearIfAllSelected();
					insertAtCursor("8");
					break;
				case R.id.button_9:
					playTone(9);
					clearIfAllSelected();
					insertAtCursor("9");
					break;
			}
    		break;
    	}

		// Focus goes back to the number field so that the cursor and hardware keys still act on
		// it.
		numberView.requestFocus();
    }
	
	
	/**
	 * Handles one update per intent: the keys are checked in order and only the first one present
	 * is acted on. An intent without extras is ignored.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		
		@Override
		public final void onReceive(Context context, Intent intent){
			
			Bundle extras = intent.getExtras();
			if (extras == null)
				return;
			

			if(extras.containsKey("com.elvalio.itelmobiledialer.message.reset_text")) {
				resetDisplay();
			}else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
				String balance = extras.getString("com.elvalio.itelmobiledialer.message.update_balance");
				// Stored in the static field before the view is updated, so a rebuilt activity
				// shows the same balance.
				balanceText = balance;
				updateBalance(balance);
				
			}else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_number")) {
				setNumber(extras.getString("com.elvalio.itelmobiledialer.message.update_number"));
				
			}else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_info")) {
				updateInfo(extras.getString("com.elvalio.itelmobiledialer.message.update_info"));
				
			}else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_operator_name")) {
				updateOperator(extras.getString("com.elvalio.itelmobiledialer.message.update_operator_name"));
				
			}else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_operator_website")) {
				updateWebsite();
				
			}else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_number")) {
				setNumber("");
			}
			else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_display_status")) {
				String status = extras.getString("com.elvalio.itelmobiledialer.message.update_display_status");
				updateStatus(status);
			}
			else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
				boolean registered = extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image");
				updateRegistration(registered);
			}
			else if(extras.containsKey("com.elvalio.itelmobiledialer.message.enable_call_button")) {
				boolean enable = extras.getBoolean("com.elvalio.itelmobiledialer.message.enable_call_button");
				setCallEnabled(enable);
			}
			else if(extras.containsKey("rate_duration")) {
				String rate = extras.getString("rate_duration");
				updateRate(rate);
			}
			else if(extras.containsKey("startcall")) {
				// A call started by broadcast goes through the same length, redial and routing
				// checks as the call button.
				dialNumber(1, extras.getString("startcall"));

			}

			else if(extras.containsKey("operator_name")) {
				String operation_name = extras.getString("operator_name");
				updateOperator(operation_name);

			}
		}
	};

	/**
	 * Shows the active icon, or hides the icon when not registered, but only if the view was
	 * found. The parent is told the status in both cases.
	 */
	public final void updateRegistration(boolean registered) {
		if(registered){
			if(registrationImage!=null){
				registrationImage.setImageResource(R.drawable.active);
				registrationImage.setVisibility(View.VISIBLE);
			}

		} else{
			if(registrationImage!=null){
				registrationImage.setImageResource(R.drawable.inactive);
				registrationImage.setVisibility(View.GONE);
			}
		}
		((RootActivity) getParent()).setRegistrationStatus(registered);
	}



	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Created first because updateRate and updateWebsite post work to this main-thread
		// handler.
		handler = new Handler(getMainLooper());
		toneGenerator = new TonePlayer();

		ContactCache.initialize(this, LoaderManager.getInstance(this));

		KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		Thread.currentThread().setName("GUI Thread");
		preferences = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
		
		// The receiver is unregistered in onDestroy with the same broadcaster instance.
		LocalBroadcaster.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		setContentView(R.layout.main);
		
		findViewById(R.id.delete).setOnLongClickListener(this);

		Configuration config = getResources().getConfiguration();
		// With a hardware keyboard in landscape, the on-screen keypad is hidden and keys arrive
		// through onKeyDown.
		if ( config.keyboard != Configuration.KEYBOARD_NOKEYS && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.keypad).setVisibility(View.GONE);
		}
		
		callButton = findViewById(R.id.call);
		operatorView = (TextView) findViewById(R.id.operator);
		statusView = (TextView) findViewById(R.id.status);
		
		numberView = (NumberView) findViewById(R.id.number);
		numberView.setCustomSelectionActionModeCallback(new NumberActionModeCallback());
	    // After every edit, an empty field clears the rate and duration lines, and any other text
	    // is passed to the parent.
	    numberView.addTextChangedListener(new TextWatcher() {
			public final void onTextChanged(CharSequence s, int start, int before, int count) {}
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public final void afterTextChanged(Editable s) {
		    	if (getDialedNumber().length() == 0) {
					rateView.setText("");
					durationView.setText("");
		    	} else {
					String number = getDialedNumber();
					((RootActivity) getParent()).forwardToService(number);
		    	}
	        }

	    } );
	    
	    websiteView = (DynamicTextView) findViewById(R.id.website);
	    rateView = (TextView) findViewById(R.id.rate);
	    durationView  = (TextView) findViewById(R.id.duration);
	    registrationImage = (ImageView) findViewById(R.id.ivRegistration);
		balanceView = (TextView) findViewById(R.id.tvBalance);
		numberView.requestFocus();

		// resetDisplay first rebuilds balanceText and infoText from SIPProvider; the calls after
		// it push those values and the operator and website into the new views.
		resetDisplay();
		updateOperator(((RootActivity) getParent()).getOperatorName());
		updateWebsite();
		updateBalance(balanceText);
		updateStatus(infoText);
		// The Mobile Ads SDK is initialized 5000 ms after creation, on the main handler.
		handler.postDelayed(() -> MobileAds.initialize(this, new AdsInitListener(this)), 5000);
	}


	/** Creates the dialog for the given id
	 */
	@Override
	protected final Dialog onCreateDialog(int id) {
		
		AlertDialog.Builder dialogBuilder;
		AlertDialog dialog;
		
		// Ids: 3 asks for a numeric operator code, 7 confirms exit, 4 lists picked numbers, 13
		// reports missing credentials, 12 reports no network, and 14 asks how to route a call. Any
		// other id returns null.
		switch(id) {
			case 3:
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setIcon(R.drawable.icon)
					.setTitle(R.string.operator_code);
					final EditText input = new EditText(this);
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						input.setHint(R.string.operator_code_hint);
				dialogBuilder.setPositiveButton(android.R.string.ok, new OpCodeDialogClickListener(this, input));
				dialogBuilder.setOnCancelListener(new ExitDialogCancelListener(this));
				dialog = dialogBuilder.create();
				dialog.setView(input, 10, 10, 10, 10);
					return dialog;

			case 7:
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setIcon(R.drawable.icon)
					.setMessage(R.string.exit_confirmation)
					.setTitle(R.string.exit_title)
					.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								exitApp(ITelMobileDialerGUI.this);
							}
					})
					.setNegativeButton(R.string.no_button, null);
				return dialogBuilder.create();
				
		case 4:
			if (foundNumbers == null || foundNumbers.isEmpty())
				return null;
			// Removing the title entry keeps the list indices in line with the dialog items. For
			// example, ["Contact", "12 34", "56 78"] gives the title "Contact" and two items, and
			// tapping item 1 reads "56 78".
			String dialogTitle = foundNumbers.remove(0);
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(dialogTitle)
				.setIcon(R.drawable.icon)
				.setItems(foundNumbers.toArray(new String[0]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The field is cleared first so that setNumber always replaces the text
						// and puts the cursor at the end.
						setNumber("");
						setNumber(foundNumbers.get(which).replaceAll("\\D", ""));
					}
				}); 

			return dialogBuilder.create();
			
		case 13:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.empty_credential_title)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.empty_credential_alert)
				.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int id) {
						startActivityForResult(new Intent(ITelMobileDialerGUI.this, Options.class), 1);
					}
				})
				.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int id) {
						ITelMobileDialerGUI.this.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public final void onCancel(DialogInterface dialog) {
						ITelMobileDialerGUI.this.finish();
					}
				});
			
			return dialogBuilder.create();
		case 12:
			dialogBuilder = new AlertDialog.Builder(this);
			// Not cancelable, so the user has to either open Wi-Fi settings, which flags
			// pendingRefresh for onResume, or exit.
			dialogBuilder.setIcon(R.drawable.icon)
				.setMessage(R.string.no_network_alert)
				.setTitle(R.string.no_network_title)
				.setCancelable(false)
				.setPositiveButton(R.string.connect_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent("android.settings.WIFI_SETTINGS"));
						pendingRefresh = true;
					}
				})
				.setNegativeButton(R.string.exit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						exitApp(ITelMobileDialerGUI.this);
					}
				});
			return dialogBuilder.create();

			case 14:
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(R.string.call_routing_title)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.call_routing_message)
				.setPositiveButton(R.string.call_routing_voip, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						placeCall(ITelMobileDialerGUI.this, getDialedNumber(), 13);
					}
				})
				.setNegativeButton(R.string.call_routing_callthrough, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						placeCall(ITelMobileDialerGUI.this, getDialedNumber(), 14);
					}
				})
				
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public final void onCancel(DialogInterface dialog) {
						dismissDialog(14);
					}
				});

				return dialogBuilder.create();
		default:
				return null;
		}
	}
	
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		
		int number = -1;
		
		// Maps the key through the device's character map, so digit, star and hash keys work on
		// any keyboard layout. Other keys fall to the special cases below, and returning false
		// passes the key on to the default handling.
		char character = (KeyCharacterMap.load(event.getDeviceId())).getNumber(keyCode);

		if (character >= '0' && character <= '9')
			number = character - '0';
		else if (character == '*')
			number = 10;
		else if (character == '#')
			number = 11;
		else {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				synchronized(this) {
					numberView.deleteCharacter();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_CALL) {
				dialNumber(1, getDialedNumber());
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            	((RootActivity)this.getParent()).requestRegistrationRefresh();
            	return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				showDialog(7);
				return true;
			}
			return false;
		}
		
		// Unlike soft keys, hardware digits do not clear a full selection before inserting.
		playTone(number);
		insertAtCursor(Character.toString(character));
		
		return true;
	}

	@Override
	final public boolean onLongClick(View view) {		
		setNumber("");
		return true;
	}


    @Override
    protected final void onResume() {
    	super.onResume();
    	
    	// Request a network dialog when coming back from a wireless settings page
		if (pendingRefresh) {
	    	synchronized(this) {
				((RootActivity)this.getParent()).requestNetworkDialog();
	    	}
			pendingRefresh = false;
		}

		// Registration can change while paused, so the icon and status are read again from
		// SIPProvider on each resume.
		boolean reg = SIPProvider.registered;
		updateRegistration(reg);
		updateStatus(getString(reg ? R.string.registered : R.string.registering));
    }


	private void playTone(int i) {
		
		toneGenerator.playTone(i);
	}


	/**
	 * Clears only when the selection covers the whole non-empty text. With "12345", a selection of
	 * 0 to 5 is cleared, while a plain cursor at 0 is not.
	 */
	private void clearIfAllSelected() {
		int length = numberView.getText().length();
		int start = numberView.getSelectionStart();
		int end = numberView.getSelectionEnd();
		// Remove the selected text when a soft key is pressed
		if (start == 0 && end == length && start != end)
			numberView.setText("");
	}

	public final  void setCallEnabled(boolean enabled) {
		callButton.setEnabled(enabled);
	}

	/**
	 * Synchronized with setNumber and insertAtCursor on the activity, so a read does not
	 * interleave with an edit made through them.
	 */
	public final synchronized String getDialedNumber() {
		
    	return numberView.getText().toString();
    }
	
	/**
	 * The "undefined" string clears both lines. Otherwise the remaining minutes are the balance
	 * divided by the rate: a balance of 10 at a rate of 3 gives 3.333, so 3 minutes and 19.99
	 * seconds, shown as "3:19 min". If either value fails to parse, the text stays "0:00 min".
	 */
	public final void updateRate(String rate) {
		
		if (rate.equalsIgnoreCase(getString(R.string.undefined))) {
	    	rateView.setText("");
	    	durationView.setText("");
	    	return;
		}
		
		float min = 0;
		float sec = 0;
		try {
			float dur = Float.parseFloat(SIPProvider.balance) / Float.parseFloat(rate);
			
			Log.i("Rate", "Balance: " + SIPProvider.balance + " Rate: " + rate + " Duration: " + dur);
			
			min = (int) dur;
			sec = ((dur - min) * 60);
			Log.i("Rate", "Duration: " + dur + " Min: " + min + " Sec: " + sec);
		} catch (NumberFormatException e) {}
			
		final String durationString = (int) min + ":" + ((sec < 10) ? "0" : "") + (int) sec + " min";
		Log.i("Rate", "Duration: " + durationString);
		
		// Lines are updated only while a number is entered, and the update is posted to the main
		// handler.
		if (numberView.getText().length() != 0) {
			handler.post(new Runnable() {
					final public void run() {
						if(!TextUtils.isEmpty(rate)){
							double adjustedRate = Double.parseDouble(rate);
							// The rate is shown with at most two decimals, so 0.4567 becomes
							// "0.46".
							rateView.setText(getString(R.string.rate)+new DecimalFormat("##.##").format(adjustedRate) + " " + SIPProvider.currency);

						}
						durationView.setText(getString(R.string.duration) + durationString);
					}
			});
		}
	}
	
	/**
	 * Rebuilds balanceText and infoText from SIPProvider and blanks the rate, duration and number.
	 * Any exception is printed, and the fields set before it keep their new values.
	 */
	public final void resetDisplay() {
		
		try {
            
			String balance1 = SIPProvider.balance;
			if (    balance1 != null &&
                    balance1.length() > 0)
				balanceText=(getString(R.string.balance_colon) +SIPProvider.balance+" "+SIPProvider.currency);
			else
				balanceText="";
			
			if (SIPProvider.registered)
				infoText=(getString(R.string.registered));
			else
				infoText="";
			
	    	rateView.setText("");
	    	durationView.setText("");
	    	numberView.setText("");
	    	
        } catch(Exception ex) { ex.printStackTrace(); }		
	}

	 
	/**
	 * Puts the cursor at the end of the new text, so later key presses append to it.
	 */
	public final synchronized void setNumber(String number) {
		
		numberView.setText(number);
		numberView.setSelection(number.length());
	}
	 
	  
	/**
	 * Strips a "Balance:" prefix and the currency from the text, parses the remainder and shows it
	 * with at most two decimals. With the currency "USD", "Balance: 12.50 USD" becomes "12.50" and
	 * is shown as "12.5 USD". The stripped text goes to the parent even when it is empty, and a
	 * null or empty balance does nothing.
	 */
	public final void updateBalance(String balance) {
        if (!TextUtils.isEmpty(balance)) {
            Log.i("ITelMobileDialerGUI", "updateBalanceTitle: " + balance);
            String s=balance.replace("Balance:","").trim().replace(SIPProvider.currency,"").trim();
            Log.i("ITelMobileDialerGUI", "updateBalanceTitle: " + s);
            Log.i("ITelMobileDialerGUI", "!TextUtils.isEmpty(s): " + !TextUtils.isEmpty(s));
            Log.i("ITelMobileDialerGUI", "TextUtils.isDigitsOnly(s): " + TextUtils.isDigitsOnly(s));


            if(!TextUtils.isEmpty(s)){

                double adjusted = Double.parseDouble(s);
                balanceView.setText( new DecimalFormat("##.##").format(adjusted) + " " + SIPProvider.currency);

            }

            ((RootActivity) getParent()).setInfoText(s);
        }
	 }

	public final void updateStatus(String status) {
		if (statusView != null)
			statusView.setText(status);
	 }
	  
	 /**
	  * Kept in infoText so that onCreate can show it again.
	  */
	 public final void updateInfo(String info) {
		infoText=info;
		updateStatus(info);
	 }
	 
	 public final void updateOperator(String operator) {
		if (operatorView != null)
			operatorView.setText(operator);
	 }
	 
	 /**
	  * A single website is shown directly, more than one starts the rotator, and an empty list
	  * changes nothing.
	  */
	 public final void updateWebsite() {
		StunInfo stun = SIPProvider.getStunInfo();
		
		if (stun.operatorWebsite.size() == 1) {
			if (websiteView != null)
				websiteView.setText(stun.operatorWebsite.get(0));
		} else if (stun.operatorWebsite.size() > 1) {
			handler.post(websiteRotator);
		}
	}
	 
	@Override
	protected final void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected final void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		
		// Undoes the registration, posting and tone setup done in onCreate.
		LocalBroadcaster.getInstance(this).unregisterReceiver(messageReceiver);
		handler.removeCallbacks(websiteRotator);
		toneGenerator.release();
	}
	
	
	/**
	 * Replaces the text selection menu of the number field with Clear and, when the clipboard
	 * holds an item, Paste.
	 */
	class NumberActionModeCallback implements ActionMode.Callback {
		
	    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    	
	    	ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    	boolean noData = true;
	    	
	    	if (clipboard.hasPrimaryClip()) {
		    	ClipData clipData = clipboard.getPrimaryClip();
		    	
		    	if (clipData != null && clipData.getItemCount() > 0)
		    		noData = false;
	    	}
	    	
        	menu.add(R.string.clear).setIcon(R.drawable.ic_action_clear).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	
        	// Paste is added only when noData is false, that is, when the clipboard has an item.
        	if (!noData)
        		menu.add(android.R.string.paste).setTitle(getString(android.R.string.paste));
	    	
	        return true;
	    }
	    
	    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        // Returns false because the menu built on creation never changes.
	        return false;
	    }

	    
	    /**
	     * Items are matched by title, so any item other than Clear is taken as Paste.
	     */
	    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	    	
	    	CharSequence title = item.getTitle();
	    	
	    	if (title.equals(getString(R.string.clear)))
	    		numberView.setText("");
	    	else {
	    		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    		android.content.ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);
	    		int min = 0;
	    		int max = numberView.getText().length();
	    		
	    		if (numberView.isFocused()) {
	    			final int selStart = numberView.getSelectionStart();
	    			final int selEnd = numberView.getSelectionEnd();

	    			// The selection ends are ordered because a selection can run backwards, so
	    			// start 5 and end 2 replaces 2 to 5. Without focus, the whole text is
	    			// replaced.
	    			min = Math.max(0, Math.min(selStart, selEnd));
	    			max = Math.max(0, Math.max(selStart, selEnd));
	    		}
	    		
	    		numberView.getText().replace(min, max, clipItem.getText().toString());
	    	}

	    	return true;
	    }

	    
	    public final void onDestroyActionMode(ActionMode mode) {
	    }
	}
	
	
	 Runnable websiteRotator = new Runnable() {
			
			// Read once when the activity object is constructed. count is the index of the next
			// website to show.
			StunInfo stunInfo = SIPProvider.getStunInfo();
			int count = 0;
			
			public final void run() {
				
				if (finishing)
					return;
				
				int size = stunInfo.operatorWebsite.size();
				
				// Stops when the list is empty. If the list has shrunk below count, it starts
				// again from the first site.
				if (size == 0)
					return;
				else if (size <= count)
					count = 0;
				
				if (websiteView != null)
					websiteView.setText(stunInfo.operatorWebsite.get(count));

				// With three sites, the display shows 0, 1, 2, 0 and so on, changing every 3000 ms
				// until finishing is set or onDestroy removes the callback.
				count = (count + 1) % size;
				handler.postDelayed(this, 3000);
			}
		};
		
		/**
		 * Sends the chosen request id to the parent and clears the field. Dialog 14 uses it.
		 */
		static void placeCall(ITelMobileDialerGUI dialer, String number, int id) {
			
			((RootActivity) dialer.getParent()).sendServiceMessage(id, number);
			dialer.setNumber("");
		}
		
		static void syncWithRoot(ITelMobileDialerGUI dialer) {
			// Same request, under the same activity lock, that onResume makes after returning from
			// Wi-Fi settings.
			synchronized (dialer) {
				((RootActivity)dialer.getParent()).requestNetworkDialog();
			}
		}
		
		/**
		 * With no exit handler, finishing is set first so the website rotator stops; then the
		 * parent is told to exit and this activity finishes.
		 */
		static void exitApp(ITelMobileDialerGUI dialer) {
			
			ExitHandler exitHandler = dialer.exitHandler;
			if (exitHandler != null) {
				exitHandler.handleExit(dialer);
			} else {
				dialer.finishing = true;
				((RootActivity) dialer.getParent()).exitApp();
				dialer.finish();
			}
		}
	
}

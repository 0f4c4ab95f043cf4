/*
 * Lets the user edit the switch connection settings (address, port, username, password, caller ID,
 * IVR extension, auto start) on a preference screen. They are written into the "MobileDialer"
 * shared preferences only when onOk, the OK handler, passes validation. onCreate fills each
 * summary from that store and registers this activity as the change listener, so
 * onPreferenceChange rewrites a summary, or rejects a malformed address, as the user edits.
 * IpAddressKeyListener filters keystrokes in the address field so only digits and dots get in and
 * no dotted part exceeds 255. onOk and onCancel end the activity with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetailSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
    /**
     * The "MobileDialer" store that onCreate reads and onOk writes, under its own keys (username,
     * phone, ivr) rather than the preference keys.
     */
    private SharedPreferences prefs;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.xml.settings_preferences);
    	setContentView(R.layout.options_layout);
    	prefs = getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    	EditTextPreference prefIP=(EditTextPreference)findPreference("switch_ip");
    	String ip=prefs.getString("switch_ip", "0.0.0.0");
    	prefIP.getEditText().setKeyListener(IpAddressKeyListener.getInstance());
    	prefIP.setSummary((prefIP.getText()==null || prefIP.getText().equals("0.0.0.0") || prefIP.getText().equals(""))?"No IP Specified.":ip);
    	prefIP.setOnPreferenceChangeListener(this);
    	
		String port = prefs.getString("switch_port", "0");
		EditTextPreference prefPort=(EditTextPreference) findPreference("switch_port");
		// Same pattern for the port. The store's default "0" is the value onOk refuses.
		prefPort.setSummary((prefPort != null && (prefPort.getText()==null || prefPort.getText().equals("")))?"No Port Specified.":port);
		prefPort.setOnPreferenceChangeListener(this);
		
		String username = prefs.getString("username", "");
		EditTextPreference prefUserName=(EditTextPreference) findPreference("user_name");
		prefUserName.setSummary((prefUserName != null && (prefUserName.getText()==null || prefUserName.getText().equals("")))?"No Username Specified.":username);
		prefUserName.setOnPreferenceChangeListener(this);
		
		String callerId = prefs.getString("phone", "");
		EditTextPreference prefCallerId=(EditTextPreference) findPreference("caller_id");
		prefCallerId.setSummary((prefCallerId != null && (prefCallerId.getText()==null || prefCallerId.getText().equals("")))?"No Caller ID Specified.":callerId);
		prefCallerId.setOnPreferenceChangeListener(this);
		
		String ivrExtension = prefs.getString("ivr", "");
		EditTextPreference prefIvrExtension=(EditTextPreference) findPreference("ivr_extension");
		prefIvrExtension.setSummary((prefIvrExtension != null && (prefIvrExtension.getText()==null || prefIvrExtension.getText().equals("")))?"No IVR Extension Specified.":ivrExtension);
		prefIvrExtension.setOnPreferenceChangeListener(this);
		
		CheckBoxPreference prefAutoStart=(CheckBoxPreference) findPreference("auto_start_state");
		prefAutoStart.setOnPreferenceChangeListener(this);
		
		// Also registers on the screen itself; onPreferenceChange passes unknown keys through with
		// true.
		this.getPreferenceScreen().setOnPreferenceChangeListener(this);		
	}
    
    public void onOk(View v){    	
    	EditTextPreference prefIP = (EditTextPreference)findPreference("switch_ip");
    	EditTextPreference prefPort = (EditTextPreference)findPreference("switch_port");
    	EditTextPreference prefUserName = (EditTextPreference)findPreference("user_name");
    	EditTextPreference prefPass = (EditTextPreference)findPreference("password");
    	EditTextPreference prefCallerId = (EditTextPreference) findPreference("caller_id");
    	EditTextPreference prefIvrExtension = (EditTextPreference) findPreference("ivr_extension");
    	CheckBoxPreference prefAutoStart = (CheckBoxPreference) findPreference("auto_start_state");
    	
    	String ip = prefIP.getText();
    	String port = prefPort.getText();
    	String username = prefUserName.getText();
    	String password = prefPass.getText();
    	String callerId = prefCallerId.getText();
    	String ivrExtension = prefIvrExtension.getText();
    	boolean auto_start_state = prefAutoStart.isChecked();
    	
    	Pattern pattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + 
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$"); 
    	Matcher matcher = pattern.matcher(ip == null ? "" : ip);
    	if(!matcher.matches())
    	{
    		Toast.makeText(this, "please enter a valid ip", 3000).show();
    		return;
    	}
    	// A missing port or the literal "0", the stored default, is rejected here.
    	if(port == null || port.equalsIgnoreCase("0"))
    	{
    		Toast.makeText(this, "please enter a valid port", 3000).show();
    		return;
    	}
    	
    	// One commit stores everything. Keys are renamed (user_name to username, caller_id to
    	// phone, ivr_extension to ivr), and auto start is kept as the resource id of the yes or no
    	// choice rather than a boolean.
    	prefs.edit().putString("switch_ip", ip).putString("switch_port", port).putString("ivr", ivrExtension).putString("username", username).putString("password", password)
    	.putString("phone", callerId).putInt("autostart", auto_start_state ? R.id.auto_start_yes : R.id.auto_start_no).commit();
    	
    	// The caller sees RESULT_OK only after validation and the commit above.
    	setResult(Activity.RESULT_OK);
		finish();
    }
    public void onCancel(View v){
    	setResult(Activity.RESULT_CANCELED);
		finish();
    }
    
	/**
	 * Runs before a preference's new value is stored, and returning false keeps the old value. For
	 * the five text settings it sets the summary to the new value, or to a placeholder when blank.
	 * Other keys, such as password and auto start, return true with their summary untouched, so
	 * the password never appears in a summary.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue){
		String newValueString;
		if (preference.getKey().equals("switch_ip")) {
			if(newValue.toString().equals("") || newValue.toString().equals("0.0.0.0")){
				newValueString = "No IP Specified.";
			}
			else{
				boolean flag = false;
				String oldValues = newValue.toString();
				String[] ipAddressStrings = newValue.toString().split("\\.");
				if(ipAddressStrings.length == 4){
					for(int i = 0; i < ipAddressStrings.length; i++){
						boolean flag1 = false;
						try {
							flag1 = ((Integer.valueOf(ipAddressStrings[i])).intValue() > 255)
									|| ((Integer.valueOf(ipAddressStrings[i])).intValue() < 0);
						} catch (Exception e) {
						}
						if (flag1) {
							flag = true;
							break;
						}
					}
				} else {
					flag = true;
				}
				if (flag) {	
					Toast.makeText(this, "Invalid IP Address!!", Toast.LENGTH_LONG).show();
			        return false;
				}
				
				newValueString = oldValues;
			}
			
			
		} else if (preference.getKey().equals("switch_port")) {
			if(newValue.toString().equals("")){
				newValueString = "No Port Specified.";
			}else{
				newValueString = newValue.toString();
			}
		} else if (preference.getKey().equals("user_name")) {
			if(newValue.toString().equals("")){
				newValueString = "No Username Specified.";
			}else{
				newValueString = newValue.toString();
			}
		} else if (preference.getKey().equals("caller_id")) {
			if(newValue.toString().equals("")){
				newValueString = "No Caller ID Specified.";
			}else{
				newValueString = newValue.toString();
			}
		} else if (preference.getKey().equals("ivr_extension")) {
			if(newValue.toString().equals("")){
				newValueString = "No IVR Extension Specified.";
			}else{
				newValueString = newValue.toString();
			}
		}
		else{
			return true;
		}
		preference.setSummary(newValueString);

		return true;
	}

    /**
     * One shared key listener for the address field. It limits input to the characters in DIGITS
     * and checks each dotted part of the would-be text.
     */
    static final class IpAddressKeyListener extends NumberKeyListener {
		private static final char[] DIGITS = new char[] {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'
			};
		private static IpAddressKeyListener instance;
		private char[] acceptedChars = DIGITS;

		private IpAddressKeyListener() {
			super();
		}

		/**
		 * Creates the single instance on the first call and returns that same instance afterwards.
		 */
		public static IpAddressKeyListener getInstance() {
			if (instance != null)
				return instance;
			IpAddressKeyListener ipKeyListener = new IpAddressKeyListener();
			RetailSettingsActivity.IpAddressKeyListener.instance = ipKeyListener;
			return RetailSettingsActivity.IpAddressKeyListener.instance;
		}

		/**
		 * Follows the InputFilter contract: returning null keeps source as typed, and returning a
		 * sequence replaces the inserted text with it.
		 */
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// super.filter drops characters outside DIGITS. When it changed anything, the check
			// below works on its result instead of the raw input.
			CharSequence out = super.filter(source, start, end, dest, dstart,
					dend);
			if (out != null) {
				source = out;
				start = 0;
				end = out.length();
			}
			int dlen = dest.length();
			// a '.' directly before or after the edited range
			int decPos = -1;
			if (dstart > 0 && dest.charAt(dstart - 1) == '.') {
				decPos = dstart - 1;
			}
			if (dend < dlen && dest.charAt(dend) == '.') {
				decPos = dend;
			}

			if (decPos == -1) {
				for (int i = 0; i < dstart; i++) {
					char c = dest.charAt(i);
				}

				for (int i = dend; i < dlen; i++) {
					char c = dest.charAt(i);
				}
			}
			
			for (int i = end - 1; i >= start; i--) {
				char c = source.charAt(i);

			}

			if (out == null) {
				out = null;			
			}
			
			// reject the edit if any part of the resulting address exceeds 255
			
			String destString = dest.toString();
			// Builds the text the field would hold after the edit: dest with the range dstart to
			// dend replaced by the accepted input.
			String newString = destString.substring(0, dstart) + 
					source.subSequence(start, end) +
					destString.substring(dend);
			
			String[] splitStrings = newString.split("\\" + '.');
		
			for(int i = 0; i < splitStrings.length; i++){
				try{
					// Empty parts, as after a trailing dot while typing "192.", are skipped so
					// partial addresses can be entered.
					if(splitStrings[i].length() == 0){
						continue;
					}
					if(((Integer) Integer.valueOf(splitStrings[i])).intValue() > 255 || ((Integer) Integer.valueOf(splitStrings[i])).intValue() < 0){
						return "";	
					}
				}catch (Exception e) {
					// A part Integer.valueOf cannot parse, such as a run of digits beyond int
					// range, turns the inserted text into "0".
					return "0";
				}
				
			}

			// Reached only when every part is within 0-255. It returns super's filtered text, or
			// null to keep the input as typed.
			return out;
		}

		@Override
		protected char[] getAcceptedChars() {
			return acceptedChars;
		}

		@Override
		public int getInputType() {
			// Asks for a numeric keyboard with a decimal point, so the dots between parts can be
			// typed.
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
	
	}
}

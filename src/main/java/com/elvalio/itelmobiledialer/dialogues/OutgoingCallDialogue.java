/*
 * Asks whether an outgoing call should be placed through this app or handed back to the system
 * dialer. "Yes" brings the app's root screen forward and broadcasts the digits-only number to the
 * dialpad to start the call. "No" clears DialerService.outgoingCallAllowed and re-issues the call
 * as a standard ACTION_CALL intent. The number is read once in onCreate from the "phonenumber"
 * extra, and both buttons depend on it being present.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialerplus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OutgoingCallDialogue extends Activity {

	private String phoneNumber;
	
	public void onNo(View v) {
		// The static flag is cleared before the new ACTION_CALL is fired, so DialerService sees
		// the updated value when that call goes out.
		DialerService.outgoingCallAllowed = false;
	 	
	 	Intent intent = new Intent(Intent.ACTION_CALL);
	 	String encodedNumber = null;
		try {
			// URL-encodes the number before it goes into the tel: URI, for example "+1 555"
			// becomes "%2B1+555".
			encodedNumber = URLEncoder.encode(this.phoneNumber.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		}
	 	intent.setData(Uri.parse("tel:" + encodedNumber));
	 	startActivity(intent);
	 	this.finish();
	}
	
	public void onYes(View v) {
		Intent callingIntent = new Intent(OutgoingCallDialogue.this, RootActivity.class);
		// These flags reuse an existing RootActivity instead of stacking a new one on top of it.
		callingIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startActivity(callingIntent);
		
		// Strips every non-digit, so "+1 (555) 123" is broadcast as "1555123".
		Intent broadcastIntent = new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("startcall", this.phoneNumber.replaceAll("\\D", ""));
		LocalBroadcastManager.getInstance(OutgoingCallDialogue.this).sendBroadcast(broadcastIntent);
		this.finish();
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.dialogue_outgoing);
		this.setTitle(R.string.app_name);
		TextView t = (TextView) this.findViewById(R.id.msg);
		this.phoneNumber = this.getIntent().getStringExtra("phonenumber");
		t.setText("Do you want to make this call using "+this.getString(R.string.app_name));
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as "No", so the call still proceeds through the system dialer instead of
		// being dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onNo(null);
			return true;
		}
		
		return false;
	}

	@Override
	protected final void onPause() {
		super.onPause();
	}

	@Override
	protected final void onResume() {
		super.onResume();
	}

	@Override
	protected final void onUserLeaveHint () {
		super.onUserLeaveHint();
	}
}

/*
 * Shows a lock-screen-capable prompt for an incoming call and reports the user's choice to the
 * rest of the dialer through local broadcasts. Accepting opens the in-call screen first and then
 * broadcasts "acceptcall". Rejecting, pressing Back, or leaving the screen before accepting
 * broadcasts "rejectcall". A receiver registered in onCreate and removed in onDestroy closes the
 * prompt when the dialer sends a stop signal. The accepted flag is the only state shared between
 * the accept path and the leave-hint path.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

public class IncomingCallDialogue extends Activity {

	private String phoneNumber;
	/**
	 * Finishes only when the broadcast carries a "stop_dialogue" extra key; the value is ignored,
	 * and broadcasts with no extras are skipped.
	 */
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b != null && b.containsKey("stop_dialogue")) {
                finish();
            }
        }
    };
	/**
	 * Set only by onYes, so that onUserLeaveHint does not also send a reject for a call that was
	 * already accepted.
	 */
	private boolean accepted = false;
	
	/**
	 * Also reached with a null view from the Back key and from onUserLeaveHint, so the View
	 * parameter must stay unused.
	 */
	public void onNo(View v) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("rejectcall", this.phoneNumber);
		LocalBroadcastManager.getInstance(IncomingCallDialogue.this).sendBroadcast(i);
		this.finish();
	}
	
	public void onYes(View v) {
		// The in-call screen is started before the accept broadcast goes out, and "fromDialogue"
		// tells it the call was answered from this prompt.
		Intent intent = new Intent(this, CallFrameGUIActivity.class);
		intent.putExtra("from_dialer", "incoming");
		intent.putExtra("number", this.phoneNumber);
		intent.putExtra("fromDialogue", true);
		this.startActivity(intent);
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("acceptcall", this.phoneNumber);
		LocalBroadcastManager.getInstance(IncomingCallDialogue.this).sendBroadcast(i);
		accepted = true;
		this.finish();
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.dialogue_incoming);
		this.setTitle(R.string.app_name);
		TextView t = (TextView) findViewById(R.id.msg);
		
		// The number comes only from the "phonenumber" extra and is reused as-is by both the
		// accept and reject broadcasts.
		this.phoneNumber = this.getIntent().getStringExtra("phonenumber");
		String name = ContactNameResolver.getContactName(this, this.phoneNumber);
		// With no matching contact, the raw number is shown instead, for example "Incoming call
		// from 5551234".
		if(name == null) {
			name = this.phoneNumber;
		}
		
		t.setText(this.getString(R.string.incoming_call_from) + " " + name);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		LocalBroadcastManager.getInstance(IncomingCallDialogue.this).registerReceiver(this.stopReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		
		// These four flags let the prompt appear over the lock screen, wake the display and keep
		// it on while the call rings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(IncomingCallDialogue.this).unregisterReceiver(this.stopReceiver);
		// Obtains a new keyguard lock and re-enables it so the lock screen applies again after the
		// prompt closes.
		KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("MyApp");
		lock.reenableKeyguard();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onNo(null);
			return true;
		}
		
		// Keys other than Back are reported as unhandled, and the superclass is not called for
		// them.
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
		// Leaving with Home before answering counts as a rejection.
		if (!accepted) {
			onNo(null);
		}
	}
}

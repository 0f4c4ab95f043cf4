/*
 * Receiver that the contact details screen registers for dialpad broadcasts; it only reads the
 * intent's extras.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShowDetailsReceiver extends BroadcastReceiver{


	
	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.getExtras();
	}
}

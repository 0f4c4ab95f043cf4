/*
 * Opens TopUpLogReportActivity as soon as it is created. It never finishes, so it stays beneath
 * it.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity {

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startActivity(new Intent(this, TopUpLogReportActivity.class));
		
	}

	

}

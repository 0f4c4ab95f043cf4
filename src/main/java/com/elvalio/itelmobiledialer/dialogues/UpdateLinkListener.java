/*
 * Click handler for a dialog button that opens the DialogActivity's updateLink in whatever app
 * handles ACTION_VIEW. It then logs an "update_link_push_clicked" analytics event and dismisses
 * the dialog. The link is read when clicked, not when the listener is created.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elvalio.itelmobiledialer.util.AnalyticsLogger;

public final class UpdateLinkListener implements DialogInterface.OnClickListener {
	public final DialogActivity dialogActivity;

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		int yValue = DialogActivity.dialogType;
		DialogActivity activity = dialogActivity;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.parse takes the link text as-is, so updateLink must already hold a complete URI when
		// the button is clicked.
		intent.setData(Uri.parse(activity.updateLink));
		activity.startActivity(intent);
		AnalyticsLogger.getInstance(activity).logEvent("update_link_push_clicked");
		arg0.dismiss();
	}

	public UpdateLinkListener(DialogActivity dialogActivity2) {
		super();
		this.dialogActivity = dialogActivity2;
	}

}

package app.caltevex;

import android.content.DialogInterface;

/**
 * Negative-button handler that does nothing.
 */
final class NoOpCancelListener implements android.content.DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Nothing to do; the button closes the dialog by itself
	}
}

package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancel listener that does nothing; cancelling just closes the dialog with no side effect.
 */
final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
    }
}

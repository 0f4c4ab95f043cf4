package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Second cancel listener that does nothing.
 */
final class NoOpCancelListenerAlt implements DialogInterface.OnCancelListener {
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
    }
}

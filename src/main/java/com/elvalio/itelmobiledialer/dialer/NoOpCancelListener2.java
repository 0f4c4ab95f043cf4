/*
 * Cancel listener that does nothing when a dialog is cancelled.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class NoOpCancelListener2 implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {

    }
}

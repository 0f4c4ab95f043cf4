package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Button that only dismisses its dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        dialogInterface.dismiss();
    }
}

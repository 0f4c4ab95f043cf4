package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dialog button that closes the Options screen without saving.
 */
final class OptionsFinishClickListener implements DialogInterface.OnClickListener {
    final Options options;

    OptionsFinishClickListener(Options options) {
        this.options = options;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        this.options.finish();
    }
}

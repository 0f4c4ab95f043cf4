package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of SplashScreen's operator code dialog: saves the typed code and restarts the engine with it.
 */
final class OperatorCodeClickListener implements DialogInterface.OnClickListener {
    final SplashScreen screen;
    final EditText text;

    OperatorCodeClickListener(SplashScreen splashScreen, EditText editText) {
        this.screen = splashScreen;
        this.text = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.screen.preferences.edit().putString("op_code", this.text.getText().toString()).commit();
        this.screen.restartSipProvider();
    }
}

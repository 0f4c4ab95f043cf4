package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class OpCodeDialogClickListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;
    final EditText text;

    OpCodeDialogClickListener(ITelMobileDialerGUI iTelMobileDialerGUI, EditText editText) {
        this.gui = iTelMobileDialerGUI;
        this.text = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        this.gui.lastNumber = this.text.getText().toString();
        ITelMobileDialerGUI iTelMobileDialerGUI = this.gui;
        // commit writes synchronously, so the stored code is in place before syncWithRoot runs. An
        // empty entry is saved as an empty string.
        iTelMobileDialerGUI.preferences.edit().putString("op_code", iTelMobileDialerGUI.lastNumber).commit();
        ITelMobileDialerGUI.syncWithRoot(this.gui);
    }
}

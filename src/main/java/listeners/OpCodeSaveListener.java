package listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/**
 * OK button of RootActivity's operator code dialog: saves the typed code.
 */
public final class OpCodeSaveListener implements View.OnClickListener {
    final RootActivity activity;
    final EditText editText;
    final AlertDialog dialog;

    public OpCodeSaveListener(RootActivity rootActivity, EditText editText, AlertDialog alertDialog) {
        this.activity = rootActivity;
        this.editText = editText;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RootActivity.saveOpCode(this.activity, this.editText, this.dialog);
    }
}

/*
 * Lets the user change the password kept in the "MobileDialer" preferences, through one of two
 * forms. The save_button path checks the current password against the stored one, then that the
 * new password and its retyped copy are non-empty and equal. The save path checks that the op code
 * is non-empty, that the username equals the stored one, and that a new password is given. Both
 * paths lead to confirmation dialog 0, whose "Yes" writes only "password", returns RESULT_OK and
 * finishes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

public class SettingsChangeActivity extends Activity {
    /**
     * Read once in onCreate; a password saved here finishes the activity, so the copy is never
     * compared again afterwards.
     */
    private String storedPassword;
    private SharedPreferences preferences;
    private EditText currentPasswordField = null;
    private EditText newPasswordField = null;
    private EditText retypePasswordField = null;
    private EditText opCodeField = null;
    private EditText userNameField = null;

    /**
     * Dispatches on the pressed view's id. In each save path only the first failing check shows
     * its toast.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case com.elvalio.mobiledialerplus.R.id.save_button:

                // Any failure in this path clears all three password fields. For example, a
                // matching current password with new "x" and retype "y" reaches "Passwords do not
                // match" and everything is emptied.
                if (currentPasswordField.getText() == null
                        || currentPasswordField.getText().toString().equals("")) {
                    Toast.makeText(this, "Current password can not be empty.", Toast.LENGTH_SHORT).show();

                    currentPasswordField.setText("");
                    newPasswordField.setText("");
                    retypePasswordField.setText("");
                } else if (currentPasswordField.getText() != null
                        && (!currentPasswordField.getText().toString().equals(storedPassword))) {
                    Toast.makeText(this, "Current password does not match.", Toast.LENGTH_SHORT).show();

                    currentPasswordField.setText("");
                    newPasswordField.setText("");
                    retypePasswordField.setText("");
                } else if (newPasswordField.getText() == null
                        || newPasswordField.getText().toString().equals("")) {
                    Toast.makeText(this, "New password can not be empty.", Toast.LENGTH_SHORT).show();

                    currentPasswordField.setText("");
                    newPasswordField.setText("");
                    retypePasswordField.setText("");
                } else if (retypePasswordField.getText() == null
                        || retypePasswordField.getText().toString().equals("")) {
                    Toast.makeText(this, "Please retype new password.", Toast.LENGTH_SHORT).show();

                    currentPasswordField.setText("");
                    newPasswordField.setText("");
                    retypePasswordField.setText("");
                } else if (!retypePasswordField.getText().toString().equals(newPasswordField.getText().toString())) {
                    Toast.makeText(this, "Passwords do not match.", Toast.LENGTH_SHORT).show();

                    currentPasswordField.setText("");
                    newPasswordField.setText("");
                    retypePasswordField.setText("");
                } else {
                    // The password is written only after the user confirms in dialog 0.
                    SettingsChangeActivity.this.showDialog(0);
                }
                break;


            case com.elvalio.mobiledialerplus.R.id.save:

                boolean canSave = true;

                if (opCodeField.getText() == null
                        || opCodeField.getText().toString().equals("")) {
                    Toast.makeText(this, "opcode can not be empty.", Toast.LENGTH_SHORT).show();

                    canSave = false;
                } else if (userNameField.getText() == null
                        || (!userNameField.getText().toString().equals(preferences.getString("username", "")))) {
                    Toast.makeText(this, "username does not match.", Toast.LENGTH_SHORT).show();

                    canSave = false;
                } else if (newPasswordField.getText() == null
                        || newPasswordField.getText().toString().equals("")) {
                    Toast.makeText(this, "New password can not be empty.", Toast.LENGTH_SHORT).show();

                    canSave = false;
                }

                if(canSave) {
                    SettingsChangeActivity.this.showDialog(0);
                } else {
                    opCodeField.setText("");
                    userNameField.setText("");
                    newPasswordField.setText("");
                }

                break;

            // The last case, so it needs no break.
            case R.id.cancel_button:
                finish();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for each of the three password fields when the screen returns.
        mgr.hideSoftInputFromWindow(currentPasswordField.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(newPasswordField.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(retypePasswordField.getWindowToken(), 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.elvalio.mobiledialerplus.R.layout.settings_change_layout);

        currentPasswordField = (EditText) findViewById(com.elvalio.mobiledialerplus.R.id.cur_pass);
        newPasswordField = (EditText) findViewById(com.elvalio.mobiledialerplus.R.id.new_pass);
        retypePasswordField = (EditText) findViewById(com.elvalio.mobiledialerplus.R.id.retype_pass);
        opCodeField = (EditText) findViewById(com.elvalio.mobiledialerplus.R.id.etOpCode);
        userNameField = (EditText) findViewById(com.elvalio.mobiledialerplus.R.id.etUserName);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        storedPassword = preferences.getString("password", "");

        TextView tv = (TextView) findViewById(com.elvalio.mobiledialerplus.R.id.registered_number);
        tv.setText(preferences.getString("username", ""));

        userNameField.setText(preferences.getString("username", ""));
        // Both fields are prefilled from preferences, so the username check passes unless the user
        // edits the field.
        opCodeField.setText(preferences.getString("op_code", ""));
        // Looks up the same cur_pass view as currentPasswordField and removes its focus.
        EditText dtmf = (EditText) findViewById(com.elvalio.mobiledialerplus.R.id.cur_pass);
        dtmf.clearFocus();
    }

    /**
     * Returns the same confirmation for any id, and Activity builds it only once. "Yes" reads
     * newPasswordField when clicked, so the latest text is saved; "No" only closes the dialog.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = builder.setIcon(com.elvalio.mobiledialerplus.R.drawable.icon).setMessage("Do you really want to Change your current password?")
                .setTitle("Continue?").setPositiveButton("Yes", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putString("password", newPasswordField.getText().toString()).commit();
                        SettingsChangeActivity.this.setResult(RESULT_OK);

                        SettingsChangeActivity.this.finish();
                    }
                }).setNegativeButton("No", null).create();
        return alert;
    }


    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();

    }
}

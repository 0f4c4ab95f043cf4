/*
 * Lets the user replace the password stored under "password" in the private "MobileDialer"
 * preferences. On submit it compares the first field against the stored value. If the check
 * passes, it saves the second field, broadcasts "start_registration" so the dialer registers again
 * with the new password, and closes. Otherwise it shows an alert and clears both fields. The two
 * EditText fields are bound in onCreate and must be set before either button handler runs.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.mobiledialerplus.R;

public class PasswordChangeDialogue extends Activity {

	private EditText oldPasswordField;
	private EditText newPasswordField;
	
	public void onChangePassword(View v) {
		
		final String oldPassword = this.oldPasswordField.getText().toString();
		final String newPassword = this.newPasswordField.getText().toString(); 
		
		// Despite the variable names, this checks the first (old-password) field and the next line
		// checks the second field; all three conditions must hold.
		boolean newPasswordHasValue = (this.oldPasswordField.getText().length() != 0);
		boolean confirmPasswordHasValue = (this.newPasswordField.getText().length() != 0);
		
		SharedPreferences preferences = this.getSharedPreferences("MobileDialer", MODE_PRIVATE);
		// When no password has been stored yet, the default is the new field's text, so the check
		// passes only if both fields hold the same text, for example "abc" and "abc".
		String signedPassword = preferences.getString("password", this.newPasswordField.getText().toString());
		boolean isConfirmPasswordCorrect = signedPassword.equals(this.oldPasswordField.getText().toString());
		
		
		boolean newPasswordSettingConditionSatisfied = newPasswordHasValue && confirmPasswordHasValue && isConfirmPasswordCorrect;
		
		if (newPasswordSettingConditionSatisfied) {
			
			SharedPreferences dialerPreferences = this.getSharedPreferences("MobileDialer", MODE_PRIVATE);
			Editor edit = dialerPreferences.edit();
			// Uses commit(), which writes synchronously, so the saved password is on disk before
			// the registration broadcast below is sent.
			edit.putString("password", newPassword).commit();
			
			synchronized (this) {
				Intent broadcastIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
				// Only the presence of the "start_registration" key matters; its value is an empty
				// string.
				broadcastIntent.putExtra("start_registration", "");
				LocalBroadcastManager.getInstance(PasswordChangeDialogue.this).sendBroadcast(broadcastIntent);
			}
			this.finish();
			
		} else {
			Toast.makeText(PasswordChangeDialogue.this, R.string.invalid_password_alert, Toast.LENGTH_SHORT).show();
			// Both fields are cleared on failure, so the user has to retype both.
			this.oldPasswordField.setText("");
			this.newPasswordField.setText("");
		}
	}
	
	public void onCancel(View v) {
		this.finish();
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.dialogue_password_change);
		
		this.setTitle(R.string.change_password_title);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		this.oldPasswordField = (EditText) this.findViewById(R.id.old_password);
		this.newPasswordField = (EditText) this.findViewById(R.id.new_password);
	}
}

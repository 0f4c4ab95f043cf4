package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class OptionsSaveClickListener implements DialogInterface.OnClickListener {
    final Options options;

    OptionsSaveClickListener(Options options) {
        this.options = options;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        dialogInterface.dismiss();
        // An empty phone field is saved as the username instead.
        if (this.options.phone.length() == 0) {
            Options options = this.options;
            options.phone = options.username;
        }
        this.options.preferences.edit().putString("username", this.options.username).putString("password", this.options.password).putString("phone", this.options.phone)
                .putString("PIN", this.options.pin).putString("pass", this.options.callThroughPass).commit();
        // The access number and language are stored where the operator offers them.
        if (this.options.callThroughAccessNo.length() != 0) {
            this.options.preferences.edit().putString("access", this.options.callThroughAccessNo).commit();
        }
        if (this.options.callThroughLang.length() != 0) {
            this.options.preferences.edit().putString("language", this.options.callThroughLang).commit();
        }
        if (!this.options.preferences.getString("op_code", "").equals(this.options.operatorCode) || !Options.hasStunInfoFile(this.options)) {
            Options.sendUnregisterBroadcast(this.options);
            // last_op_code must be written before op_code is overwritten, because it copies the
            // old value; reversing the order would store the new code under both keys.
            this.options.preferences.edit().putString("last_op_code", this.options.preferences.getString("op_code", "")).apply();
            this.options.preferences.edit().putString("op_code", this.options.operatorCode).apply();
            this.options.resetStunInfoFiles();
            // If there is no previous code, or the provider is not registered, a full restart is
            // sent; otherwise registration is only paused.
            if (this.options.preferences.getString("last_op_code", "").isEmpty() || !SIPProvider.registered) {
                Options.sendRestartBroadcast(this.options);
            } else {
                Options.sendPauseRegistrationBroadcast(this.options);
            }
        } else {
            Options.sendUnregisterBroadcast(this.options);
            // Clears the static pause flag before broadcasting the start_registration request.
            SIPProvider.registrationPaused = false;
            Options options2 = this.options;
            synchronized (options2) {
                Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                intent.putExtra("start_registration", "");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(options2).sendBroadcast(intent);
            }
        }
        // IM setups, and setups already initialized without auto-provisioning, close at once;
        // every other case goes through checkCredentialsAndFinish.
        if (this.options.stunInfo.IM || (ITelMobileDialerGUI.initialized && !this.options.stunInfo.AUTO_PROVISION)) {
            this.options.finish();
        } else {
            this.options.checkCredentialsAndFinish();
        }
        // The flag is cleared, and that same false value is stored as first_launch.
        ITelMobileDialerGUI.initialized = false;
        this.options.preferences.edit().putBoolean("first_launch", ITelMobileDialerGUI.initialized).commit();
    }
}

/*
 * Settings screen for dialer account, call-through routing, native-dialer integration and
 * autostart. onCreate opens the "MobileDialer" preferences and a serialized StunInfo stored per
 * operator code and network type, then uses its flags to show or hide option groups and fill the
 * spinners. Radio buttons write their choice at once through onRadioButtonClicked, while onOk only
 * validates the text fields and opens a confirmation dialog whose yes button hands this activity
 * to OptionsSaveClickListener. onClearData deletes cached STUN_INFO_P files, resets SIPProvider
 * and broadcasts to the dialer GUI. Every way out except a normal back press goes through
 * checkCredentialsAndFinish.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.NetworkTypeResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.mobiledialerplus.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class Options extends Activity {
    /**
     * Provider capabilities loaded in onCreate; a failed read is replaced by a default StunInfo,
     * so onOk, onBackPressed and onResume can dereference it after onCreate.
     */
    StunInfo stunInfo;
    /**
     * Index that indexOfValue returns when nothing matches, so the spinner falls back to its first
     * entry.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * The single store every setting on this screen is read from and written to.
     */
    SharedPreferences preferences;
    private LinearLayout adContainer;
    private AdView adView;
    private LinearLayout voipOptions;
    private LinearLayout callThroughOptions;
    private LinearLayout callThroughOptionalOptions;
    private LinearLayout passwordOptions;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText phoneInput;
    private EditText operatorCodeInput;
    private EditText pinInput;
    private EditText callThroughPassInput;
    /**
     * Filled by onOk from the inputs and from the chosen call-through access number and language
     * id, just before the save dialog opens.
     */
    String username, password, phone, operatorCode, pin, callThroughPass, callThroughAccessNo, callThroughLang;
    private Spinner accessNumberSpinner;
    private Spinner languageSpinner;


    /**
     * Runs from the MobileAds.initialize callback. It builds a banner with the settings ad unit
     * and clears native_ad_container before adding it, so repeated calls leave one banner. The ad
     * size is set before loadAd because the AdView needs a size before it can load.
     */
    public static void initAdView(final Options activity) {
        Log.w("MobileAds", "MobileAds.initialize() done");
        activity.adContainer = activity.findViewById(R.id.native_ad_container);

        activity.adView = new AdView(activity);
        activity.adView.setAdUnitId(activity.getString(R.string.admob_ad_unit_banner_settings));
        activity.adView.setAdListener(new MobileAdsLogListener());
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(activity.adView);

        final AdRequest adRequest = new AdRequest.Builder().build();
        activity.adView.setAdSize(AdSize.BANNER);
        activity.adView.loadAd(adRequest);
    }

    /**
     * Builds the same STUN_INFO_S name that onCreate opens: the operator code, plus "_" and the
     * network type only when the type is non-zero. For example, op_code "12" with type 2 gives
     * STUN_INFO_S12_2, and with type 0 gives STUN_INFO_S12.
     */
    static boolean hasStunInfoFile(final Options options) {
        int nettype = NetworkTypeResolver.resolve(DialerService.connectionState);
        final String stun_info_s_file = "STUN_INFO_S" + options.preferences.getString("op_code", "") +
                ((nettype != 0) ? ("_" + nettype) : "");
        return options.getBaseContext().getFileStreamPath(stun_info_s_file).exists();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Must be assigned before the STUN file name below is built, because that name reads
        // op_code from this store.
        preferences = getApplicationContext().getSharedPreferences("MobileDialer",
                MODE_PRIVATE);

        stunInfo = null;
        // A missing file, an unreadable stream or an object of the wrong class all land in the
        // catch. Each leaves stunInfo null, and the check below replaces it with a default.
        try {
            int nettype = NetworkTypeResolver.resolve(DialerService.connectionState);
            FileInputStream fis = openFileInput("STUN_INFO_S" + preferences.getString("op_code", "") +
                    ((nettype == 0) ? "" : ("_" + nettype)));
            ObjectInputStream is = new ObjectInputStream(fis);
            stunInfo = (StunInfo) is.readObject();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stunInfo == null) {
            stunInfo = new StunInfo();
        }
        // VOIP is set true whether the value was loaded or defaulted.
        stunInfo.VOIP = true;


        voipOptions = (LinearLayout) findViewById(R.id.voip_options);
        callThroughOptions = (LinearLayout) findViewById(R.id.callthrough_options);
        callThroughOptionalOptions =
                (LinearLayout) findViewById(R.id.callthrough_optional_options);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        phoneInput = (EditText) findViewById(R.id.phone);
        operatorCodeInput = (EditText) findViewById(R.id.operator_code);
        accessNumberSpinner = (Spinner) findViewById(R.id.access_number);
        languageSpinner = (Spinner) findViewById(R.id.language);
        pinInput = (EditText) findViewById(R.id.pin);
        callThroughPassInput = (EditText) findViewById(R.id.callThrough_pass);

        // Pre-fills the form from stored values; onResume reloads the same values every time the
        // screen comes back.
        String opcode = preferences.getString("op_code", "");
        String user = preferences.getString("username", "");
        String pass = preferences.getString("password", "");
        String phone = preferences.getString("phone", "");
        usernameInput.setText(user);
        passwordInput.setText(pass);
        phoneInput.setText(phone);
        operatorCodeInput.setText(opcode);

        // The operator code row is shown only when the opcode string resource is empty; otherwise
        // it is hidden.
        if (getString(R.string.opcode).length() == 0)
            findViewById(R.id.operator_code_bar).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.operator_code_bar).setVisibility(View.GONE);

        passwordOptions = (LinearLayout) findViewById(R.id.password_options);
        TextView changePassText = ((TextView) findViewById(R.id.change_pass_text));

        // The password options group is shown only when the provider allows auto-provisioning.
        if (!stunInfo.AUTO_PROVISION) {
            passwordOptions.setVisibility(View.GONE);
        }

        if (!stunInfo.VOIP) {
            callThroughOptionalOptions.setVisibility(View.GONE);
            voipOptions.setVisibility(View.GONE);
        }

        // Without call-through, both call-through groups are hidden. Otherwise each row stays
        // visible only when it has something to choose or fill, and callThroughElementsvisible
        // records whether any row did, so the separator can be hidden.
        if (!stunInfo.CALLTHROUGH) {
            callThroughOptions.setVisibility(View.GONE);
            callThroughOptionalOptions.setVisibility(View.GONE);
        } else {
            boolean callThroughElementsvisible = false;

            // The spinner shows country names, but the selection is matched against accessNumbers,
            // and onOk reads accessNumbers at the spinner position. The two lists are therefore
            // treated as index-aligned.
            if (stunInfo.country.size() <= 1) {
                findViewById(R.id.accessnobar).setVisibility(View.GONE);
            } else {
                callThroughElementsvisible = true;
                ArrayAdapter<String> spinnerArrayAdapter =
                        new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                                stunInfo.country);
                spinnerArrayAdapter.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                accessNumberSpinner.setAdapter(spinnerArrayAdapter);
                // If the stored "access" value is not in accessNumbers, indexOfValue returns 0 and
                // the first country is selected.
                accessNumberSpinner.setSelection(indexOfValue((String) preferences.getString("access",
                        stunInfo.defaultAccessNumber.toString()), stunInfo.accessNumbers));
            }

            // The language spinner works the same way: language names are displayed, and the
            // stored value is matched against languageId at the same positions.
            if (stunInfo.language.size() <= 1) {
                findViewById(R.id.languagebar).setVisibility(View.GONE);
            } else {
                callThroughElementsvisible = true;
                ArrayAdapter<String> spinnerArrayAdapter =
                        new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                                stunInfo.language);
                spinnerArrayAdapter.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                languageSpinner.setAdapter(spinnerArrayAdapter);
                languageSpinner.setSelection(indexOfValue((String) preferences.getString("language",
                        stunInfo.defaultLanguage.toString()), stunInfo.languageId));
            }

            // Any non-zero authentication type shows the PIN row, while only type 2 also shows the
            // call-through password row. onOk enforces the same split.
            if (stunInfo.DID_AUTHENTICATION_TYPE == 0) {
                findViewById(R.id.pinbar).setVisibility(View.GONE);
            } else {
                pinInput.setText(preferences.getString("PIN", ""));
                callThroughElementsvisible = true;
            }

            if (stunInfo.DID_AUTHENTICATION_TYPE != 2) {
                findViewById(R.id.passbar).setVisibility(View.GONE);
            } else {
                callThroughPassInput.setText(preferences.getString("pass", ""));
                callThroughElementsvisible = true;
            }

            // With no call-through row left visible, the separator above them is hidden as well.
            if (!callThroughElementsvisible) {
                findViewById(R.id.callthroughseparator).setVisibility(View.GONE);
            }

            // Each stored value is the view id of the checked radio button, as written by
            // onRadioButtonClicked, so it is passed straight back to check().
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.always_ask);
            radioGroup.check(preferences.getInt("alwaysask", R.id.always_ask_no));
            radioGroup = (RadioGroup) findViewById(R.id.wifi_on);
            radioGroup.check(preferences.getInt("wifion", R.id.wifi_on_voip));
            radioGroup = (RadioGroup) findViewById(R.id.g_on);
            radioGroup.check(preferences.getInt("gon", R.id.g_on_voip));

            // When "always ask" is yes, the wifionbar and gonbar rows are hidden;
            // onRadioButtonClicked toggles the same two rows when the choice changes.
            if (preferences.getInt("alwaysask", R.id.always_ask_no) == R.id.always_ask_yes) {
                ((ViewGroup) findViewById(R.id.wifionbar)).setVisibility(View.GONE);
                ((ViewGroup) findViewById(R.id.gonbar)).setVisibility(View.GONE);
            } else {
                ((ViewGroup) findViewById(R.id.wifionbar)).setVisibility(View.VISIBLE);
                ((ViewGroup) findViewById(R.id.gonbar)).setVisibility(View.VISIBLE);
            }
        }

        ((RadioGroup) findViewById(R.id.integrate_native)).
                check(preferences.getInt("integratewithdialer", R.id.integrate_native_no));

        ((RadioGroup) findViewById(R.id.autostart)).
                check(preferences.getInt("autostart", R.id.auto_start_no));

        ((TextView) findViewById(R.id.version_no)).setText(DialerService.versionName);

        // Ads are only initialised when the provider enables them; the listener finishes the banner
        // setup.
        if (SIPProvider.U().enableAdMobAd) {
            MobileAds.initialize(this,
                    status -> initAdView(this));
        }
    }


    /**
     * Linear search with equals that returns the first matching position, or DEFAULT_VALUE when
     * there is no match or the list is empty. For example, "en" in [fr, en, en] gives 1, and "de"
     * gives 0.
     */
    private static int indexOfValue(String value, ArrayList<String> options) {
        int index;
        for (index = 0; index < options.size(); ++index) {
            if (options.get(index).equals(value)) {
                return index;
            }
        }
        return DEFAULT_VALUE;
    }

    @Override
    public void onBackPressed() {
        // Back behaves normally when the provider has IM or the main GUI is initialized. Otherwise
        // leaving goes through the credential check, which warns when stored credentials are
        // empty.
        if (stunInfo.IM || ITelMobileDialerGUI.initialized) {
            super.onBackPressed();
        } else {
            checkCredentialsAndFinish();
        }
    }

    /**
     * Nothing is written to preferences here. Checks run in this order: username and password,
     * then operator code, then for call-through the PIN and password by authentication type. The
     * first failure shows a toast and returns.
     */
    public void onOk(View view) {
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        operatorCode = operatorCodeInput.getText().toString();
        phone = phoneInput.getText().toString();
        callThroughAccessNo = "";
        callThroughLang = "";

        if (stunInfo.CALLTHROUGH) {
            // With exactly one access number, index 0 is used without reading the spinner; with
            // none, the value stays "". For example, three numbers with spinner position 2 give
            // accessNumbers.get(2).
            if (stunInfo.accessNumbers.size() != 0)
                callThroughAccessNo =
                        stunInfo.accessNumbers.get(stunInfo.accessNumbers.size() == 1 ? 0 :
                                accessNumberSpinner.getSelectedItemPosition());

            if (stunInfo.languageId.size() != 0)
                callThroughLang = stunInfo.languageId.get(stunInfo.languageId.size() == 1 ? 0 :
                        languageSpinner.getSelectedItemPosition());
        }

        pin = pinInput.getText().toString();
        callThroughPass = callThroughPassInput.getText().toString();

        if (username.length() != 0 && password.length() != 0) {
            if (operatorCode.length() != 0) {
                if (stunInfo.CALLTHROUGH) {
                    // Type 1 needs a PIN; type 2 needs both a PIN and a call-through password.
                    // Type 0 adds no checks.
                    if (stunInfo.DID_AUTHENTICATION_TYPE == 1 && pin.length() == 0) {
                        Toast.makeText(this, R.string.blank_pin_alert,
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (stunInfo.DID_AUTHENTICATION_TYPE == 2 && (pin.length() == 0 ||
                            callThroughPass.length() == 0)) {
                        Toast.makeText(this, R.string.blank_pin_pass_alert,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The dialog is not cancelable, so the user must press yes or no. Yes passes this
                // activity, with the fields just filled, to OptionsSaveClickListener; no goes to
                // DialogDismissClickListener.
                new AlertDialog.Builder(Options.this)
                        .setTitle(R.string.want_to_save_title)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.want_to_save)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes_button, new OptionsSaveClickListener(Options.this))
                        .setNegativeButton(R.string.no_button, new DialogDismissClickListener())
                        .setOnCancelListener(new NoOpCancelListenerAlt()).create().show();
            } else {
                Toast.makeText(Options.this, R.string.blank_operator_code_alert,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Options.this, R.string.blank_user_pass_alert,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Form edits are not saved; the activity just goes through the credential check on the way
     * out.
     */
    public void onCancel(View view) {
        checkCredentialsAndFinish();
    }

    /**
     * Clears the cached signalling domain, then deletes STUN_INFO_P files for both the current and
     * the last operator code. Each code covers the base name and suffixes _1 to _7, eight names in
     * all; for op_code "12" that is STUN_INFO_P12, STUN_INFO_P12_1 up to STUN_INFO_P12_7.
     * deleteFile returns false for a name that does not exist, and that result is only logged.
     */
    final void resetStunInfoFiles() {
        preferences.edit().putString("sig_domain", "").
                putBoolean("sig_domain_dns_type_mx", false).apply();

        String stun_info_p_file;
        int MAX_NAPTR_RECORDS = 7;
        // Runs from i = 0, the name without a suffix, up to MAX_NAPTR_RECORDS inclusive.
        for (int i = 0; i < MAX_NAPTR_RECORDS + 1; ++i) {
            stun_info_p_file = "STUN_INFO_P" + preferences.getString("op_code", "") +
                    ((i == 0) ? "" : ("_" + i));
            boolean status = deleteFile(stun_info_p_file);
            Log.e("RootActivity", "Changing opcode. deleting old file: "
                    + stun_info_p_file + " Status: " + status);
            stun_info_p_file = "STUN_INFO_P" + preferences.getString("last_op_code", "") +
                    ((i == 0) ? "" : ("_" + i));
            status = deleteFile(stun_info_p_file);
            Log.e("RootActivity", "Changing opcode. deleting old file Last opcode: "
                    + stun_info_p_file + " Status: " + status);
        }
        // The provider is reset only after every file has been deleted.
        SIPProvider.U().reset();
    }

    /**
     * Files are deleted and the provider reset before either broadcast is sent. When a last
     * operator code is stored and SIPProvider.P2 is set, the pauseRegistrationAndSendStunRequest
     * extra is sent; otherwise restart_sip_provider is sent.
     */
    public void onClearData(View view) {
        resetStunInfoFiles();
        if (!preferences.getString("last_op_code",
                "").isEmpty() && SIPProvider.P2) {
            Options.sendPauseRegistrationBroadcast(Options.this);
        } else {
            Options.sendRestartBroadcast(Options.this);
        }
        checkCredentialsAndFinish();
    }

    /**
     * The three broadcast helpers send the same action through LocalBroadcastManager, which
     * delivers only to receivers in this process. They differ only in the extra key, whose value
     * is always "".
     */
    static void sendUnregisterBroadcast(Options options) {
        synchronized (options) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("send_unregister", "");
            LocalBroadcastManager.getInstance(options).sendBroadcast(intent);
        }
    }

    static void sendRestartBroadcast(Options options) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(options).sendBroadcast(intent);
    }

    static void sendPauseRegistrationBroadcast(Options options) {
        synchronized (options) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("pauseRegistrationAndSendStunRequest", "");
            LocalBroadcastManager.getInstance(options).sendBroadcast(intent);
        }
    }

    /**
     * Checks the saved preferences, not the form. If the stored username or password is empty, a
     * non-cancelable dialog opens: yes uses DismissClickListener and no passes this activity to
     * OptionsFinishClickListener. Otherwise the screen is left as described below.
     */
    public void checkCredentialsAndFinish() {
        if (preferences.getString("username", "").length() == 0 ||
                preferences.getString("password", "").length() == 0) {
            new AlertDialog.Builder(Options.this)
                    .setTitle(R.string.empty_credential_title)
                    .setIcon(R.drawable.icon)
                    .setMessage(R.string.empty_credential_alert)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes_button, new DismissClickListener())
                    .setNegativeButton(R.string.no_button,
                            new OptionsFinishClickListener(this))
                    .setOnCancelListener(new NoOpCancelListener()).create().show();
        } else {
            // getParent is non-null only when this activity is embedded in a host. In that case
            // the host switches to the dialpad tab instead of this activity finishing.
            RootActivity rootActivity = (RootActivity) getParent();
            if (rootActivity != null)
                rootActivity.selectDialpadTab();
            else super.finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard on pause. The username field only supplies the window token,
        // which is shared by every view in the window.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                usernameInput.getWindowToken(),0);
    }

    @Override
    protected void onResume() {
        // Every resume reloads the stored values into the form, so text typed but not saved before
        // the pause is replaced. The language spinner is re-selected the same way.
        usernameInput.requestFocus();
        super.onResume();
        String opcode = preferences.getString("op_code", "");
        String user = preferences.getString("username", "");
        String pass = preferences.getString("password", "");
        String phone = preferences.getString("phone", "");
        usernameInput.setText(user);
        passwordInput.setText(pass);
        phoneInput.setText(phone);
        operatorCodeInput.setText(opcode);
        pinInput.setText(preferences.getString("PIN", ""));
        callThroughPassInput.setText(preferences.getString("pass", ""));

        languageSpinner.setSelection(indexOfValue((String) preferences.getString("language",
                stunInfo.defaultLanguage.toString()), stunInfo.languageId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Click handler for every radio button on this screen. A click that leaves the button checked
     * stores the button's own view id under its group's key with commit, which writes
     * synchronously; onCreate later passes that id back to RadioGroup.check.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            // Choosing "always ask" hides the wifionbar and gonbar rows, and choosing "no" below
            // shows them again, matching what onCreate does.
            case R.id.always_ask_yes: {
                if (checked) {
                    preferences.edit().putInt("alwaysask", R.id.always_ask_yes)
                            .commit();
                    ((ViewGroup) findViewById(R.id.wifionbar)).setVisibility(View.GONE);
                    ((ViewGroup) findViewById(R.id.gonbar)).setVisibility(View.GONE);
                }
            }
            break;
            case R.id.always_ask_no: {
                if (checked) {
                    preferences.edit().putInt("alwaysask", R.id.always_ask_no)
                            .commit();
                    ((ViewGroup) findViewById(R.id.wifionbar)).setVisibility(View.VISIBLE);
                    ((ViewGroup) findViewById(R.id.gonbar)).setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.wifi_on_voip: {
                if (checked) {
                    preferences.edit().putInt("wifion", R.id.wifi_on_voip)
                            .commit();
                }
            }
            break;
            case R.id.wifi_on_call_through: {
                if (checked) {
                    preferences.edit().putInt("wifion", R.id.wifi_on_call_through)
                            .commit();
                }
            }
            break;
            case R.id.g_on_voip: {
                if (checked) {
                    preferences.edit().putInt("gon", R.id.g_on_voip)
                            .commit();
                }
            }
            break;
            case R.id.g_on_call_through: {
                if (checked) {
                    preferences.edit().putInt("gon", R.id.g_on_call_through)
                            .commit();
                }
            }
            break;

            case R.id.integrate_native_yes: {
                if (checked) {
                    preferences.edit().putInt("integratewithdialer", R.id.integrate_native_yes)
                            .commit();
                }
            }
            break;

            case R.id.integrate_native_no: {
                if (checked) {
                    preferences.edit().putInt("integratewithdialer", R.id.integrate_native_no)
                            .commit();
                }
            }
            break;

            case R.id.auto_start_yes: {
                if (checked) {
                    preferences.edit().putInt("autostart", R.id.auto_start_yes)
                            .commit();
                }
            }
            break;

            case R.id.auto_start_no: {
                if (checked) {
                    preferences.edit().putInt("autostart", R.id.auto_start_no)
                            .commit();
                }
            }
            break;
        }
    }
}

/*
 * Signup screen that registers a phone number and then verifies a PIN through local broadcasts
 * exchanged with the dialer. The user picks a country, which is preset from the SIM, and types a
 * number; onSignUp opens confirm dialog 4 or 5, and confirming runs SignupTask. SignupTask stores
 * the digits-only number and keeps broadcasting "signup" until an sms_ack arrives or 20 s pass.
 * The PIN comes either from an SMS by the expected sender or from the text field (onActivate); it
 * is saved as TEMP_PIN, then PinVerificationTask broadcasts "pinverification" for 8 s. A "success"
 * reply finishes the activity, and both tasks and the receiver share smsAckReceived, signedUp,
 * phoneNumber and the two progress dialogs.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CountryData;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.TelephonyInfo;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class SignupActivity extends Activity{

    public static final int PLACEHOLDER = 0;
    /**
     * Country code plus typed number, rebuilt on each onSignUp and cleared by resetLayout; it
     * appears in the confirm dialog texts and is saved by SignupTask.
     */
    private String phoneNumber;
    private Button signupButton, signupButton2, resendButton, noSmsButton;
    private Button countryButton;
    private EditText numberEditText;
    private ProgressDialog signupProgressDialog, waitingDialog;
    private SharedPreferences preferences;
    /**
     * Set to true only by the "success" reply; PinVerificationTask checks it when its timer ends
     * to decide whether to report an invalid password.
     */
    private boolean signedUp = false;
    /**
     * Set by the sms_ack reply to stop SignupTask's repeated "signup" requests; onResend sets it
     * back to false so a new signup resends.
     */
    private volatile boolean smsAckReceived = false;
    private TextView countryCodeView;
    private TextView titleView, infoView;
    private Drawable arrowDrawable;
    /**
     * Starts as the SIM country and is overwritten by the country picker's result.
     */
    private String simCountryIso;
    /**
     * One receiver is registered twice: with LocalBroadcastManager for signup replies and with the
     * system for incoming SMS. onDestroy unregisters it from both.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // Only the first PDU is decoded, so for a multi-part SMS only its first segment's
                // body is used.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage currentSMS = SmsMessage.createFromPdu((byte[]) pdus[0]);
                String body = currentSMS.getMessageBody();
                String number = currentSMS.getOriginatingAddress();
                // Messages from any sender other than the address in the signup_sms_token resource
                // are ignored.
                if (number.equalsIgnoreCase(getString(R.string.signup_sms_token)) == false) {
                    return;
                }
                Toast.makeText(SignupActivity.this, number+ ":" + body, 2000).show();
                // The whole message body becomes the PIN; commit() writes it synchronously before
                // verification is posted.
                preferences.edit().putString("TEMP_PIN", body).commit();
                // Posting to the main looper starts verification after this onReceive returns.
                new Handler().post(new PinVerificationTask());
                dismissWaitingDialog();
            } else if (intent.getAction() == "com.elvalio.itelmobiledialer.signupintent") {
                final Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // A missing requesttype defaults to "", which matches no branch, so the broadcast
                // is ignored.
                final String request_type = bundle.getString("requesttype", "");
                if(request_type.equalsIgnoreCase("success"))
                {
                    dismissWaitingDialog();
                    dismissSigningUpDialog();
                    Toast.makeText(SignupActivity.this, R.string.signup_success, Toast.LENGTH_LONG).show();
                    // Setting this before PinVerificationTask's timer ends keeps its onFinish from
                    // showing the invalid-password state.
                    signedUp = true;
                    synchronized (SignupActivity.this) {
                        // Tells the dialer GUI receiver, through the restart_sip_provider extra
                        // (which has an empty value), to restart its SIP provider now that signup
                        // succeeded.
                        Intent it = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                        it.putExtra("restart_sip_provider", "");
                        LocalBroadcastManager.getInstance(SignupActivity.this).sendBroadcast(it);
                    }
                    finish();
                }
                else if(request_type.equalsIgnoreCase("sms_ack"))
                {
                    smsAckReceived = true;
                }
                else if(request_type.equalsIgnoreCase("pin_received"))
                {
                    // The server reports the PIN itself, so verification starts without parsing an
                    // SMS, and TEMP_PIN keeps whatever value it already had.
                    new Handler().post(new PinVerificationTask());
                    dismissWaitingDialog();
                }
            }
        }
    };
    /**
     * Line numbers from TelephonyInfo; when there are several, a blank entry is inserted at index
     * 0 before the list goes to the number picker.
     */
    ArrayList<String> phoneList;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, such as from a cancelled picker, changes nothing.
        if (data == null)
            return;

        // Result of the ConfirmDialogue number picker: the chosen number fills the field, and the
        // field stops taking focus so it can't be edited.
        if (data.hasExtra("Return Action") && data.getStringExtra("Return Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
            phoneNumber = data.getStringExtra("NumberPicked");
            numberEditText.setText(phoneNumber);
            numberEditText.setFocusable(false);
        } else {
            // Any other result is treated as the country picker's; its CountryCode is looked up in
            // CountryData.countryCodes, while onCreate matches against isoCodes.
            String countryISO= data.getStringExtra("CountryCode");
            simCountryIso = countryISO;

            int i=0;
            for (; i<239; i++) {
                if (countryISO.equals(CountryData.countryCodes[i])) {
                    break;
                }
            }

            // setCompoundDrawables draws by the drawable's bounds, so the flag gets an explicit
            // 60x40 size; the down arrow is placed on the right.
            Drawable flag = getResources().getDrawable(CountryData.flagIds[i]);
            flag.setBounds(0, 0, 60 , 40);
            countryButton.setCompoundDrawables(flag, null, arrowDrawable, null);

            // The flag is updated whatever the codes are, but the country name and code text
            // change only for request 100 with RESULT_OK.
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    countryButton.setText("  " + CountryData.countryNames[i] + "  ");
                    countryCodeView.setText(data.getStringExtra("CountryCode"));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        signupButton = (Button)findViewById(R.id.signup);
        signupButton2 = (Button)findViewById(R.id.signup2);
        resendButton = (Button)findViewById(R.id.resend);
        noSmsButton =  (Button)findViewById(R.id.nosms);
        titleView = (TextView)findViewById(R.id.text1);
        infoView = (TextView)findViewById(R.id.text2);
        numberEditText = (EditText)findViewById(R.id.numberfield);
        // Mode 0 is MODE_PRIVATE; this store holds TEMP_PIN, username and phone.
        preferences = getSharedPreferences("MobileDialer", 0);
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        countryButton = (Button) findViewById(R.id.button_select_country);
        countryCodeView = (TextView) findViewById(R.id.text_country_code);
        arrowDrawable = getResources().getDrawable(R.drawable.arrow_down);
        arrowDrawable.setBounds(0, 0, 30, 30);

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM ISO code is compared ignoring case against CountryData.isoCodes to preselect the
        // country.
        simCountryIso = telephonyManager.getSimCountryIso();

        phoneList = TelephonyInfo.getInstance(this).getPhoneNumbers();
        if (simCountryIso != null && simCountryIso.length() != 0) {
            int i=0;
            for (; i<239; i++) {
                if (simCountryIso.equalsIgnoreCase(CountryData.isoCodes[i])) {
                    break;
                }
            }
            // No match leaves i at 239; it is mapped to -1 so the button keeps the text from its
            // layout.
            if (i == 239) {
                i = -1;
            }
            if (i != -1) {
                Drawable flag = getResources().getDrawable(CountryData.flagIds[i]);
                flag.setBounds(0, 0, 60, 40);
                // On this initial preset only the flag is drawn, without the right-hand arrow that
                // the picker result adds.
                countryButton.setCompoundDrawables(flag, null, null, null);
                countryButton.setText("  " + CountryData.countryNames[i] + "  ");
                countryCodeView.setText(CountryData.countryCodes[i]);
            }
        }

        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 is the one onActivityResult checks before updating the country
                // name and code.
                startActivityForResult(new Intent(SignupActivity.this, CountrySelectionActivity.class), 100);
            }
        });

        phoneList = new ArrayList<String>();
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        simCountryIso = tMgr.getSimCountryIso();
        // The line numbers are looked up again, and this second result replaces phoneList.
        phoneList = TelephonyInfo.getInstance(this).getPhoneNumbers();

        // With exactly one number the field is filled directly; with none or a null list the field
        // stays empty.
        if (phoneList != null && phoneList.size() == 1) {
            numberEditText.setText(phoneList.get(0));
        } else if (phoneList != null && phoneList.size() > 1) {
            Bundle bundle = new Bundle();
            phoneList.add(0, "");
            bundle.putSerializable("PhoneList", phoneList);
            // With several numbers, the user picks one in ConfirmDialogue (request code 0); the
            // choice comes back through the "Return Action" branch of onActivityResult.
            Intent confirmationDialog = new Intent(SignupActivity.this, ConfirmDialogue.class);
            confirmationDialog.putExtra("Action", "PickFromMultipleContactsForMultipleLineNumbers");
            confirmationDialog.putExtra("ListOfNumbers", bundle);
            startActivityForResult(confirmationDialog, 0);
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // getSize reports pixels, so displays shorter than 480 px hide the info bar.
        if(size.y<480){
            findViewById(R.id.infobar).setVisibility(View.GONE);
        }
        // Leaves the screen in the first-step state: number entry and the sign-up button.
        resetLayout();
    }

    /**
     * First step: the sign-up and country controls are shown, the second-step buttons are hidden,
     * the step-1 texts are set and phoneNumber is cleared.
     */
    private void resetLayout()
    {
        phoneNumber = "";
        signupButton.setVisibility(View.VISIBLE);
        countryButton.setVisibility(View.VISIBLE);
        countryCodeView.setVisibility(View.VISIBLE);
        signupButton2.setVisibility(View.INVISIBLE);
        resendButton.setVisibility(View.INVISIBLE);
        noSmsButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.signup_text_1);
        infoView.setText(R.string.signup_info_1);
    }

    /**
     * Second step: the text field now holds the password, which is saved as TEMP_PIN and verified
     * the same way as an SMS PIN; an empty field only shows a toast.
     */
    public void onActivate(View v) {
        if (numberEditText.getText().length() == 0) {
            Toast.makeText(SignupActivity.this, R.string.empty_password_alert, 2000).show();
        } else {
            preferences.edit().putString("TEMP_PIN", numberEditText.getText().toString()).commit();
            new Handler().post(new PinVerificationTask());
        }
    }

    public void onVoice(View v) {
        // removeDialog discards the cached managed dialog so that onCreateDialog rebuilds it with
        // the current phoneNumber in its message.
        removeDialog(1);
        showDialog(1);
    }

    public void onSignUp(View v) {
        resetLayout();
        // Example: code view "+1" and field "555 0100" give "+1555 0100", which SignupTask stores
        // as "15550100".
        phoneNumber = countryCodeView.getText().toString() + numberEditText.getText().toString();
        int msg = 0;
        // The empty-number check comes before the readiness check, so an empty field gives that
        // alert even when SIP is not ready.
        if (numberEditText.getText().length() == 0) {
            msg = R.string.empty_number_alert;
        } else if (SIPProvider.sipReady) {
            int id;
            // Dialog 5 sends the IMEI by SMS, dialog 4 lets the server send the password by SMS
            if(SIPProvider.signupByImeiSms)id=5;
            else
                id=4;

            // Removed first so that the dialog text is rebuilt with the phoneNumber just computed.
            removeDialog(id);
            showDialog(id);
            return;

        }else {
            msg = R.string.dialer_not_ready;
        }

        // Reached only for the two error cases; the ready path has already returned.
        Toast.makeText(SignupActivity.this, msg, 2000).show();
    }

    /**
     * Clears the acknowledgment and the field so that the next signup sends requests again from
     * the first step.
     */
    public void onResend(View v) {
        smsAckReceived = false;
        numberEditText.setText("");
        resetLayout();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder=null;
        switch (id) {
            case 1: {
                builder = new AlertDialog.Builder(SignupActivity.this)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.continue_button)
                        .setMessage("System will call to " + phoneNumber + " and you will hear your " + getString(R.string.app_name)+ " account password through IVR. Do you want to continue?")
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendRequestBroadcast("voicecall");
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                numberEditText.setText("");
                            }
                        });
                break;
            }
            case 3:
                builder = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.exit_confirmation)
                        .setTitle(R.string.exit_title)
                        .setPositiveButton(R.string.yes_button, new Dialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Tells the splash screen's receiver to exit before this activity
                                // finishes.
                                SignupActivity.this.sendEngineCloseBroadcast();
                                SignupActivity.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.no_button, null);
                break;
            case 4:
               builder =new AlertDialog.Builder(SignupActivity.this)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.continue_button)
                        .setMessage("System will SMS your " + getString(R.string.app_name) + " account password to " + phoneNumber + ". Do you want to continue?")
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Posted rather than run inline, so SignupTask starts after the
                                // click handling returns.
                                new Handler().post(new SignupTask());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                numberEditText.setText("");
                                dismissDialog(4);
                            }
                        });
                break;

            case 5:
                builder  = new AlertDialog.Builder(SignupActivity.this)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.continue_button)
                        .setMessage("do you want to send sms?")
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // DurationFormatter.getImei supplies the device identifier sent
                                // after the "IMEI:" prefix.
                                String msgText = "IMEI:"+ DurationFormatter.getImei(SignupActivity.this);
                                try{

                                    SmsManager smsManager = SmsManager.getDefault();

                                    // No sent or delivery intents are given, so only an exception
                                    // thrown by sendTextMessage counts as failure; in that case
                                    // SignupTask is not started.
                                    smsManager.sendTextMessage("01700000000", null, msgText, null, null);
                                    Toast.makeText(getApplicationContext(), "SMS sent.", Toast.LENGTH_LONG).show();
                                    new Handler().post(new SignupTask());
                                }
                                catch (Exception e) {
                                    Toast.makeText(getApplicationContext(),
                                            "SMS faild, please try again.", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                numberEditText.setText("");
                                dismissDialog(5);
                            }
                        });
                break;
            default:
                return null;
        }
        // builder is non-null here, because every id without a case has already returned null.
        return builder.create();

    }

    /**
     * Each request to the dialer goes as a requesttype extra on the dialerguiintent local
     * broadcast; replies come back on signupintent to smsReceiver.
     */
    private void sendRequestBroadcast(String requestType) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("requesttype", requestType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Indeterminate progress dialog shown during PIN verification; dismissSigningUpDialog closes
     * it.
     */
    private void showSigningUpDialog() {
        signupProgressDialog = ProgressDialog.show(SignupActivity.this, "", getString(R.string.singup_in_progress), true);
    }

    /**
     * Asks the splash screen's receiver to exit the app.
     */
    private void sendEngineCloseBroadcast() {
        Intent intent = new Intent("splash_intent");
        intent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
        // Back opens the exit confirmation instead of leaving; false is returned for every key, so
        // no event is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(3);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    /**
     * The null check and reset make this harmless to call again, since both the success reply and
     * the timer can reach it.
     */
    private void dismissSigningUpDialog() {
        if (signupProgressDialog != null) {
            signupProgressDialog.dismiss();
            signupProgressDialog = null;
        }
    }

    /**
     * Safe to call more than once; the SMS path, the pin_received reply, success and SignupTask's
     * timer all dismiss it.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * Saves the number with every non-digit removed as both username and phone, then shows the
     * waiting dialog.
     */
    private final class SignupTask implements Runnable {
        public final void run() {
            preferences.edit().putString("username", phoneNumber.replaceAll("\\D", "")).putString("phone", phoneNumber.replaceAll("\\D", "")).commit();
            showWaitingDialog();
            // A 20 s timer that ticks every 2 s, the first tick right after start, resends
            // "signup" on each tick until smsAckReceived is set, so up to about ten requests go
            // out.
            new CountDownTimer(20000, 2000) {
                // Runs when the 20 s are up whether or not an acknowledgment came, moving the
                // screen to the password-entry step.
                public void onFinish() {
                    showInvalidPasswordState();
                    dismissWaitingDialog();
                }

                public void onTick(long millisUntilFinished) {
                    if (smsAckReceived == false) {
                        sendRequestBroadcast("signup");
                    }
                }
            }.start();
        }
    }

    /**
     * Second step: the country controls are removed from the layout, the verify, resend and no-SMS
     * buttons appear, and the field is cleared so the password can be typed into it.
     */
    private void showInvalidPasswordState() {
        signupButton.setVisibility(View.INVISIBLE);
        countryButton.setVisibility(View.GONE);
        countryCodeView.setVisibility(View.GONE);
        signupButton2.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.VISIBLE);
        noSmsButton.setVisibility(View.VISIBLE);
        numberEditText.setText("");
        titleView.setText(R.string.signup_text_2);
        infoView.setText(R.string.signup_info_2);
    }

    private void showWaitingDialog() {
        waitingDialog = ProgressDialog.show(SignupActivity.this, "", getString(R.string.waiting_for_sms), true);
    }

    /**
     * Shows the signing-up dialog, then sends "pinverification" directly and on each 2 s tick of
     * an 8 s timer; the first tick fires right after start, so two requests go out almost at once.
     */
    private final class PinVerificationTask implements Runnable {
        public final void run() {
            showSigningUpDialog();
            new CountDownTimer(8000, 2000) {
                public void onFinish() {
                    // No "success" reply within 8 s means the PIN is reported invalid and the
                    // screen returns to password entry.
                    if (signedUp == false) {
                        Toast.makeText(SignupActivity.this, R.string.invalid_password, Toast.LENGTH_LONG).show();
                        showInvalidPasswordState();
                        dismissSigningUpDialog();
                        signedUp = false;
                    }
                }

                public void onTick(long millisUntilFinished) {
                    sendRequestBroadcast("pinverification");
                }
            }.start();
            sendRequestBroadcast("pinverification");
        }
    }
}

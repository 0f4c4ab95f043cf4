/*
 * Shows a read-only summary of a pending money transfer and lets the user go back or confirm it
 * with a password. The summary comes from the static transaction details and client info held by
 * MoneyTransferActivity. onCreateView builds the page and the password dialog and creates the
 * handler, so it must run before SendTransferTask, which uses that handler when the connection is
 * down. The task writes one transfer packet to the client's socket on a background thread, and
 * showMessageDialog shows a given message in an alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.mobiledialerplus.R;

import java.net.Socket;
import java.util.ArrayList;

public class MoneyTransferConfirmFragment extends Fragment {
    static public ProgressDialog progressDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private TextView messageHolder, transactionType, accountType, transactionNumber,
            amount, totalCost, smsCostText, notificationNumberText, countryName, amountLabel;
    private LinearLayout notificationNumberHolder, smsCostHolder;
    /**
     * Created on the main thread in onCreateView, so runnables posted to it from the background
     * task run on the main thread.
     */
    Handler handler;
    EditText confirmationPassword;
    Dialog passwordDialog;
    TextView errorMessageHolder;

    public MoneyTransferConfirmFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);

        handler = new Handler();

        countryName = rootView.findViewById(R.id.country_name);
        messageHolder = rootView.findViewById(R.id.money_transfer_confirmation_message_holder);
        transactionType = rootView.findViewById(R.id.transaction_type);
        accountType = rootView.findViewById(R.id.account_type);
        transactionNumber = rootView.findViewById(R.id.transaction_number);
        amount = rootView.findViewById(R.id.amount);
        totalCost = rootView.findViewById(R.id.total_cost);
        smsCostText = rootView.findViewById(R.id.sms_cost);
        smsCostHolder = rootView.findViewById(R.id.sms_cost_holder);
        notificationNumberText = rootView.findViewById(R.id.notification_number);
        notificationNumberHolder = rootView.findViewById(R.id.notification_number_holder);

        Button confirmButton = rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ShowPasswordDialogClickListener(this));

        Button backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this));

        // The password dialog is built each time the view is created but is not shown here; its OK
        // button goes to PasswordConfirmClickListener, while the page's confirm button goes
        // through ShowPasswordDialogClickListener.
        passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
        passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));

        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);

        errorMessageHolder = passwordDialog.findViewById(R.id.error_message_holder);
        confirmationPassword = passwordDialog.findViewById(R.id.confirmation_password);

        Button okButton = passwordDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new PasswordConfirmClickListener(this));

        amountLabel = rootView.findViewById(R.id.amount_label);

        // Values are read from static state, so transactionDetails and mobileMoneyClient must be
        // filled before this view is created, and a null in either throws here.
        transactionType.setText(MoneyTransferActivity.transactionDetails.transactionType);
        accountType.setText(MoneyTransferActivity.transactionDetails.accountType);
        transactionNumber.setText(MoneyTransferActivity.transactionDetails.accountNumber);

        amount.setText(MoneyTransferActivity.transactionDetails.amount);
        totalCost.setText(MoneyTransferActivity.mobileMoneyClient.balanceInfo.orgCost);

        // An empty notification number hides both the number row and the SMS cost row, so SMS cost
        // appears only together with a number; the number must not be null.
        if(MoneyTransferActivity.transactionDetails.notificationNumber.length() > 0) {
            notificationNumberText.setText(MoneyTransferActivity.transactionDetails.notificationNumber);
            smsCostText.setText(MoneyTransferActivity.mobileMoneyClient.balanceInfo.smsCost);
        } else {
            notificationNumberHolder.setVisibility(View.GONE);
            smsCostHolder.setVisibility(View.GONE);
        }
        messageHolder.setText(MoneyTransferActivity.mobileMoneyClient.balanceInfo.statusMessage);

        // Shows an empty name when the service id matches no country.
        countryName.setText(GetCountryName(MoneyTransferActivity.transactionDetails.serviceId));
        // With an amount string of Amount and the currency USD, the label reads Amount (USD).
        amountLabel.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.mobileMoneyClient.bankInfo.currency));

        getActivity();
        return rootView;
    }

    /**
     * Scans the client's country list in order and returns the name of the first entry whose id,
     * turned into a string, equals the given id exactly. For id 42, "42" matches but "042" does
     * not; no match or an empty list yields an empty string.
     */
    String GetCountryName(String id) {
        String str = "";
        ArrayList<CountryEntry> countries = MoneyTransferActivity.mobileMoneyClient.countryList;
        for (int i = 0; i < countries.size(); i++) {
            if (("" + countries.get(i).getId()).equals(id)) {
                str = countries.get(i).getName();
                break;
            }
        }
        return str;
    }

    /**
     * Stores a new builder on the fragment and shows an alert that cannot be cancelled, so the
     * back key does not close it. Its only button passes closeOnPress to ExitDialogClickListener,
     * which decides what the press does.
     */
    static void showMessageDialog(MoneyTransferConfirmFragment fragment, String message, boolean closeOnPress) {
        fragment.alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new ExitDialogClickListener(fragment, closeOnPress));
        fragment.alertDialogBuilder.setCancelable(false);
        fragment.alertDialogBuilder.show();
    }

    /**
     * Runs off the main thread and returns no result; it only sends the request, and nothing here
     * reads a reply.
     */
    final class SendTransferTask extends AsyncTask<Void, Void, Void> {
        final MoneyTransferConfirmFragment fragment = MoneyTransferConfirmFragment.this;
        @Override
        protected Void doInBackground(Void... voids) {
            if(MoneyTransferActivity.mobileMoneyClient.isConnected()) {
                Socket socket = MoneyTransferActivity.mobileMoneyClient.getSocket();
                MobileMoneyProtocol.writeData(socket,
                        MobileMoneyProtocol.transferPacket(MobileMoneyClient.userName, MobileMoneyClient.password, MobileMoneyProtocol.reserved,
                                MoneyTransferActivity.transactionDetails.serviceId, MoneyTransferActivity.transactionDetails.transactionType, MoneyTransferActivity.transactionDetails.accountType, MoneyTransferActivity.transactionDetails.accountNumber, MoneyTransferActivity.transactionDetails.amount, MoneyTransferActivity.transactionDetails.notificationNumber));
            } else {
                // Without a connection nothing is sent: the progress dialog is dismissed, and the
                // closed-connection notice is posted through handler so that it runs on the main
                // thread.
                MobileMoneyClient.progressDialog.dismiss();
                handler.post(new ConnectionClosedToast(this));
            }
            return null;
        }
    }

}

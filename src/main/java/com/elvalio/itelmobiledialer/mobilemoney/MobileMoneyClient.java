/*
 * Process-wide client for the mobile money server: one instance owns a TCP socket, and each
 * successful connect starts a reader thread that reads length-prefixed messages and dispatches
 * them by type. Most replies are parsed into a public result field, and then an intent is
 * broadcast through the application context so screens can read that field. The host, port and
 * credentials are static and must be set with setConnectionParams before connect. Login replies
 * drive a handshake that, depending on the status and on fragment flags, logs in again or
 * announces success.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public final class MobileMoneyClient {

	/**
	 * Created lazily by getInstance and shared by all callers; isConnected reports false while it
	 * is null.
	 */
	private static MobileMoneyClient instance = null;
	/**
	 * Socket of the current session; null before the first successful connect and after
	 * closeConnection succeeds.
	 */
	private Socket s = null;
	public static String userName = "", password = "";
	private Context context = null;
	private static String host = "";
	private static int port = 0;
	public ArrayList<CountryEntry> countryList = new ArrayList<CountryEntry>();
	public BankInfo bankInfo = null;
	public BalanceInfo balanceInfo = null;
	public TransactionInfo transactionInfo = null;
	public ArrayList<TransactionInfo> transactionList = null;
	/**
	 * Guard for the reader loop, kept apart from the socket's own state; connect sets it, and it
	 * is cleared by a read error or an unknown message type.
	 */
	private boolean connected = true;
	/**
	 * Created with the context of the first getInstance call; tasks and the reader thread show,
	 * replace or dismiss it.
	 */
	public static ProgressDialog progressDialog = null;

	/**
	 * Every call, not only the first, swaps in the caller's context, which handleMessage later
	 * uses to send broadcasts.
	 */
	public static MobileMoneyClient getInstance(final Context context) {
		if (MobileMoneyClient.instance == null) {
			MobileMoneyClient.instance = new MobileMoneyClient();
			progressDialog = new ProgressDialog(context);
		}
		MobileMoneyClient.instance.context = context;
		return MobileMoneyClient.instance;
	}

	private MobileMoneyClient() {
	}

	public static void setConnectionParams(int newPort, String newUserName, String newPassword, String newHost) {
		userName = newUserName;
		password = newPassword;
		host = newHost;
		port = newPort;
	}

	/**
	 * If no socket is open, the null dereference is caught and only logged, so a second call does
	 * not throw.
	 */
	public void closeConnection() {
		Log.v("LogMobileMoney", "Clossing Connection " + host + " on " + port
				+ "...");
		try {
			s.close();
			s = null;

			Log.v("LogMobileMoney", "Connection Closed");
		} catch (Exception e) {
			Log.v("LogMobileMoney", "Connection not Closed");
			e.printStackTrace();
		}
	}

	public void connect() {
		Log.v("LogMobileMoney", "Connecting to " + host + " on " + port
				+ "...");
		try {
			// A new socket starts a new session, so the old session's nonce and reserved value are
			// cleared before later replies set them again.
			MobileMoneyProtocol.nonce = "";
			MobileMoneyProtocol.reserved = "";
			System.setProperty("http.keepAlive", "false");
			s = new Socket(host, port);
			// Each successful connect starts its own reader thread; on IOException no thread is
			// started and s keeps its previous value.
			connected = true;
			new ReaderThread().start();
			Log.v("LogMobileMoney", "Connected");
		} catch (IOException e) {
			Log.v("LogMobileMoney", "Not Connected");
			e.printStackTrace();
		}
	}

	private final class ReaderThread extends Thread {

		@Override
		public void run() {

			// Any exception while reading or handling, including end of stream from readFully,
			// closes the connection, dismisses a showing dialog and ends the thread.
			while (connected && isConnected()) {
				try {
					Log.d("LogMobileMoney", "waiting");
					handleMessage(instance.readMessage());
				} catch (Exception e) {
					e.printStackTrace();
					connected = false;
					closeConnection();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				}
			}
		}

	}

	/**
	 * True only while an instance exists and its socket is open, connected and shut down in
	 * neither direction.
	 */
	public boolean isConnected() {
		return instance != null && s != null && !s.isClosed()
				&& s.isConnected() && !s.isInputShutdown()
				&& !s.isOutputShutdown();
	}
	
	public Socket getSocket()
	{
		return s;
	}

	/**
	 * Reads a 4-byte header whose unsigned short at offset 2 is the total length, header included,
	 * and then the rest of the message; for a length of 20, 16 bytes go into positions 4 to 19.
	 * The buffer is at least 8192 bytes, so bytes past the message stay zero, and a length of 4 or
	 * less reads no body.
	 */
	public byte[] readMessage() throws IOException {
		final DataInputStream in = new DataInputStream(s.getInputStream());
		final byte[] header = new byte[4];
		in.readFully(header);
		final int totalLength = MobileMoneyProtocol.readUnsignedShort(2, header);
		final byte[] buff = new byte[Math.max(8192, totalLength)];
		System.arraycopy(header, 0, buff, 0, header.length);
		if (totalLength > header.length) {
			in.readFully(buff, header.length, totalLength - header.length);
		}
		Log.d("LogMobileMoney", "Returnig : " + new String(buff));
		return buff;
	}

	/**
	 * Runs on the reader thread and dispatches on the unsigned short at offset 0. Each result
	 * field is filled before its action is broadcast, so receivers see the new data.
	 */
	public void handleMessage(final byte[] inBuf) {

		final int msgType = MobileMoneyProtocol.readUnsignedShort(0, inBuf);
		final Intent i = new Intent();
		Log.i("LogMobileMoney", "Message Type: " + Integer.toHexString(msgType));

		switch (msgType) {

		case 1155:
			Log.v("LogMobileMoney", "processDialerLoginResponse");
			process_login_response(inBuf);
			break;
		case 1161:
			process_transfer_response(inBuf);
			i.setAction("money_transfer_action");
			context.getApplicationContext().sendBroadcast(i);
			Log.v("LogMobileMoney", "MONEY_TRANSFER_RESPONSE");
			break;
		case 522:
			process_country_list(inBuf);
			i.setAction("counrty_list_action");
			context.getApplicationContext().sendBroadcast(i);
			Log.v("LogMobileMoney", "COUNTRY_LIST_RESPONSE");
			break;
		case 1157:
			process_bank_response(inBuf);
			i.setAction("bank_list_action");
			context.getApplicationContext().sendBroadcast(i);
			Log.v("LogMobileMoney", "BANK_LIST_ACTION");
			break;
		case 1159:
			process_amount_response(inBuf);
			i.setAction("amount_action");
			context.getApplicationContext().sendBroadcast(i);
			break;
		case 514:
			progressDialog.dismiss();
			i.setAction("login_failed_action");
			context.getApplicationContext().sendBroadcast(i);
			break;
		case 526:
			process_check_mobile_money_status_response(inBuf);
			i.setAction("check_status_action");
			context.getApplicationContext().sendBroadcast(i);
			Log.v("LogMobileMoney", "CHECK_STATUS_RESPONSE");
			break;
		// An unknown type clears the loop flag and closes the socket, so the reader thread stops
		// after this message.
		default:
			Log.d("LogMobileMoney", Integer.toHexString(msgType));
			connected = false;
			closeConnection();
			progressDialog.dismiss();
			break;
		}
	}

	/**
	 * The body after the header is a run of records, each a 2-byte code, a 2-byte length and that
	 * many value bytes; for code 1103 with a 1-byte value, the index moves from 4 to 9. Unknown
	 * codes are skipped by their length, and the other process_ methods walk the same layout.
	 */
	private void process_login_response(final byte[] inBuf) {
		String responseStatus = null;
		Intent i = new Intent();
		int index = 4;
		final int totalLength = MobileMoneyProtocol.readUnsignedShort(2, inBuf);
		while (index < totalLength) {
			final int code = MobileMoneyProtocol.readUnsignedShort(index, inBuf);
			index += 2;
			final int length = MobileMoneyProtocol.readUnsignedShort(index, inBuf);
			index += 2;

			switch (code) {

			case 1153:
				MobileMoneyProtocol.nonce = new String(
						MobileMoneyProtocol.copyBytes(inBuf, index, length));
				Log.i("LogMobileMoney", "login response nonce : "
						+ MobileMoneyProtocol.nonce);
				break;

			case 1103:
				responseStatus = new String(MobileMoneyProtocol.copyBytes(inBuf,
						index, length));
				Log.i("LogMobileMoney", "response status : " + responseStatus);
				break;
			}

			index += length;
		}
		// Status 6 logs in again unless a transfer is pending, in which case login counts as done;
		// status 0 drops the session values and logs in again; any other or missing status does
		// nothing.
		if ("6".equals(responseStatus)) {
			if (!MoneyTransferLogFragment.transferPending) {
				Log.v("LogMobileMoney", "6-if");
				MobileMoneyProtocol.sendLoginRequest(s, MobileMoneyClient.userName,
						MobileMoneyClient.password);
			} else {
				Log.v("LogMobileMoney", "6-else");
				countryList = MobileMoneyProtocol.parseCountryList(inBuf);
				i.setAction("login_success_action");
				context.getApplicationContext().sendBroadcast(i);
			}
		} else if ("0".equals(responseStatus)) {
			MobileMoneyProtocol.nonce = "";
			MobileMoneyProtocol.reserved = "";
			MobileMoneyProtocol.sendLoginRequest(s, MobileMoneyClient.userName,
					MobileMoneyClient.password);
			Log.v("LogMobileMoney", "0");
		} else if ("1".equals(responseStatus)) {
			// With no pending transfer and no started session the country list is announced; with
			// a started session the amount request is retried; with a pending transfer login
			// success is announced.
			if (!MoneyTransferLogFragment.transferPending
					&& !MoneyTransferInputFragment.sessionInitialized) {
				countryList = MobileMoneyProtocol.parseCountryList(inBuf);
				i.setAction("counrty_list_action");
				context.getApplicationContext().sendBroadcast(i);
				Log.v("LogMobileMoney", "1-if");
			} else if (!MoneyTransferLogFragment.transferPending
					&& MoneyTransferInputFragment.sessionInitialized) {
				i.setAction("retry_amount_request_action");
				context.getApplicationContext().sendBroadcast(i);
				Log.v("LogMobileMoney", "1-else if");
			} else {
				countryList = MobileMoneyProtocol.parseCountryList(inBuf);
				i.setAction("login_success_action");
				context.getApplicationContext().sendBroadcast(i);
				Log.v("LogMobileMoney", "1-else");
			}
		}

	}

	/**
	 * Each 1165 record opens a new entry and each 795 record appends the current one, so an entry
	 * is listed only once its message arrives. For example, 1165 A, 791 x, 795 m, 1165 B, 795 n
	 * gives two entries, A and B. The whole list replaces transactionList.
	 */
	private void process_check_mobile_money_status_response(final byte[] inBuf) {

		Log.v("LogMobileMoney", "processCheckTransactionStatusResponse");
		ArrayList<TransactionInfo> statuses = new ArrayList<TransactionInfo>();
		TransactionInfo info = new TransactionInfo();

		int i = 4, k = 0;
		final int totalLength = MobileMoneyProtocol.readUnsignedShort(2, inBuf);
		while (i < totalLength) {
			k = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;
			final int length = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;

			switch (k) {
			case 791:
				info.statusId = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney",
						"Status id : " + info.statusId);
				break;
			case 1165:
				// a top-up id starts a new status entry
				info = new TransactionInfo();
				info.topUpId = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney",
						"Top up ID : " + info.topUpId);
				break;
			case 795:
				info.statusMessage = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney",
						"Status Message : " + info.statusMessage);

				statuses.add(info);
				break;
			}
			i += length;
		}
		transactionList = statuses;
	}

	/**
	 * The BalanceInfo is published only after the whole body is read; code 1153 sets
	 * MobileMoneyProtocol.reserved here, not the nonce.
	 */
	private void process_amount_response(final byte[] inBuf) {
		Log.v("LogMobileMoney", "processTopupAmountResponse");
		final BalanceInfo info = new BalanceInfo();
		int i = 4, k = 0;
		final int totalLength = MobileMoneyProtocol.readUnsignedShort(2, inBuf);
		while (i < totalLength) {
			k = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;
			final int length = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;

			switch (k) {
			case 791:
				info.balanceStatus = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney",
						"Balance Status : " + info.balanceStatus);
				break;
			case 795:
				info.statusMessage = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney", "Status Message : "
						+ info.statusMessage);
				break;
			case 778:
				info.orgCost = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney", "Org cost : " + info.orgCost);
				break;
			case 780:
				info.smsCost = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney", "Sms cost : " + info.smsCost);
				break;
			case 1153:
				MobileMoneyProtocol.reserved = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("user_nonce", " Nonce : "
						+ MobileMoneyProtocol.reserved);
				break;

			}
			i += length;
		}
		balanceInfo = info;
	}

	/**
	 * Code 1100 adds an operator and, at the same index, a fresh top-up list that later 611 names
	 * fill. For example, 1100 A, 611 x, 611 y, 1100 B gives operators A and B with lists [x, y]
	 * and []. Names that come before any operator go to a list that is never stored.
	 */
	private void process_bank_response(final byte[] inBuf) {
		Log.v("LogMobileMoney", "processBankTypeListResponse");
		final BankInfo info = new BankInfo();
		ArrayList<String> topUps = new ArrayList<String>();
		int i = 4, k = 0;
		final int totalLength = MobileMoneyProtocol.readUnsignedShort(2, inBuf);
		while (i < totalLength) {
			k = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;
			final int length = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;

			switch (k) {
			case 776:
				info.currency = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney", "Currency : " + info.currency);
				break;
			case 1100:
				topUps = new ArrayList<String>();
				final String operatorName = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney", "Operator Name : " + operatorName);
				info.operatorNames.add(operatorName);
				info.topUpNames.add(topUps);
				break;
			case 611:
				final String topUpName = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney", "TopUp Name : " + topUpName);
				topUps.add(topUpName);
				break;
			}
			i += length;
		}
		bankInfo = info;
	}

	/**
	 * Holds a single transaction; if a code repeats, its last value wins.
	 */
	private void process_transfer_response(final byte[] inBuf) {
		Log.v("LogMobileMoney", "processTransactionResponse");
		final TransactionInfo info = new TransactionInfo();
		int i = 4, k = 0;
		final int totalLength = MobileMoneyProtocol.readUnsignedShort(2, inBuf);
		while (i < totalLength) {
			k = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;
			final int length = MobileMoneyProtocol.readUnsignedShort(i, inBuf);
			i += 2;

			switch (k) {
			case 791:
				info.statusId = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney",
						"Status id : " + info.statusId);
				break;
			case 1165:
				info.topUpId = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney",
						"Transaction ID : " + info.topUpId);
				break;
			case 795:
				info.statusMessage = new String(
						MobileMoneyProtocol.copyBytes(inBuf, i, length));
				Log.v("LogMobileMoney",
						"Status Message : " + info.statusMessage);
				break;
			}
			i += length;
		}
		transactionInfo = info;
	}

	/**
	 * Appends rather than replaces, so entries from earlier replies remain; the login paths
	 * replace the list instead.
	 */
	private void process_country_list(final byte[] inBuf) {
		countryList.addAll(MobileMoneyProtocol.parseCountryList(inBuf));
	}
}

/*
 * Keeps one shared TCP session to the top-up server. configure sets the static host, port, account
 * id and key, getInstance returns the singleton, and connect opens the socket and starts a
 * ReaderThread. That thread reads framed messages and passes each one to processResponse.
 * processResponse parses the tagged fields into countryList, operatorList, amountResult,
 * topUpResult or statusList and then sends an application-wide broadcast so screens can read the
 * new field. A login challenge is answered automatically. A top-up result, an unknown type or a
 * read failure ends the session with a sendMessage call and disconnect. Callers write their
 * requests straight to getSocket().
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import protocol.ByteReader;
import protocol.ProtocolUtil;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public final class TopUpEngine {
	/**
	 * Loops while the running flag is set and the socket is usable, blocking in readMessage for
	 * each frame, so every response is parsed on this thread.
	 */
	private final class ReaderThread extends Thread {
		public ReaderThread() {
		}

		@Override
		public void run() {
			while (running && isConnected()) {
				try {
					Log.d("TopUpEngine", "waiting");
					processResponse(instance.readMessage());
				} catch (Exception e) {
					e.printStackTrace();
					running = false;
					if (isConnected()) {
						ProtocolUtil.sendMessage(socket, accountId, ProtocolUtil.hash(challengePassword
								+ accountId + accountKey));
					}
					disconnect();
					return;
				}
			}
		}
	}

	/**
	 * Singleton instance: ReaderThread reads through it, and isConnected also requires it to be
	 * set.
	 */
	private static TopUpEngine instance = null;
	private Socket socket = null;
	private Context context = null;

	/**
	 * Static credentials set by configure; they are joined to the challenge password and hashed
	 * for the login reply and for every request.
	 */
	public static String accountId = "";
	public static String accountKey = "";

	/**
	 * Read by connect; they hold empty and zero until configure has run, so configure must come
	 * first.
	 */
	private static String serverHost = "";
	private static int serverPort = 0;

	/**
	 * Results of the latest response of each kind. processResponse replaces each one whole, and UI
	 * code reads it after the matching broadcast; each stays null until that response arrives.
	 */
	public CountryList countryList = null;
	public OperatorList operatorList = null;
	public AmountResponse amountResult = null;
	public TopUpStatus topUpResult = null;
	/**
	 * Set by a login challenge and also by the password in a country list response.
	 */
	public String challengePassword = null;
	public ArrayList<TopUpStatus> statusList = null;

	/**
	 * Static dialog shared by the click listeners and processResponse. It is created on the first
	 * getInstance call, so getInstance must run before anything dismisses it.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Cleared to stop ReaderThread; connect sets it back to true before each new thread starts.
	 */
	private boolean running = true;
	ReaderThread readerThread = null;

	private TopUpEngine() {
	}

	public static TopUpEngine getInstance(Context context) {

		if (instance == null) {
			instance = new TopUpEngine();
			// The dialog is bound only to the context of the first call; later calls update
			// context but keep this dialog.
			progressDialog = new ProgressDialog(context);
		}

		// processResponse broadcasts through this context's application context, so the latest
		// caller's context is the one used.
		instance.context = context;

		return instance;
	}

	public static void configure(int port, String id, String key, String svrHost) {
		accountId = id;
		accountKey = key;
		serverHost = svrHost;
		serverPort = port;
	}

	/**
	 * Stops the reader by clearing running and interrupting it, then closes the socket, which also
	 * unblocks a pending read. With no open socket it only logs.
	 */
	public void disconnect() {
		if (socket != null && !socket.isClosed()) {
			Log.i("TopUpEngine", "Clossing Connection " + serverHost + " on " + serverPort + "...");
			try {
				running = false;
				readerThread.interrupt();
				socket.close();
				socket = null;
				Log.v("TopUpEngine", "Connection Closed");
			} catch (Exception e) {
				Log.e("TopUpEngine", "Connection not Closed");
				e.printStackTrace();
			}
		} else {
			Log.w("TopUpEngine", "Connection already closed.. Nothing to do..");
		}

	}

	/**
	 * Opens a blocking socket to the configured host and port, so it is called from the listeners'
	 * background tasks. A failure is only logged and leaves isConnected false, which callers check
	 * afterwards.
	 */
	public void connect() {
		try {
			if (isConnected()) {
				Log.w("TopUpEngine", "Already connected.. Doing nothing..");
				return;
			}
			Log.i("TopUpEngine", "Connecting to " + serverHost + " on " + serverPort + "...");
			socket = new Socket(serverHost, serverPort);

			running = true;
			readerThread = new ReaderThread();
			readerThread.start();
			Log.v("TopUpEngine", "Connected");
		} catch (IOException e) {
			Log.e("TopUpEngine", "Not Connected");
			e.printStackTrace();
		}
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * True only when there is an instance and a socket that is open and connected with neither
	 * direction shut down.
	 */
	public boolean isConnected() {
		return ((instance != null) && (socket != null) && !socket.isClosed()
				&& socket.isConnected() && !socket.isInputShutdown() && !socket.isOutputShutdown());
	}

	/**
	 * Reads one frame: a 2-byte type, a 2-byte payload length, then that many bytes. It returns
	 * all of it with the 4-byte header kept, so processResponse reads the type at offset 0 and
	 * fields from offset 4; a payload length of 10 gives a 14-byte array.
	 */
	public byte[] readMessage() throws IOException {
		byte[] typeInByte = new byte[2];
		readFully(typeInByte);

		int messageType = ByteReader.readShort(0, typeInByte);
		Log.d("TopUpEngine", "ReadData: Type : " + messageType);

		byte[] lengthInByte = new byte[2];
		readFully(lengthInByte);

		int dataLength = ByteReader.readShort(0, lengthInByte);
		// A negative length cannot size an array, so it becomes an IOException, which ends
		// ReaderThread.
		if (dataLength < 0) {
			throw new IOException("Invalid message length: " + dataLength);
		}

		byte[] buffer = new byte[dataLength];
		byte[] retValue;

		readFully(buffer);

		retValue = new byte[dataLength + 4];
		System.arraycopy(typeInByte, 0, retValue, 0, 2);
		System.arraycopy(lengthInByte, 0, retValue, 2, 2);
		System.arraycopy(buffer, 0, retValue, 4, dataLength);

		Log.d("TopUpEngine", "ReadData: Returnig : " + new String(retValue));
		return retValue;
	}

	/**
	 * Repeats read until the array is full, because one read may return fewer bytes. A negative
	 * count means the stream ended and is reported as EOFException.
	 */
	private void readFully(byte[] buffer) throws IOException {
		int bytesRead = 0;
		while (bytesRead < buffer.length) {
			int count = socket.getInputStream().read(buffer, bytesRead, buffer.length - bytesRead);
			if (count < 0) {
				throw new EOFException();
			}
			bytesRead += count;
		}
	}

	/**
	 * Checks that a field's 4-byte header and a value of the given length both fit in the array
	 * from offset. With a 20-byte array and offset 4, length 12 passes since 4 + 4 <= 20 and 12 <=
	 * 20 - 4 - 4, while 13 fails.
	 */
	private static boolean fieldInBounds(byte[] bytes, int offset, int length) {
		return length >= 0 && offset >= 0 && offset + 4 <= bytes.length
				&& length <= bytes.length - offset - 4;
	}

	// Message layout: 2-byte type, 2-byte length, then fields of 2-byte tag, 2-byte length and value
	public void processResponse(byte[] bytes) {

		// Dispatches on the type at offset 0. Each parsing case walks fields from offset 4, steps
		// by value length plus 4, skips tags it does not know, and stops at the first field that
		// would run past the array.
		int msgType = ByteReader.readShort(0, bytes);
		int remainingBytes = 0;
		int tag;

		// One intent is shared by all cases; each case sets its own action before broadcasting.
		Intent intent = new Intent();

		Log.i("TopUpEngine", "Message Type: " + Integer.toHexString(msgType));
		switch (msgType) {
		case 514:
			// A login failure closes the dialog and broadcasts, but leaves the connection open.
			progressDialog.dismiss();
			Log.i("TopUpEngine", "Login Failed");
			intent.setAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
			context.getApplicationContext().sendBroadcast(intent);
			Log.i("TopUpEngine", "Login Failed broadcast Message Sent");
			break;

		case 271:
			Log.v("TopUpEngine", "processLoginChallengeRequest");

			remainingBytes = ByteReader.readShort(2, bytes);

			String challengePasswordReq = "";
			for (int i = 4; i < remainingBytes && i + 4 <= bytes.length;) {
				tag = ByteReader.readShort(i, bytes);
				int length = ByteReader.readShort(i + 2, bytes);
				if (!fieldInBounds(bytes, i, length)) {
					break;
				}

				switch (tag) {
				case 770:
					// If tag 770 repeats, the last value wins; if it is absent, the challenge
					// becomes an empty string.
					challengePasswordReq = new String(ProtocolUtil.subBytes(bytes, i + 4, length));
					Log.v("TopUpEngine", "Password : " + challengePasswordReq);
					break;
				}
				i += length + 4;
			}

			challengePassword = challengePasswordReq;
			Log.i("TopUpEngine", "Login challenge password: " + challengePassword);
			// The reply is the hash of challenge, account id and key, written from the reader
			// thread.
			sendLoginChallengeResponse(socket,
					ProtocolUtil.hash(challengePassword + accountId + accountKey));

			break;

		case 522:
			Log.v("TopUpEngine", "processTopupCountryListResponse");

			CountryList tmpCountryList = new CountryList();
			remainingBytes = ByteReader.readShort(2, bytes);

			for (int i = 4; i < remainingBytes && i + 4 <= bytes.length;) {
				tag = ByteReader.readShort(i, bytes);
				int length = ByteReader.readShort(i + 2, bytes);
				if (!fieldInBounds(bytes, i, length)) {
					break;
				}

				switch (tag) {
				case 770:
					tmpCountryList.password = new String(ProtocolUtil.subBytes(bytes, i + 4, length));
					Log.i("TopUpEngine", "Password : " + tmpCountryList.password);
					break;

				case 775:
					// Country values hold a 2-byte id followed by the name, so values shorter than
					// 2 bytes are skipped; a 7-byte value gives an id from its first 2 bytes and a
					// 5-byte name.
					if (length < 2) {
						break;
					}
					int countryId = ByteReader.readShort(i + 4, bytes);
					String countryName = new String(ProtocolUtil.subBytes(bytes, i + 6, length - 2));
					Log.i("TopUpEngine", "Country id : " + countryId
							+ " <-> Country Name : " + countryName);
					tmpCountryList.countries.add(new TopUpItem(countryId, countryName));
					break;
				}
				i += length + 4;
			}

			// The list is assigned only after parsing completes, and its password becomes the
			// challenge used in later hashes.
			countryList = tmpCountryList;
			challengePassword = tmpCountryList.password;

			intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
			context.getApplicationContext().sendBroadcast(intent);
			break;

		case 523:
			Log.v("TopUpEngine", "processTopupOperatorListResponse");

			OperatorList tmpOperatorList = new OperatorList();
			ArrayList<TopUpItem> tmpAmountList = new ArrayList<TopUpItem>();
			remainingBytes = ByteReader.readShort(2, bytes);

			for (int i = 4; i < remainingBytes && i + 4 <= bytes.length;) {
				tag = ByteReader.readShort(i, bytes);
				int length = ByteReader.readShort(i + 2, bytes);
				if (!fieldInBounds(bytes, i, length)) {
					break;
				}

				switch (tag) {
				case 776:
					tmpOperatorList.currency = new String(ProtocolUtil.subBytes(bytes, i + 4, length));
					Log.v("TopUpEngine", "Currency : " + tmpOperatorList.currency);
					break;

				case 772:
					if (length < 2) {
						break;
					}
					// Each operator starts a fresh amount list added at the same index, and the
					// 787 fields after it fill that list. Amount fields seen before any operator
					// go into the initial list, which is never stored.
					tmpAmountList = new ArrayList<TopUpItem>();

					int operatorId = ByteReader.readShort(i + 4, bytes);
					String operatorName = new String(ProtocolUtil.subBytes(bytes, i + 6, length - 2));
					Log.v("TopUpEngine", "Operator Name : " + operatorName);
					tmpOperatorList.operators.add(new TopUpItem(operatorId, operatorName));
					tmpOperatorList.amountsByOperator.add(tmpAmountList);
					break;

				case 787:
					if (length < 2) {
						break;
					}
					int amountId = ByteReader.readShort(i + 4, bytes);
					String topupName = new String(ProtocolUtil.subBytes(bytes, i + 6, length - 2));
					Log.v("TopUpEngine", "TopUp Name : " + topupName);
					tmpAmountList.add(new TopUpItem(amountId, topupName));
					break;
				}
				i += length + 4;
			}

			// Replaces the previous operator list whole, so AmountButtonClickListener indexes the
			// operators and amounts from the same message.
			operatorList = tmpOperatorList;

			intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
			context.getApplicationContext().sendBroadcast(intent);
			break;

		case 524:
			Log.v("TopUpEngine", "processTopupAmountResponse");

			AmountResponse tmpAmountResponse = new AmountResponse();
			remainingBytes = ByteReader.readShort(2, bytes);

			for (int i = 4; i < remainingBytes && i + 4 <= bytes.length;) {
				tag = ByteReader.readShort(i, bytes);
				int length = ByteReader.readShort(i + 2, bytes);
				if (!fieldInBounds(bytes, i, length)) {
					break;
				}

				switch (tag) {
				case 800:
					tmpAmountResponse.balance = new String(ProtocolUtil.subBytes(bytes, i + 4,
							length));
					Log.v("TopUpEngine", "Balance Status : " + tmpAmountResponse.balance);
					break;

				case 795:
					tmpAmountResponse.statusMessage = new String(ProtocolUtil.subBytes(bytes, i + 4,
							length));
					Log.v("TopUpEngine", "Status Message : " + tmpAmountResponse.statusMessage);
					break;

				case 778:
					tmpAmountResponse.orgCost = new String(ProtocolUtil.subBytes(bytes, i + 4,
							length));
					Log.v("TopUpEngine", "Org cost : " + tmpAmountResponse.orgCost);
					break;

				case 774:
					tmpAmountResponse.topUpAmount = new String(ProtocolUtil.subBytes(bytes, i + 4,
							length));
					Log.v("TopUpEngine", "Top up Amount : " + tmpAmountResponse.topUpAmount);
					break;

				case 804:
					tmpAmountResponse.systemCurrency = new String(ProtocolUtil.subBytes(bytes,
							i + 4, length));
					Log.v("TopUpEngine", "System Currency : " + tmpAmountResponse.systemCurrency);
					break;
				}

				i += length + 4;
			}

			// The amount request's reply is stored, then announced by broadcast without closing
			// the session.
			amountResult = tmpAmountResponse;

			intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
			context.getApplicationContext().sendBroadcast(intent);
			break;

		case 525:
			Log.v("TopUpEngine", "processDialerTopupResponse");

			TopUpStatus tmpTopUpResult = new TopUpStatus();
			remainingBytes = ByteReader.readShort(2, bytes);

			for (int i = 4; i < remainingBytes && i + 4 <= bytes.length;) {
				tag = ByteReader.readShort(i, bytes);
				int length = ByteReader.readShort(i + 2, bytes);
				if (!fieldInBounds(bytes, i, length)) {
					break;
				}

				switch (tag) {
				case 784:
					tmpTopUpResult.topUpId = new String(ProtocolUtil.subBytes(bytes, i + 4, length));
					Log.v("TopUpEngine", "Top up ID : " + tmpTopUpResult.topUpId);
					break;

				case 791:
					tmpTopUpResult.statusId = new String(ProtocolUtil.subBytes(bytes, i + 4, length));
					Log.v("TopUpEngine", "Status id : " + tmpTopUpResult.statusId);
					break;

				case 798:
					tmpTopUpResult.statusType = (new String(ProtocolUtil.subBytes(bytes, i + 4,
							length)));
					Log.v("TopUpEngine", "Status Type : " + tmpTopUpResult.statusType);
					break;

				case 795:
					tmpTopUpResult.statusMessage = (new String(ProtocolUtil.subBytes(bytes, i + 4,
							length)));
					Log.v("TopUpEngine", "Status Message : " + tmpTopUpResult.statusMessage);
					break;
				}

				i += length + 4;
			}

			topUpResult = tmpTopUpResult;

			intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP");
			context.getApplicationContext().sendBroadcast(intent);

			// A top-up result ends the session: after the broadcast, the hashed credentials go out
			// through sendMessage and the socket is closed, so the next request has to connect
			// again.
			if (isConnected()) {
				ProtocolUtil.sendMessage(socket, accountId, ProtocolUtil.hash(challengePassword + accountId
						+ accountKey));
			}

			disconnect();
			break;

		case 526:
			Log.v("TopUpEngine", "processCheckTopupStatusResponse");

			ArrayList<TopUpStatus> tmpStatusList = new ArrayList<TopUpStatus>();
			TopUpStatus tmpTopupStatus = new TopUpStatus();
			remainingBytes = ByteReader.readShort(2, bytes);

			for (int i = 4; i < remainingBytes && i + 4 <= bytes.length;) {
				tag = ByteReader.readShort(i, bytes);
				int length = ByteReader.readShort(i + 2, bytes);
				if (!fieldInBounds(bytes, i, length)) {
					break;
				}

				switch (tag) {
				case 784:
					// Each 784 field starts a new status, and the entry is added only when its 795
					// field arrives, so a status without one is dropped.
					tmpTopupStatus = new TopUpStatus();
					tmpTopupStatus.topUpId = new String(ProtocolUtil.subBytes(bytes, i + 4, length));
					Log.v("TopUpEngine", "Top up ID : " + tmpTopupStatus.topUpId);
					break;

				case 791:
					tmpTopupStatus.statusId = new String(ProtocolUtil.subBytes(bytes, i + 4, length));
					Log.v("TopUpEngine", "Status id : " + tmpTopupStatus.statusId);
					break;

				case 798:
					tmpTopupStatus.statusType = (new String(
							ProtocolUtil.subBytes(bytes, i + 4, length)));
					Log.v("TopUpEngine", "Status Type : " + tmpTopupStatus.statusType);
					break;

				case 795:
					tmpTopupStatus.statusMessage = (new String(ProtocolUtil.subBytes(bytes, i + 4,
							length)));
					Log.v("TopUpEngine", "Status Message : " + tmpTopupStatus.statusMessage);
					tmpStatusList.add(tmpTopupStatus);
					break;
				}

				i += length + 4;
			}

			statusList = tmpStatusList;

			intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
			context.getApplicationContext().sendBroadcast(intent);
			break;

		// An unknown type stops the reader, closes the session the same way a top-up result does
		// and dismisses the dialog.
		default:
			Log.w("TopUpEngine", "Unknown Response : " + Integer.toHexString(msgType));
			running = false;
			if (isConnected()) {
				ProtocolUtil.sendMessage(socket, accountId, ProtocolUtil.hash(challengePassword + accountId
						+ accountKey));
			}

			disconnect();
			progressDialog.dismiss();
			break;
		}
	}

	/**
	 * Builds a type 527 message with the hashed value under tag 770 and writes it; a write failure
	 * is only logged.
	 */
	private void sendLoginChallengeResponse(Socket sktToServer, String password) {
		Log.v("TopUpEngine", "sendLoginChallengeResponse ");
		ByteReader writer = new ByteReader(527);
		writer.begin();
		writer.writeString(770, password);
		try {
			sktToServer.getOutputStream().write(writer.build());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TopUpEngine", "while writing socket closed!!");
		}

	}

}

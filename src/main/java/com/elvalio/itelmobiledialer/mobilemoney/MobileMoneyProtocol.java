/*
 * Encodes and decodes the mobile money service's binary frames and writes request frames to a
 * socket. Each frame is a 4-byte header of type and total length, followed by tag-length-value
 * fields. parseCountryList fills the shared static nonce when a response carries one, and each
 * send method hashes that nonce with the username and password, so the hash holds a server nonce
 * only after such a response has been parsed. transferPacket hashes its reserved argument instead,
 * and checkStatusPacket takes the nonce as a parameter. All integers are big-endian unsigned
 * 16-bit values, which hold lengths up to 65535.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.util.Log;

import protocol.ProtocolUtil;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.ArrayList;

public final class MobileMoneyProtocol {

	/**
	 * Reads the declared total length from bytes 2-3, clamps it to the buffer size and walks the
	 * fields from offset 4. A buffer shorter than 4 bytes yields an empty list, and a field whose
	 * length runs past the end stops parsing while keeping the entries already read.
	 */
	public static ArrayList<CountryEntry> parseCountryList(byte[] dataBuff) {
		Log.v("LogMobileMoney", "processCountryListResponse");

		int pos;
		int tag, length;
		int dataLength = dataBuff.length >= 4 ? Math.min(
				readUnsignedShort(2, dataBuff), dataBuff.length) : 0;

		String country_name = null;
		int country_id = 0;
		ArrayList<CountryEntry> countryEntries = new ArrayList<CountryEntry>();
		// tag-length-value fields: 1153 nonce, 799 country id, 796 country name
		for (pos = 4; pos + 4 <= dataLength;) {

			// A field header needs four bytes. For example, with dataLength 10 a field at pos 4 is
			// read, but one starting at 8 ends the loop.
			tag = readUnsignedShort(pos, dataBuff);
			pos += 2;
			length = readUnsignedShort(pos, dataBuff);
			pos += 2;
			if (length > dataLength - pos) {
				break;
			}

			if (tag == 1153) {
				nonce = new String(copyBytes(dataBuff, pos, length));
				Log.i("LogMobileMoney", "nonce : " + nonce);
			}

			else if (tag == 799) {
				// parseInt throws NumberFormatException on a non-numeric id, and that exception
				// leaves this method.
				country_id = Integer.parseInt(new String(copyBytes(dataBuff,
						pos, length)));
				Log.i("LogMobileMoney", "Country id : " + country_id);
			} else if (tag == 796) {
				country_name = new String(copyBytes(dataBuff, pos, length));
				Log.i("LogMobileMoney", " Country Name : " + country_name);
			}

			pos += length;
			// An entry is emitted as each name is read and is paired with the latest id. An id
			// with no name after it emits nothing, and a name that comes before any id gets id 0.
			if (country_name != null) {
				countryEntries.add(new CountryEntry(country_id, country_name));
				country_name = null;
			}
		}

		return countryEntries;

	}

	/**
	 * Throws ArrayIndexOutOfBoundsException if start + length passes the end of data;
	 * parseCountryList checks the length before calling it.
	 */
	public static byte[] copyBytes(byte[] data, int start, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < result.length; i++)
			result[i] = data[start++];
		return result;
	}

	public static void sendLoginRequest(Socket s, String username,
			String password) {
		Log.v("LogMobileMoney", "sendDialerLoginRequest:");
		// Builds and writes the type 1154 frame in one step; writeData only logs a failed write.
		writeData(s, packet(1154, new int[]{769, 770}, username,
				ProtocolUtil.hash(nonce + username + password)));
	}

	public static void sendServiceTypeRequest(Socket s, String username, String password,
			String serviceId) {
		Log.v("LogMobileMoney", "sendServiceTypeRequest:");
		writeData(s, packet(1156, new int[]{769, 770, 799}, username,
				ProtocolUtil.hash(nonce + username + password), serviceId));
	}

	public static void sendAmountRequest(Socket s, String username, String password,
			String serviceId, String transactionType, String accountType, String amount,
			String notificationNumber) {
		Log.v("LogMobileMoney", "sendAmountRequest:");
		// The order of the tag array must follow the argument order, because packet pairs tags and
		// values by index.
		writeData(s, packet(1158, new int[]{769, 770, 799, 1100, 611, 774, 1101}, username,
				ProtocolUtil.hash(nonce + username + password), serviceId, transactionType,
				accountType, amount, notificationNumber));
	}

	/**
	 * The status check (type 270): one 1165 field per transaction id.
	 */
	public static byte[] checkStatusPacket(String[] transactionIds, String username, String password,
			String nonce) {
		// Two fixed fields come first, then one field per id, so three ids give five tags and five
		// values.
		int[] tags = new int[transactionIds.length + 2];
		String[] values = new String[transactionIds.length + 2];
		tags[0] = 769;
		values[0] = username;
		tags[1] = 770;
		values[1] = ProtocolUtil.hash(nonce + username + password);
		for (int i = 0; i < transactionIds.length; i++) {
			tags[i + 2] = 1165;
			values[i + 2] = transactionIds[i];
		}
		return packet(270, tags, values);
	}

	/**
	 * The transfer (type 1160), authorised with the nonce of the quote it confirms.
	 */
	public static byte[] transferPacket(String username, String password, String reserved,
			String countryId, String transactionType, String accountType, String transactionNumber,
			String amount, String notificationNumber) {
		// Unlike the send methods, this returns the frame for the caller to write.
		return packet(1160, new int[]{769, 770, 799, 1100, 611, 773, 774, 1101}, username,
				ProtocolUtil.hash(reserved + username + password), countryId, transactionType,
				accountType, transactionNumber, amount, notificationNumber);
	}

	/**
	 * A request frame: u16 type, u16 total length including this 4-byte header, then per value a
	 * u16 tag, u16 length and the value's bytes. Tags 769 user, 770 auth hash, 799 service (country)
	 * id, 1100 transaction type, 611 account type, 773 account number, 774 amount, 1101 notification
	 * number, 1165 transaction id.
	 */
	static byte[] packet(int type, int[] tags, String... values) {
		// Four placeholder bytes hold the header's place until the full length is known.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(0);
		for (int i = 0; i < tags.length; i++) {
			// getBytes uses the platform default charset, and the length field counts bytes, not
			// characters.
			byte[] value = values[i].getBytes();
			// write(int) keeps only the low 8 bits, so each pair of writes emits the high byte and
			// then the low byte of a 16-bit value.
			out.write(tags[i] >> 8);
			out.write(tags[i]);
			out.write(value.length >> 8);
			out.write(value.length);
			out.write(value, 0, value.length);
		}
		byte[] frame = out.toByteArray();
		frame[0] = (byte) (type >> 8);
		frame[1] = (byte) type;
		// The length includes the header itself; for example, one 5-byte value under tag 769 gives
		// 4 + 4 + 5 = 13.
		frame[2] = (byte) (frame.length >> 8);
		frame[3] = (byte) frame.length;
		return frame;
	}

	public static int readUnsignedShort(int i, byte[] buffer) {
		// Each byte is masked to the range 0-255 before combining, so the bytes 0x04 0x81 read as
		// 1153 instead of a negative value.
		return (buffer[i] & 0xff) << 8 | buffer[i + 1] & 0xff;
	}

	/**
	 * Any exception is caught and logged here, so callers cannot tell whether the write succeeded.
	 */
	public static void writeData(Socket s, byte[] sendBuff) {
		try {
			Log.i("LogMobileMoney", " lenght: " + sendBuff.length);

			s.getOutputStream().write(sendBuff);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Socket closed", "while writing socket closed!!");
		}
	}

	/**
	 * Set by parseCountryList from tag 1153 and mixed into the auth hash of each send method.
	 */
	public static String nonce = "";

	public static String reserved = "";
}

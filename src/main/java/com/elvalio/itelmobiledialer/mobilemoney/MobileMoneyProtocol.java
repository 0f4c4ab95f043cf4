package com.elvalio.itelmobiledialer.mobilemoney;

import android.util.Log;

import java.net.Socket;
import java.util.ArrayList;

public final class MobileMoneyProtocol {

	/**
	 * The frame's bytes 2-3 give its total length, capped to the buffer; the fields start at
	 * offset 4.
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

			tag = readUnsignedShort(pos, dataBuff);
			pos += 2;
			length = readUnsignedShort(pos, dataBuff);
			pos += 2;
			// A field whose length runs past the frame stops parsing, and the entries read so far
			// are kept.
			if (length > dataLength - pos) {
				break;
			}

			if (tag == 1153) {
				// The nonce is kept in a static field so the next sendLoginRequest can use it.
				nonce = new String(copyBytes(dataBuff, pos, length));
				Log.i("LogMobileMoney", "nonce : " + nonce);
			}

			else if (tag == 799) {
				country_id = Integer.parseInt(new String(copyBytes(dataBuff,
						pos, length)));
				Log.i("LogMobileMoney", "Country id : " + country_id);
			} else if (tag == 796) {
				country_name = new String(copyBytes(dataBuff, pos, length));
				Log.i("LogMobileMoney", " Country Name : " + country_name);
			}

			pos += length;
			// An entry is added each time a name arrives, using the latest id seen; a name before
			// any id gets id 0.
			if (country_name != null) {
				countryEntries.add(new CountryEntry(country_id, country_name));
				country_name = null;
			}
		}

		return countryEntries;

	}

	public static byte[] copyBytes(byte[] data, int start, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < result.length; i++)
			result[i] = data[start++];
		return result;
	}

	public static void sendLoginRequest(Socket s, String username,
			String password) {
		Log.v("LogMobileMoney", "sendDialerLoginRequest:");
		writeData(s, androidx.datastore.preferences.c_2.e(username, password,
				nonce));
	}

	/**
	 * Big-endian 16-bit value read at i and i+1. Example: bytes 0x03 0x1F give 799.
	 */
	public static int readUnsignedShort(int i, byte[] buffer) {
		return (buffer[i] & 0xff) << 8 | buffer[i + 1] & 0xff;
	}

	/**
	 * Write failures are only logged; the caller is not told.
	 */
	public static void writeData(Socket s, byte[] sendBuff) {
		try {
			Log.i("LogMobileMoney", " lenght: " + sendBuff.length);

			androidx.datastore.preferences.c_2.i(sendBuff);
			s.getOutputStream().write(sendBuff);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Socket closed", "while writing socket closed!!");
		}
	}

	public static String nonce = "";

	public static String reserved = "";
}

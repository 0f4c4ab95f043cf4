package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small static helpers shared across the app: call durations, random numbers, notification ids,
 * files, number formatting and device checks.
 */
public final class DurationFormatter {
    private static final Random random = new Random();
    private static final AtomicInteger notificationId = new AtomicInteger();

    /** "m:ss" for a duration in seconds, counting minInSec seconds to the minute. */
    public static String formatDuration(int minInSec, long secs) {
        return String.format(Locale.US, "%d:%02d", secs / minInSec, secs % minInSec);
    }

    /** Paid (call-through) calls are timed in plain 60-second minutes. */
    public static String formatPaidDuration(long secs) {
        return formatDuration(60, secs);
    }

    public static String formatCallthroughDuration(long secs) {
        return formatPaidDuration(secs);
    }

    public static String format(int minInSec, long secs) {
        return formatDuration(minInSec, secs);
    }

    /** A non-negative random int. */
    public static int randomInt() {
        return random.nextInt(Integer.MAX_VALUE);
    }

    public static int nextNotificationId() {
        return notificationId.incrementAndGet();
    }

    /** Hex dump of the first len bytes of data, for logging. */
    public static String format(int len, byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        return sb.toString();
    }

    /** The number in international form (E.164), read in the device's country. */
    public static String formatNumber(String number) throws NumberParseException {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        return util.format(util.parse(number, Locale.getDefault().getCountry()), PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /** The device IMEI; Android 10+ withholds it from apps, which then get the ANDROID_ID. */
    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
    }

    /** A new empty JPEG file in the public Pictures folder, for the camera to write to. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /** True when the device has a non-loopback IPv4 address. */
    public static boolean isNetworkAvailable() {
        return !NetworkUtils.getLocalIpAddress().equals("127.0.0.1");
    }

    /** True when the operator's settings name a dialer version other than this one. */
    public static boolean isUpdateAvailable() {
        String latest = SIPProvider.getStunInfo().dialerVersion.toString();
        return latest.length() != 0 && !latest.equals(SIPProvider.getVersion());
    }
}

package app.receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each cycle reads one HTTPS response containing a JSON "Answer" array and decodes it into a
 * packet. The connection is then always dropped.
 */
public final class HttpsRecvThread extends Thread {

    public HttpsRecvThread(SIPProvider sipprovider, String s) {
        super(s);
        connection = null;
        provider = sipprovider;
        running = true;
        paused = true;
    }

    public HttpsRecvThread(SIPProvider sipprovider, String s, HttpsURLConnection httpsurlconnection) {
        super(s);
        provider = sipprovider;
        connection = httpsurlconnection;
        running = true;
        paused = true;
    }

    /**
     * Joins the "data" field of every Answer entry after removing double quotes. Two entries "ab"
     * and "\"cd\"" give "abcd". With no Answer key the result is an empty string.
     */
    private static String parseAnswer(JSONObject jsonobject) throws JSONException {
        
        StringBuilder sb = new StringBuilder();
        if (jsonobject.has("Answer")) {
            JSONArray ja = jsonobject.getJSONArray("Answer");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jj = ja.getJSONObject(i);
                sb.append(jj.getString("data").replaceAll("\"", ""));
            }
        }
        return String.valueOf(sb);
    }

    /**
     * A new connection must be supplied for every cycle, because the finally block in run
     * disconnects it and sets it to null.
     */
    public final void setConnection(HttpsURLConnection httpsurlconnection) {
        connection = httpsurlconnection;
        wakeUp();
    }

    public final void stopThread() {
        running = false;
        try {
            connection.disconnect();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        synchronized (this) {
            notify();
        }
        interrupt();
        try {
            Thread.sleep(100L);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    public final void wakeUp() {
        paused = false;
        synchronized (this) {
            notify();
        }
    }

    @Override
    public final void run() {
        ByteArray bytearray = new ByteArray(2000);
        BufferedInputStream bufferedinputstream;
        BufferedReader bufferedreader;
        StringBuilder sb;
        while (SIPProvider.active && running) {
            bytearray.reset();
            try {
                // After a wakeup there is no further check. If connection is still null,
                // getInputStream throws, and the catch-all starts the next cycle.
                if (paused || connection == null)
                    synchronized (this) {
                        wait();
                    }
                try {
                    bufferedinputstream = new BufferedInputStream(connection.getInputStream());
                    bufferedreader = new BufferedReader(new InputStreamReader(bufferedinputstream));
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                    // If the stream cannot be opened, the reader stays null. readLine then throws,
                    // leaving the response empty, and JSON parsing fails.
                    bufferedreader = null;
                }
                sb = new StringBuilder();
                try {
                    String s;
                    for (; (s = bufferedreader.readLine()) != null; sb.append("\n"))
                        sb.append(s);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                JSONObject jsonobject = new JSONObject(String.valueOf(sb));
                jsonobject.toString(4);
                String s1 = parseAnswer(jsonobject);
                bytearray.copy(s1.getBytes());

                // The returned value replaces the length, so only that many decoded bytes are
                // passed on.
                bytearray.length = com.google.firebase.b_2.c(bytearray.arr, 0, bytearray.length);

                // A packet of 10 bytes or fewer is dropped without being delivered.
                if (bytearray.length > 10) {

                    SIPProvider.stripHeader(bytearray);
                    provider.onDataReceived(bytearray);
                }

            } catch (Exception exception2) {
            }
            finally {
                // This runs on every pass, success or failure, so no connection is read twice.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }

    private HttpsURLConnection connection;
    private SIPProvider provider;
    volatile boolean running;
    volatile boolean paused;
}

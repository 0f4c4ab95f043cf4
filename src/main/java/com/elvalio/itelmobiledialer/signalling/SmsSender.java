/*
 * Sends SMS messages to the signalling server and turns its replies into saved records and toasts.
 * Each sendSms starts a thread that files a TopupEntry in pendingRecords and builds a TLV request
 * packet. That thread sends the packet up to three times, 3 s apart, and records a failure if no
 * reply has taken its entry by then. handleSmsReply drops a reply that repeats the last one or
 * that arrives when no response is pending. It then parses the reply's status and number, takes
 * the matching entry, and saves it as sent or failed. Threads share pendingResponses, lastReceived
 * and the pendingRecords list, whose monitor guards the list and its matching.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.mobiledialerplus.R;

import app.dialer.db.TopupEntry;

public final class SmsSender {
    /**
     * Bytes of the last accepted reply; an identical reply is treated as a repeat until a new send
     * resets this.
     */
    private ByteArray lastReceived = new ByteArray();
    /**
     * Raised once per send in the thread constructor, and lowered by each accepted reply or by a
     * send that got no reply; replies arriving at zero are ignored.
     */
    private volatile int pendingResponses = 0;
    /**
     * The most recently created record, used by takeRecord only when no records are pending.
     */
    private TopupEntry smsRecord;
    private final List<TopupEntry> pendingRecords = new ArrayList<>();

    private SIPProvider provider;

    public SmsSender(SIPProvider provider) {
        this.provider = provider;
    }

    public final void sendSms(String number, String text) {
        // A null or empty number sends nothing and leaves the counters unchanged.
        if (number == null || number.length() == 0) {
            return;
        }
        lastReceived.reset();
        new SmsSendThread(number, text).start();
    }

    public final void handleSmsReply(ByteArray reply) {
        String toast = "";
        String secondaryMessage = "";
        int connectionId;
        // Repeats and unsolicited replies are dropped before any state changes.
        if (reply.equals(this.lastReceived) || this.pendingResponses == 0)
            return;

        this.lastReceived.copy(reply);
        // Counted as a response even if the reply is too short to parse.
        this.pendingResponses--;
        if (reply.length < 2)
            return;

        // Reply layout: a big-endian 2-byte status (bytes 0x04 0x01 give 1025, 0x04 0x02 give
        // 1026), then TLVs of 2-byte type, 2-byte length and value.
        connectionId = (reply.charAt(0) & 0xFF) << 8 | (reply.charAt(1) & 0xFF);
        // A TLV needs its 4 header bytes; parsing stops at a length that runs past the end of the
        // reply.
        for (int pos = 2; pos + 4 <= reply.length; ) {
            int tlvType = (reply.charAt(pos++) & 0xFF) << 8 | (reply.charAt(pos++) & 0xFF);
            int tlvLen = (reply.charAt(pos++) & 0xFF) << 8 | (reply.charAt(pos++) & 0xFF);
            if (tlvLen > reply.length - pos)
                break;
            String tlv = new String(reply.arr, reply.offset + pos, tlvLen);
            pos += tlvLen;
            if (tlvType == 1027) {
            } else if (tlvType == 258) {
                secondaryMessage = tlv;
            }
        }

        // 1025 saves the record with status 0 and 1026 with status 1; any other status saves
        // nothing.
        if (connectionId == 1025) {
            TopupEntry record = takeRecord(secondaryMessage);
            record.status = 0;
            record.topupId = secondaryMessage;
            provider.database.saveEntry(record);
            toast = "SMS Successfully sent";
        } else if (connectionId == 1026) {
            TopupEntry record = takeRecord(secondaryMessage);
            record.status = 1;
            record.topupId = secondaryMessage;
            provider.database.saveEntry(record);
            toast = "SMS Could not be sent";
        }
        if (secondaryMessage.length() > 0)
            toast += " to " + secondaryMessage;
        provider.service.showToast(toast);
    }

    private TopupEntry takeRecord(String number) {
        synchronized (pendingRecords) {
            for (TopupEntry entry : pendingRecords) {
                // Records store the destination in topupId and the message text in their number
                // field.
                if (number.equals(entry.topupId)) {
                    pendingRecords.remove(entry);
                    // Another send to the same number waits for the same reply, which is then no repeat.
                    for (TopupEntry other : pendingRecords) {
                        if (number.equals(other.topupId)) {
                            lastReceived.reset();
                        }
                    }
                    return entry;
                }
            }
            // With no match, the oldest pending record is taken, or smsRecord when none are
            // pending.
            return pendingRecords.isEmpty() ? smsRecord : pendingRecords.remove(0);
        }
    }

    /**
     * Builds one request packet and sends it up to three times, 3 s apart, until a reply takes
     * its record.
     */
    private final class SmsSendThread extends Thread {
        private String number;
        private String text;

        public SmsSendThread(String number, String text) {
            // Counted on the calling thread before the send thread starts.
            SmsSender.this.pendingResponses++;
            this.number = number;
            this.text = text;
        }

        @Override
        public final void run() {
            // Each send keeps its own record; a reply is matched to it by number.
            final TopupEntry record = new TopupEntry();
            record.topupId = this.number;
            record.time = System.currentTimeMillis();
            record.number = this.text;
            // Adding and resetting happen under the same monitor as takeRecord, so a reply handled
            // at the same time sees either both changes or neither.
            synchronized (SmsSender.this.pendingRecords) {
                SmsSender.this.pendingRecords.add(record);
                // A reply like the last one may now be this send's.
                SmsSender.this.lastReceived.reset();
            }
            SmsSender.this.smsRecord = record;

            // Header bytes 1 and 1, then a 2-byte length filled in below, then TLVs of 2-byte
            // type, big-endian 2-byte length and value: 0x0104 operator code, 0x0105 user name,
            // optional 0x0107 password, 0x0106 sender, 0x0102 destination and 0x0103 text.
            ByteArray outBuf = new ByteArray(2000);
            outBuf.appendByte(1);
            outBuf.appendByte(1);
            outBuf.appendByte(0).appendByte(0);
            outBuf.appendByte(1);
            outBuf.appendByte(4);
            outBuf.appendByte((SmsSender.this.provider.operatorCode.length >> 8) & 0xFF);
            outBuf.appendByte(SmsSender.this.provider.operatorCode.length & 0xFF);
            outBuf.append(SmsSender.this.provider.operatorCode);
            outBuf.appendByte(1);
            outBuf.appendByte(5);
            outBuf.appendByte((SmsSender.this.provider.userName.length >> 8) & 0xFF);
            outBuf.appendByte(SmsSender.this.provider.userName.length & 0xFF);
            outBuf.append(SmsSender.this.provider.userName);
            // The password TLV is added only when the sms_auth string resource reads "true",
            // ignoring case.
            if (SmsSender.this.provider.service.getString(R.string.sms_auth).equalsIgnoreCase("true")) {
                outBuf.appendByte(1);
                outBuf.appendByte(7);
                outBuf.appendByte((SmsSender.this.provider.password.length >> 8) & 0xFF);
                outBuf.appendByte(SmsSender.this.provider.password.length & 0xFF);
                outBuf.append(SmsSender.this.provider.password);
            }
            // With no display name, the user name is sent as the sender; a display name that
            // starts with a quote has every quote removed, so "Ann" becomes Ann.
            if (SmsSender.this.provider.displayName.length == 0) {
                outBuf.appendByte(1);
                outBuf.appendByte(6);
                outBuf.appendByte((SmsSender.this.provider.userName.length >> 8) & 0xFF);
                outBuf.appendByte(SmsSender.this.provider.userName.length & 0xFF);
                outBuf.append(SmsSender.this.provider.userName);
            } else {
                String sender = SmsSender.this.provider.displayName.toString();
                if (sender.startsWith("\"")) {
                    sender = sender.replaceAll("\"", "");
                }
                outBuf.appendByte(1);
                outBuf.appendByte(6);
                outBuf.appendByte((sender.length() >> 8) & 0xFF);
                outBuf.appendByte(sender.length() & 0xFF);
                outBuf.append(sender);
            }
            outBuf.appendByte(1);
            outBuf.appendByte(2);
            ByteArray arrNum = new ByteArray(this.number);
            outBuf.appendByte((arrNum.length >> 8) & 0xFF);
            outBuf.appendByte(arrNum.length & 0xFF);
            outBuf.append(arrNum);
            outBuf.appendByte(1);
            outBuf.appendByte(3);
            ByteArray arrMsg = new ByteArray(this.text);
            outBuf.appendByte((arrMsg.length >> 8) & 0xFF);
            outBuf.appendByte(arrMsg.length & 0xFF);
            outBuf.append(arrMsg);

            // The length excludes the 4 header bytes; a 40-byte packet stores 36 as 0x00 0x24.
            int totalLen = outBuf.length - 4;
            outBuf.arr[2] = (byte) ((totalLen >> 8) & 0xFF);
            outBuf.arr[3] = (byte) (totalLen & 0xFF);
            // Each of up to three tries passes a fresh copy of outBuf, then waits 3 s and stops
            // early once a reply has removed this record, so the longest wait is about 9 s.
            for (int i = 0; i < 3; i++) {
                ByteArray copy = new ByteArray(2000);
                copy.copy(outBuf);

                SmsSender.this.provider.sendPacket(SmsSender.this.provider.signalingSocket, copy, SmsSender.this.provider.serverAddress);
                try {
                    Thread.sleep(3000);
                    synchronized (SmsSender.this.pendingRecords) {
                        if (!SmsSender.this.pendingRecords.contains(record))
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            boolean unanswered;
            synchronized (SmsSender.this.pendingRecords) {
                // remove returns true only if no reply took the record, so either the reply
                // handler or this code completes it, never both.
                unanswered = SmsSender.this.pendingRecords.remove(record);
            }
            if (unanswered) {
                final String msg = "<p>SMS could not be sent to " + this.number + "</p><p>No response from Server!!</p>";
                String message = Html.fromHtml(msg).toString();
                SmsSender.this.provider.service.showToast(message);
                // Status 1, the same value a failure reply stores; status 0 means sent.
                record.status = 1;
                record.topupId = this.number;
                SmsSender.this.provider.database.saveEntry(record);
                // Releases the pending response that no reply consumed.
                SmsSender.this.pendingResponses--;
            }
        }
    }
}

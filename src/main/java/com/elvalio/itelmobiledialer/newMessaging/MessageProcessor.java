/*
 * Keeps a queue of outgoing and incoming SIP instant-message transactions and resends each
 * unfinished one from its own thread until a reply marks it done. Outgoing text is built into
 * Message objects by sendMessage or sendChunkedMessage, and raw packets are parsed by
 * processReceived; both feed enqueue. enqueue drops any older entry with the same Call-ID, trims
 * finished entries when the cap is reached, saves the whole queue to MSG_QUEUE.txt and wakes the
 * worker. run repeatedly sends every message whose isSuccessful flag is still false, and
 * processReceived flips that flag as responses arrive. The constructor reloads the saved queue and
 * stopProcessing saves it again after the worker ends.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A Thread subclass whose run loop is the sender; the queue is shared between that thread and
 * callers of the public methods, so it is a synchronized list and readers iterate over copies.
 */
public final class MessageProcessor extends Thread {
    /**
     * Static, so every instance shares one cap; it starts at 100 and enqueue both raises it to the
     * current size and lowers it after trimming.
     */
    private static int maxQueueSize;
    /**
     * Scratch buffers reused by processReceived for each header and the body; each use resets them
     * first, which is safe only because that method is synchronized.
     */
    ByteArray bodyBuffer;
    private Context context;
    private ByteArray headerBuffer = new ByteArray();
    private MultiPartBuffer multiPartBuffer;
    private List<Message> messageQueue;
    /**
     * Counter kept next to messageQueue.size() and changed by hand on every add and remove in
     * enqueue.
     */
    private int queueSize;
    /**
     * Volatile because startProcessing and stopProcessing write it from other threads while run
     * reads it each pass.
     */
    private volatile boolean running = false;
    /**
     * Incremented once per outgoing message and once per chunk, so the parts of one chunked send
     * get consecutive numbers.
     */
    private int sequenceNumber;
    private SIPProvider sipProvider;
    ByteArray valueBuffer = new ByteArray(1400);

    static {
        MessageProcessor.maxQueueSize = 100;
    }

    /**
     * Restores the queue saved by enqueue or stopProcessing so that unfinished transactions are
     * retried after a restart.
     */
    public MessageProcessor(final Context context, final SIPProvider sipProvider) {
        this.bodyBuffer = new ByteArray(2000);
        this.context = context;
        this.multiPartBuffer = new MultiPartBuffer();
        this.sipProvider = sipProvider;
        try {
            // Any failure here, including the file not existing yet, is only printed, leaving
            // messageQueue null for the fallback below.
            final ObjectInputStream objectInputStream = new ObjectInputStream(this.context.openFileInput("MSG_QUEUE.txt"));
            this.messageQueue = (List<Message>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        // A fresh synchronized list is used when nothing could be restored, so the queue is never
        // null after construction.
        if (this.messageQueue == null) {
            this.messageQueue = Collections.synchronizedList(new ArrayList<Message>());
        }
        final int size = this.messageQueue.size();
        this.queueSize = size;
        // Raising the shared cap to the restored count keeps the cap from starting below the
        // number of entries already held.
        if (size > MessageProcessor.maxQueueSize) {
            MessageProcessor.maxQueueSize = size;
        }
    }

    /**
     * Adds one message to the queue, replacing any entry with the same Call-ID, then persists the
     * queue and wakes the worker thread.
     */
    private void enqueue(final Message o) {
        final String callID = o.callID;
        int n = -1;
        int index = 0;
        // Linear search for a queued message with the same Call-ID; when none is found, index ends
        // as -1 through n.
        while (true) {
            if (index >= this.messageQueue.size()) {
                index = n;
                break;
            }
            if (this.messageQueue.get(index).callID.equals(callID)) {
                break;
            }
            ++index;
        }
        // Removing the old entry first means a resent or updated transaction occupies one slot,
        // with its latest state at the end of the list.
        if (index != -1) {
            this.messageQueue.remove(index);
            --this.queueSize;
        }
        // At the cap, successful entries are removed until the count drops under 100. Example:
        // with 100 entries and the cap at 100, the first successful entry is removed, queueSize
        // becomes 99 and the loop stops.
        if (this.queueSize >= MessageProcessor.maxQueueSize) {
            for (int i = 0; i < this.messageQueue.size(); ++i) {
                if (this.messageQueue.get(i).isSuccessful) {
                    this.messageQueue.remove(i);
                    if (--this.queueSize < 100) {
                        break;
                    }
                }
            }
            // The cap follows the trimmed size; continuing the example, it becomes 99, and the add
            // below brings queueSize to 100 and raises the cap back to 100.
            MessageProcessor.maxQueueSize = this.queueSize;
        }
        n = ++this.queueSize;
        this.messageQueue.add(o);
        if (n > MessageProcessor.maxQueueSize) {
            MessageProcessor.maxQueueSize = n;
        }
        // The whole list is rewritten on every enqueue, so the file always mirrors the queue after
        // each change; write errors are only printed.
        try {
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(this.context.openFileOutput("MSG_QUEUE.txt", 0));
            objectOutputStream.writeObject(this.messageQueue);
            objectOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Wakes run from its long sleep so the new entry is sent on the next pass.
        this.interrupt();
        Log.i("robin", "bal sal queue size " + MessageProcessor.maxQueueSize + " crnt size " + this.queueSize + " exists " + index);
    }

    /**
     * Splits text into 425-character parts, each its own SIP transaction, and hands the joined
     * text to the provider as one outgoing message.
     */
    public final void sendChunkedMessage(String user, final String text, final boolean isGroup) {
        user = new String(user);
        final String body = new String(text);
        int length = body.length();
        final int chunkSize = 425;
        // Capacity is the ceiling of length / 425; for 1000 characters it is (1000 + 424) / 425 =
        // 3, and the loop yields parts of 425, 425 and 150 characters.
        final ArrayList<String> list = new ArrayList<String>((length + chunkSize - 1) / chunkSize);
        int n = 0;
        while (n < body.length()) {
            final int length2 = body.length();
            final int n2 = n + chunkSize;
            list.add(body.substring(n, Math.min(length2, n2)));
            n = n2;
        }
        final ArrayList<Message> list2 = new ArrayList<Message>();
        // Taken once, so all parts share one timestamp; the receiving side groups parts by this
        // timestamp in MultiPartBuffer.
        final long currentTimeMillis = System.currentTimeMillis();
        final Iterator<String> iterator = list.iterator();
        int n3 = 0;
        while (iterator.hasNext()) {
            final Message chunkMessage = new Message();
            final StringBuilder sb = new StringBuilder();
            final String username = this.sipProvider.getUsername();
            // Each part has a Call-ID of its own: the time, the part's index and the user.
            sb.append(Long.toString(System.currentTimeMillis()));
            sb.append(list2.size());
            sb.append(username);
            chunkMessage.setCallID(sb.toString());
            chunkMessage.setFromUser(this.sipProvider.getUsername());
            final ByteArray fromTag = new ByteArray();
            fromTag.append("111");
            // Tags and branches get a fixed prefix plus a random suffix from the provider, so each
            // part gets its own values.
            this.sipProvider.appendRandomSuffix(fromTag);
            chunkMessage.setFromTag(fromTag.toString());
            chunkMessage.setMsgContent(iterator.next());
            chunkMessage.setMsgStatus(Message.MessageStatus.IM_SEND_TRYING);
            chunkMessage.setMsgType(Message.MessageType.IM_SEND);
            chunkMessage.setSequenceNumber(++this.sequenceNumber);
            chunkMessage.setTimeStamp(currentTimeMillis);
            chunkMessage.setToTag(this.sipProvider.getToTag());
            chunkMessage.setUser(user);
            if (isGroup) {
                chunkMessage.setGroupId(user);
            }
            final ByteArray branch = new ByteArray();
            branch.append("z9hG4bK21584");
            this.sipProvider.appendRandomSuffix(branch);
            chunkMessage.setBranch(branch.toString());
            // Only a split message gets the part header; for 3 parts the numbers are "1/3", "2/3"
            // and "3/3".
            if (list.size() > 1) {
                chunkMessage.multiPart = true;
                chunkMessage.multiPartNumber = ++n3 + "/" + list.size();
            }
            list2.add(chunkMessage);
        }
        final StringBuilder sb2 = new StringBuilder();
        for (final Message message : list2) {
            sb2.append(message.msgContent);
        }
        // The combined copy shares the first part's Call-ID and other fields but carries the full
        // joined text.
        final Message message2 = (Message)list2.get(0).clone();
        message2.msgContent = sb2.toString();
        // The message's row is written before its parts go out, so the switch's answer finds it.
        this.sipProvider.onOutgoingMessage(message2, text);
        // Every part is enqueued unsent, so run sends each one and resends until its own reply
        // arrives.
        final Iterator<Message> iterator2 = list2.iterator();
        while (iterator2.hasNext()) {
            this.enqueue(iterator2.next());
        }
        this.startProcessing();
    }

    /**
     * Builds and queues one outgoing message; null status or type leaves the Message defaults in
     * place.
     */
    public final void sendMessage(final String user, final String groupName, final String groupId, final String groupMembers, final Message.MessageStatus msgStatus, final Message.MessageType msgType) {
        ++this.sequenceNumber;
        final Message message = new Message();
        final StringBuilder sb = new StringBuilder();
        final String username = this.sipProvider.getUsername();
        // Call-ID is the current time followed by the local username, with no part index as used
        // in chunked sends.
        sb.append(Long.toString(System.currentTimeMillis()));
        sb.append(username);
        message.setCallID(sb.toString());
        message.setFromUser(this.sipProvider.getUsername());
        final ByteArray fromTag = new ByteArray();
        fromTag.append("111");
        this.sipProvider.appendRandomSuffix(fromTag);
        message.setFromTag(fromTag.toString());
        if (msgStatus != null) {
            message.setMsgStatus(msgStatus);
        }
        if (msgType != null) {
            message.setMsgType(msgType);
        }
        message.setSequenceNumber(this.sequenceNumber);
        message.setTimeStamp(System.currentTimeMillis());
        message.setToTag(this.sipProvider.getToTag());
        message.setUser(user);
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setGroupMembers(groupMembers);
        final ByteArray branch = new ByteArray();
        branch.append("z9hG4bK21584");
        this.sipProvider.appendRandomSuffix(branch);
        message.setBranch(branch.toString());
        this.enqueue(message);
        this.startProcessing();
    }

    /**
     * Parses one raw SIP packet, matches it to a queued transaction by Call-ID or builds a new
     * one, and updates state or notifies the provider according to messageType. The whole method
     * holds the instance lock because it shares the scratch buffers.
     */
    public final void processReceived(final ByteArray byteArray, final int sequenceNumber, final Message.MessageType messageType, final Message.MessageStatus msgStatus) {
        synchronized (this) {
            // Each getStrValueUptoSlashR call copies the value after a header name up to the line
            // end, bounded by the given length, into the target buffer, so the buffers are reset
            // before each use.
            this.valueBuffer.reset();
            this.bodyBuffer.reset();
            byteArray.getStrValueUptoSlashR("Call-ID: ", this.valueBuffer, 150);
            final String callID = this.valueBuffer.toString();
            this.valueBuffer.reset();
            this.bodyBuffer.reset();
            byteArray.getStrValueUptoSlashR("From:", this.valueBuffer, 500);
            // The tag is read out of the already extracted From line rather than the whole packet,
            // so a tag on another header is not picked up.
            this.valueBuffer.getStrValueUptoSlashR("tag=", this.bodyBuffer, 74);
            final String fromTag = this.bodyBuffer.toString();
            this.valueBuffer.reset();
            this.bodyBuffer.reset();
            byteArray.getStrValueUptoSlashR("To:", this.valueBuffer, 500);
            this.valueBuffer.getStrValueUptoSlashR("tag=", this.bodyBuffer, 74);
            // When the To line has no tag, a local one is made from "555" and two random suffixes.
            if (this.bodyBuffer.isEmpty()) {
                this.bodyBuffer.append("555");
                this.sipProvider.appendRandomSuffix(this.bodyBuffer);
                this.sipProvider.appendRandomSuffix(this.bodyBuffer);
            }
            final String toTag = this.bodyBuffer.toString();
            this.valueBuffer.reset();
            byteArray.getStrValueUptoSlashR("branch=", this.valueBuffer, 99);
            final String branch = this.valueBuffer.toString();
            this.valueBuffer.reset();
            byteArray.getStrValueUptoSlashR("Timestamp: ", this.valueBuffer, 150);
            long timeStamp;
            // A missing or unparsable Timestamp header falls back to the current time, which also
            // becomes the MultiPartBuffer key for multipart messages.
            if (this.valueBuffer.isEmpty()) {
                timeStamp = System.currentTimeMillis();
            }
            else {
                try {
                    timeStamp = Long.parseLong(this.valueBuffer.toString().trim());
                }
                catch (NumberFormatException ex) {
                    timeStamp = System.currentTimeMillis();
                }
            }
            this.valueBuffer.reset();
            byteArray.getStrValueUptoSlashR("Content-Length: ", this.valueBuffer, 150);
            final String string = this.valueBuffer.toString();
            Log.i("MobileDialer", "Content Length: " + string);
            this.bodyBuffer.reset();
            this.bodyBuffer.copy(byteArray);
            String content;
            try {
                // A missing or non-numeric Content-Length throws here and sends control to the
                // fallback below; a length of 0 leaves content empty.
                final int contentLength = Integer.parseInt(string.trim());
                content = "";
                if (contentLength > 0) {
                    final int iTelStrstr = this.bodyBuffer.iTelStrstr("Content-Length: ");
                    final ByteArray bodyBuffer = this.bodyBuffer;
                    // Skips past the header name (16 characters), its value and the four-byte
                    // blank line. Example: for "Content-Length: 5\r\n\r\nhello" at offset i,
                    // forwarding by i + 16 + 1 + 4 lands on "h".
                    bodyBuffer.forward(iTelStrstr + 16 + string.length() + 4);
                    this.valueBuffer.reset();
                    // The copy is bounded by both the declared length and the bytes left, so a
                    // short packet yields only what is present.
                    this.valueBuffer.append(this.bodyBuffer, Math.min(contentLength, this.bodyBuffer.getBytes().length));
                    Log.i("MobileDialer", "Message Content: temp: " + this.bodyBuffer);
                    try {
                        content = new String(this.valueBuffer.getBytes(), "UTF-8");
                    }
                    catch (Exception ex) {
                        content = new String(this.valueBuffer.getBytes());
                    }
                    Log.i("MobileDialer", "Message Content: " + content);
                }
            }
            catch (Exception ex2) {
                // fall back to everything after the header block
                this.bodyBuffer.reset();
                // The fallback copy is capped at 1000 bytes.
                byteArray.getStrValueUptoSlashR("\r\n\r\n", this.bodyBuffer, 1000);
                try {
                    content = new String(this.bodyBuffer.getBytes(), "UTF-8");
                }
                catch (Exception ex3) {
                    content = new String(this.bodyBuffer.getBytes());
                }
                Log.i("MobileDialer", "Message Content2: " + content);
            }
            this.valueBuffer.reset();
            this.bodyBuffer.reset();
            // The user part is the text between "sip:" and the first "@" of the To and From lines.
            byteArray.getStrValueUptoSlashR("To: <sip:", this.valueBuffer, 150);
            final int toAtIndex = this.valueBuffer.iTelStrstr("@");
            this.bodyBuffer.append(this.valueBuffer, toAtIndex).toString();
            final String toUser = this.bodyBuffer.toString();
            this.valueBuffer.reset();
            this.bodyBuffer.reset();
            byteArray.getStrValueUptoSlashR("From: <sip:", this.valueBuffer, 150);
            final int fromAtIndex = this.valueBuffer.iTelStrstr("@");
            this.bodyBuffer.append(this.valueBuffer, fromAtIndex).toString();
            final String fromUser = this.bodyBuffer.toString();
            this.valueBuffer.reset();
            byteArray.getStrValueUptoSlashR("X-GroupID: ", this.valueBuffer, 150);
            final String groupId = this.valueBuffer.toString();
            this.valueBuffer.reset();
            byteArray.getStrValueUptoSlashR("Subject: ", this.valueBuffer, 150);
            final String groupName = this.valueBuffer.toString();
            this.valueBuffer.reset();
            byteArray.getStrValueUptoSlashR("X-Members: ", this.valueBuffer, 1000);
            final String groupMembers = this.valueBuffer.toString();
            boolean exists = false;
            // Records whether this Call-ID was already queued before findOrCreateMessage; the
            // cases below use it to tell a new transaction from a repeat.
            final Iterator<Message> iterator = new ArrayList<Message>(this.messageQueue).iterator();
            while (iterator.hasNext()) {
                if (iterator.next().callID.equals(callID)) {
                    exists = true;
                }
            }
            // For a known Call-ID this returns the queued object itself, so the flag and type
            // changes below affect what run sees.
            final Message messageByCallID = this.findOrCreateMessage(fromUser, toUser, fromTag, toTag, branch, callID, content, timeStamp, sequenceNumber, messageType, msgStatus, groupId, groupName, groupMembers);
            switch (messageType) {
                // A provisional reply counts only for a queued outgoing message still in IM_SEND;
                // it reports status 100 once and marks the message done so run stops resending it.
                case IM_100_TRYING:
                    if (!exists) {
                        return;
                    }
                    if (messageByCallID.msgType != Message.MessageType.IM_SEND) {
                        return;
                    }
                    if (messageByCallID.msgType != Message.MessageType.IM_100_TRYING) {
                        this.sipProvider.updateMessageStatus(messageByCallID.callID.toString(), (short)100, messageByCallID.getGroupId().length() != 0);
                    }
                    messageByCallID.msgType = Message.MessageType.IM_100_TRYING;
                    messageByCallID.isSuccessful = true;
                    Log.i("robin", "robin noob got " + messageType + " for " + messageByCallID.msgContent + " caller id " + messageByCallID.callID);
                    break;
                // Only a new Call-ID notifies the provider, so a repeated copy of the same message
                // is not delivered twice.
                case IM_RECEIVE:
                    if (!exists) {
                        if (byteArray.iTelStrstr("X-iTelMultiPartIM: ") != -1) {
                            this.headerBuffer.reset();
                            // Reads a copy of the packet, leaving the original untouched.
                            new ByteArray(byteArray).getStrValueUptoSlashR("X-iTelMultiPartIM: ", this.headerBuffer, 1000);
                            final String[] split = this.headerBuffer.toString().split("/");
                            int partCount = 0;
                            int partNumber;
                            // The header is "part/total"; a malformed value gives 0 for both
                            // numbers.
                            if (split.length == 2) {
                                int parsedNumber;
                                try {
                                    parsedNumber = Integer.parseInt(split[0].trim());
                                    partCount = Integer.parseInt(split[1].trim());
                                }
                                catch (NumberFormatException ex) {
                                    parsedNumber = 0;
                                    partCount = 0;
                                }
                                partNumber = parsedNumber;
                            }
                            else {
                                partNumber = 0;
                            }
                            // Called before addPart, so the first arriving part reports under its
                            // own Call-ID and later parts with the same timestamp reuse that first
                            // part's id; all parts of one send share one id.
                            final String groupIdFor = this.multiPartBuffer.getGroupIdFor(callID, timeStamp);
                            this.multiPartBuffer.addPart(timeStamp, partNumber, content, groupIdFor);
                            // The provider gets the text joined from all parts received so far, in
                            // part order.
                            messageByCallID.msgContent = this.multiPartBuffer.joinContent(timeStamp);
                            // Buffered parts are dropped once their count equals the total from
                            // the header.
                            this.multiPartBuffer.removeIfComplete(partCount, timeStamp);
                            Log.i("robn", "from sam vai " + timeStamp + " " + groupIdFor);
                            this.sipProvider.onIncomingMessage(messageByCallID, groupIdFor);
                        }
                        else {
                            Log.i("robn", "from sam vai " + timeStamp + " " + callID);
                            this.sipProvider.onIncomingMessage(messageByCallID, callID);
                        }
                    }
                    // Queued as unfinished even when repeated, so run sends for it again on the
                    // next pass.
                    messageByCallID.isSuccessful = false;
                    this.enqueue(messageByCallID);
                    Log.i("robin", "robin noob got message" + messageByCallID.msgContent + " caller id " + messageByCallID.callID);
                    break;
                // Group updates are queued unfinished for run to send, with no provider callback
                // here.
                case IM_GROUP_UPDATE_RECV:
                    messageByCallID.isSuccessful = false;
                    this.enqueue(messageByCallID);
                    break;
                // The flag is set even for an unknown Call-ID, but only a queued message is
                // affected, since a new one is never enqueued here.
                case IM_ACK_RECV:
                    messageByCallID.isSuccessful = true;
                    if (!exists) {
                        return;
                    }
                    Log.i("robin", "robin noob got ack for " + messageByCallID.msgContent + " caller id " + messageByCallID.callID);
                    break;
                // Queued first, then either the leave callback or, for a new Call-ID only, a
                // group-created callback with flag 0.
                case IM_GROUP_SUBSCRIBE_RECV:
                    messageByCallID.isSuccessful = false;
                    this.enqueue(messageByCallID);
                    if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_LEAVE) {
                        this.sipProvider.onGroupLeft(messageByCallID);
                        break;
                    }
                    if (!exists) {
                        String subscribeGroupName;
                        // An empty Subject falls back to the name "Group".
                        if (messageByCallID.getGroupName().length() == 0) {
                            subscribeGroupName = "Group";
                        }
                        else {
                            subscribeGroupName = messageByCallID.getGroupName();
                        }
                        this.sipProvider.onGroupCreated(messageByCallID.getFromUser(), messageByCallID.getCallID(), messageByCallID.getGroupId(), subscribeGroupName, messageByCallID.getGroupMembers(), 0);
                        break;
                    }
                    break;
                // For the five group statuses a 404 only marks the transaction done, with no
                // callback.
                case IM_404_NOT_FOUND:
                    if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_CREATE) {
                        if (!messageByCallID.isSuccessful) {
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE) {
                        if (!messageByCallID.isSuccessful) {
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_ADD) {
                        if (!messageByCallID.isSuccessful) {
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_REMOVE) {
                        if (!messageByCallID.isSuccessful) {
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_QUERY) {
                        if (!messageByCallID.isSuccessful) {
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else {
                        // The type check keeps a repeated response from reporting status again;
                        // here the status is always 404, since messageType is IM_404_NOT_FOUND.
                        if (messageByCallID.msgType != Message.MessageType.IM_ACK_SEND) {
                            this.sipProvider.updateMessageStatus(messageByCallID.callID.toString(), (short)((messageType == Message.MessageType.IM_200_OK_RECV) ? 200 : 404), messageByCallID.getGroupId().length() != 0);
                        }
                        // Switching to IM_ACK_SEND and requeuing unfinished makes run send a reply
                        // for this response.
                        messageByCallID.msgType = Message.MessageType.IM_ACK_SEND;
                        messageByCallID.isSuccessful = false;
                        this.enqueue(messageByCallID);
                        Log.i("robin", "robin noob got " + messageType + " for " + messageByCallID.msgContent + " caller id " + messageByCallID.callID);
                        break;
                    }
                // Each group callback fires once, guarded by isSuccessful, and then the
                // transaction is marked done.
                case IM_200_OK_RECV:
                    if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_CREATE) {
                        if (!messageByCallID.isSuccessful) {
                            this.sipProvider.onGroupCreated(messageByCallID.getFromUser(), messageByCallID.getCallID(), messageByCallID.getGroupId(), messageByCallID.getGroupName(), messageByCallID.getGroupMembers(), 1);
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE) {
                        if (!messageByCallID.isSuccessful) {
                            this.sipProvider.onGroupSubjectChanged(messageByCallID);
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_ADD) {
                        if (!messageByCallID.isSuccessful) {
                            this.sipProvider.onGroupMembersAdded(messageByCallID);
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_REMOVE) {
                        if (!messageByCallID.isSuccessful) {
                            this.sipProvider.onGroupMembersRemoved(messageByCallID);
                            messageByCallID.isSuccessful = true;
                        }
                        break;
                    }
                    else if (messageByCallID.getMsgStatus() == Message.MessageStatus.IM_GROUP_QUERY) {
                        this.valueBuffer.reset();
                        int isCreator = 0;
                        // The result is taken to start with the header name, so forwarding 16
                        // characters, the length of "X-GroupCreator: ", leaves the creator's name;
                        // isCreator is 1 only when it equals the local username.
                        if (byteArray.getStrUptoSlashR("X-GroupCreator: ", this.valueBuffer, 150)) {
                            this.valueBuffer.forward(16);
                            isCreator = this.valueBuffer.toString().equals(this.sipProvider.getUsername()) ? 1 : 0;
                        }
                        messageByCallID.getCallID();
                        this.sipProvider.onGroupInfoReceived(messageByCallID.getGroupId(), groupName, groupMembers, isCreator);
                        messageByCallID.isSuccessful = true;
                        break;
                    }
                    else {
                        // As in the 404 case, but the status reported is 200.
                        if (messageByCallID.msgType != Message.MessageType.IM_ACK_SEND) {
                            this.sipProvider.updateMessageStatus(messageByCallID.callID.toString(), (short)((messageType == Message.MessageType.IM_200_OK_RECV) ? 200 : 404), messageByCallID.getGroupId().length() != 0);
                        }
                        messageByCallID.msgType = Message.MessageType.IM_ACK_SEND;
                        messageByCallID.isSuccessful = false;
                        this.enqueue(messageByCallID);
                        Log.i("robin", "robin noob got " + messageType + " for " + messageByCallID.msgContent + " caller id " + messageByCallID.callID);
                        break;
                    }
                default:
                    break;
            }
            // Early returns above skip this, leaving the worker as it was.
            this.startProcessing();
        }
    }

    /**
     * Worker loop: each pass sends every unfinished queued message, newest first, then sleeps 160
     * ms if anything was sent, or until interrupted if nothing was.
     */
    @Override
    public final void run() {
        this.running = true;
        while (this.running) {
            // Works on a copy so enqueue and processReceived can change the queue during a pass;
            // flags changed on a message still reach the shared object.
            final ArrayList<Message> list = new ArrayList<Message>(this.messageQueue);
            Log.i("robin", "robin pro p");
            int n = 1;
            for (int i = list.size() - 1; i >= 0; --i) {
                // While not registered the loop still sends, but pauses one second before each
                // message.
                if (!SIPProvider.registered) {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                final Message message = list.get(i);
                if (!message.isSuccessful) {
                    Log.i("robin", "robin pro processesing " + message.msgType + " for " + message.msgContent + " caller id " + message.callID);
                    // Each unfinished message is sent at least once per pass; a few ordinals below
                    // then send again or mark it done.
                    this.sipProvider.sendMessage(message);
                    // cases are MessageType ordinals
                    switch (message.msgType.ordinal()) {
                        case 1: {
                            Log.i("robin", "robin noob sending " + message.getMsgContent() + " caller id " + message.callID);
                            break;
                        }
                        // Ordinals 2 and 12 send the message a second time in the same pass.
                        case 2: {
                            this.sipProvider.sendMessage(message);
                            Log.i("robin", "robin noob sending ok for " + message.msgContent + " caller id " + message.callID);
                            break;
                        }
                        // Ordinals 7, 10 and 12 mark the message done after this send, so it goes
                        // out once; the rest repeat each pass until a response sets the flag.
                        case 7: {
                            Log.i("robin", "robin noob sending ack for " + message.msgContent + " caller id " + message.callID);
                            message.isSuccessful = true;
                            break;
                        }
                        case 9: {
                            Log.i("robin", "robin noob sending " + message.getMsgContent() + " caller id " + message.callID);
                            break;
                        }
                        case 10: {
                            Log.i("robin", "robin noob sending ok for " + message.msgContent + " caller id " + message.callID);
                            message.isSuccessful = true;
                            break;
                        }
                        case 11: {
                            Log.i("robin", "robin noob sending ack for " + message.msgContent + " caller id " + message.callID);
                            break;
                        }
                        // For group subject, add and remove updates the matching callback fires
                        // before the message is marked done.
                        case 12: {
                            this.sipProvider.sendMessage(message);
                            if (!message.isSuccessful && message.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE) {
                                this.sipProvider.onGroupSubjectChanged(message);
                            }
                            if (!message.isSuccessful && message.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_ADD) {
                                this.sipProvider.onGroupMembersAdded(message);
                            }
                            else if (!message.isSuccessful && message.getMsgStatus() == Message.MessageStatus.IM_GROUP_UPDATE_REMOVE) {
                                this.sipProvider.onGroupMembersRemoved(message);
                                Log.i("robin", "robin noob was here " + message.callID);
                            }
                            Log.i("robin", "robin noob sending ack for " + message.msgContent + " caller id " + message.callID);
                            message.isSuccessful = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // Any send in this pass clears n, choosing the short sleep.
                    n = 0;
                }
            }
            try {
                if (n != 0) {
                    // With nothing pending the thread sleeps until enqueue, startProcessing or
                    // stopProcessing interrupts it; the interrupt is caught and the loop checks
                    // running again.
                    Thread.sleep(Integer.MAX_VALUE);
                }
                else {
                    Thread.sleep(160L);
                }
            }
            catch (InterruptedException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the flag is clear and the thread is not alive; it sets the flag and
     * interrupts.
     */
    public final synchronized void startProcessing() {
        if (!this.running && !this.isAlive()) {
            this.running = true;
            this.interrupt();
            Log.i("robin", "robin here startMessageProcessor");
        }
    }

    /**
     * Ends the worker and saves the queue; it must be called from a thread other than the worker,
     * since join waits for run to return.
     */
    public final synchronized void stopProcessing() {
        if (this.running) {
            this.running = false;
            // The interrupt cuts short any sleep, so run sees the cleared flag at once instead of
            // after its sleep.
            this.interrupt();
            try {
                this.join();
            }
            catch (InterruptedException ex) {}
            // Written only after join returns, so the saved queue has every flag change made by
            // the last pass.
            try {
                final ObjectOutputStream objectOutputStream = new ObjectOutputStream(this.context.openFileOutput("MSG_QUEUE.txt", 0));
                objectOutputStream.writeObject(this.messageQueue);
                objectOutputStream.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            Log.i("robin", "robin here stopMessageProcessor");
        }
    }

    /**
     * Looks up a queued message by Call-ID and returns it, updating only its group id when the
     * header had one; otherwise it builds an unqueued Message from the parsed headers. Note the
     * sender goes to fromUser and toUser to user.
     */
    private Message findOrCreateMessage(final String user, final String toUser, final String fromTag, final String toTag, final String branch, final String callID, final String msgContent, final long timeStamp, final int sequenceNumber, final Message.MessageType msgType, final Message.MessageStatus msgStatus, final String groupId, final String groupName, final String groupMembers) {
        final Iterator<Message> iterator = new ArrayList<Message>(this.messageQueue).iterator();
        while (iterator.hasNext()) {
            final Message message = iterator.next();
            if (message.callID.equals(callID)) {
                // An existing entry keeps its stored type, content and status; only a non-empty
                // group id replaces the stored one.
                if (groupId.length() != 0) {
                    message.setGroupId(groupId);
                }
                return message;
            }
        }
        final Message message2 = new Message();
        message2.setCallID(callID);
        message2.setFromUser(user);
        message2.setFromTag(fromTag);
        message2.setMsgContent(msgContent);
        message2.setSequenceNumber(sequenceNumber);
        message2.setTimeStamp(timeStamp);
        message2.setToTag(toTag);
        message2.setMsgType(msgType);
        message2.setBranch(branch);
        message2.setUser(toUser);
        if (groupId.length() != 0) {
            message2.setGroupId(groupId);
        }
        // Empty group id and name leave the Message defaults, while members are always set.
        if (groupName.length() != 0) {
            message2.setGroupName(groupName);
        }
        message2.setGroupMembers(groupMembers);
        if (msgStatus != null) {
            message2.setMsgStatus(msgStatus);
        }
        return message2;
    }
}

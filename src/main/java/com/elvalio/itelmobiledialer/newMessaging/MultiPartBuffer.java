/*
 * Holds the parts of incoming chunked messages until they can be joined, grouping them by the
 * timestamp all parts of one send share. processReceived first asks getGroupIdFor which id to
 * report, then adds the part, joins what has arrived so far, and finally removes the group once
 * the part count reaches the total from the header.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import com.elvalio.itelmobiledialer.util.ListMultiMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MultiPartBuffer {
    /**
     * Each timestamp key maps to the list of parts received for it, in arrival order.
     */
    private ListMultiMap<Long, MessagePart> partsByTimestamp;

    public MultiPartBuffer() {
        this.partsByTimestamp = new ListMultiMap<Long, MessagePart>();
    }

    /**
     * The entry is removed only when the number of stored parts equals partCount; example: with
     * "3" as total, the group is removed after its third part.
     */
    public final void removeIfComplete(final int partCount, final Long timeStamp) {
        if (this.partsByTimestamp.get(timeStamp).size() == partCount) {
            this.partsByTimestamp.remove(timeStamp);
        }
    }

    /**
     * Returns the group id stored with the first part for this timestamp, or defaultGroupId when
     * no part has arrived yet.
     */
    public final String getGroupIdFor(final String defaultGroupId, final long timeStamp) {
        final List<MessagePart> parts = this.partsByTimestamp.get(timeStamp);
        String groupId = defaultGroupId;
        if (parts != null) {
            if (parts.size() != 0) {
                groupId = parts.get(0).groupId;
            }
        }
        return groupId;
    }

    /**
     * Concatenates the contents of the stored parts after sorting them by part number.
     */
    public final String joinContent(final Long timeStamp) {
        final List<MessagePart> parts = this.partsByTimestamp.get(timeStamp);
        // Sorting uses MessagePart.compareTo; parts numbered 2 and 1 are joined as 1 then 2.
        Collections.sort(parts);
        final StringBuilder sb = new StringBuilder();
        final Iterator<MessagePart> iterator = parts.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().content);
        }
        return sb.toString();
    }

    /**
     * The groupId stored with each part is the one getGroupIdFor returned, so every part keeps the
     * first part's id.
     */
    public final void addPart(final Long timeStamp, final int sequenceNumber, final String content, final String groupId) {
        this.partsByTimestamp.put(timeStamp, new MessagePart(sequenceNumber, content, groupId));
    }

    private final class MessagePart implements Comparable
    {
        String content;
        String groupId;
        int sequenceNumber;

        /**
         * Orders by part number through subtraction; a negative result puts this part first.
         */
        @Override
        public final int compareTo(final Object o) {
            return this.sequenceNumber - ((MultiPartBuffer.MessagePart)o).sequenceNumber;
        }

        MessagePart(final int sequenceNumber, final String content, final String groupId) {
            this.sequenceNumber = sequenceNumber;
            this.content = content;
            this.groupId = groupId;
        }
    }
}

package com.elvalio.itelmobiledialer.newMessaging;

import com.elvalio.itelmobiledialer.util.ListMultiMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MultiPartBuffer {
    private ListMultiMap<Long, MessagePart> partsByTimestamp;

    public MultiPartBuffer() {
        this.partsByTimestamp = new ListMultiMap<Long, MessagePart>();
    }

    public final void removeIfComplete(final int n, final Long n2) {
        if (this.partsByTimestamp.get(n2).size() == n) {
            this.partsByTimestamp.remove(n2);
        }
    }

    public final String getGroupIdFor(final String s, final long n) {
        final List<MessagePart> value = this.partsByTimestamp.get(n);
        String groupId = s;
        if (value != null) {
            groupId = s;
            if (value.size() != 0) {
                groupId = value.get(0).groupId;
            }
        }
        return groupId;
    }

    public final String joinContent(final Long n) {
        final List<MessagePart> value = this.partsByTimestamp.get(n);
        Collections.sort(value);
        final StringBuilder sb = new StringBuilder();
        final Iterator<MessagePart> iterator = value.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().content);
        }
        return sb.toString();
    }

    public final void addPart(final Long n, final int n2, final String s, final String s2) {
        this.partsByTimestamp.put(n, new MessagePart(n2, s, s2));
    }

    private final class MessagePart implements Comparable
    {
        String content;
        String groupId;
        int sequenceNumber;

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

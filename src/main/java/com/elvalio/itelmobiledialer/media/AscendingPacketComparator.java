/*
 * Orders SequencedPacket objects by ascending sequence number; PriorityPacketQueue uses it so the
 * lowest sequence comes out first.
 */
package com.elvalio.itelmobiledialer.media;

import java.util.Comparator;

import app.media.send.SequencedPacket;

final class AscendingPacketComparator implements Comparator {
    @Override
    final public int compare(Object o1, Object o2) {
        SequencedPacket packet1 = (SequencedPacket) o1;
        SequencedPacket packet2 = (SequencedPacket) o2;
        return packet1.getSequence() - packet2.getSequence();
    }
}

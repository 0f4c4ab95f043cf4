/*
 * Keeps a fixed ring of pre-allocated SequencedPacket slots that a producer and a consumer share,
 * with firstIndex as the read position and lastIndex as the most recently claimed slot. A producer
 * calls enqueue to claim the next slot and fills the returned packet in place. A consumer calls
 * dequeue, which blocks while the ring is empty until an enqueue finds enough packets buffered to
 * meet the jitter threshold. The ring counts as empty when both indices are equal.
 * isUniqueSequence and reset work on a separate table of recently seen sequence numbers.
 */
package com.elvalio.itelmobiledialer.media;

import app.media.send.SequencedPacket;

public class PacketQueue implements java.io.Serializable {

	private static final long serialVersionUID = -7652859439130948553L;
	private SequencedPacket[] queue;
	private int seqList[];
	private int lastIndex;
	private int firstIndex;
	private int jitter;
	private boolean waiting;
	private int size;

	/**
	 * Makes one bubble pass over the occupied span, so a larger sequence can travel all the way
	 * toward lastIndex but a smaller one moves back only one slot per call. Indices run unwrapped
	 * and are reduced modulo size, and the second condition covers a span that wraps past the
	 * array end. For example, with size 8, firstIndex 6 and lastIndex 2, it compares the pairs
	 * (6,7), (7,0) and (0,1).
	 */
	public synchronized void reorder() {
		int ind1 = firstIndex;
		while (true) {
			if ((lastIndex > firstIndex && ind1 < lastIndex - 1)
					|| (lastIndex < firstIndex && ind1 < lastIndex + size - 1)) {
				int qInd1 = ind1 % size;
				int qInd2 = (ind1 + 1) % size;
				if (queue[qInd1].getSequence() > queue[qInd2].getSequence()) {
					SequencedPacket temp;
					temp = queue[qInd1];
					queue[qInd1] = queue[qInd2];
					queue[qInd2] = temp;
				}
				++ind1;
			} else {
				break;
			}
		}
	}

	/**
	 * Fills every slot with a packet of packetBufferLength so that enqueue hands out existing
	 * objects; jitter defaults to 1, so one buffered packet is enough to wake a waiting consumer.
	 */
	public PacketQueue(int qSize, int packetBufferLength) {
		size = qSize;
		seqList = new int[size];
		queue = new SequencedPacket[size];
		for (int i = 0; i < size; i++) {
			queue[i] = new SequencedPacket(packetBufferLength);
		}
		lastIndex = 0;
		firstIndex = 0;
		jitter = 1;
		waiting = false;
	}

	/**
	 * Same as the two-argument constructor, except that the caller sets how many buffered packets
	 * enqueue needs before it wakes a blocked dequeue.
	 */
	public PacketQueue(int qSize, int packetBufferLength, int jitter) {
		size = qSize;
		seqList = new int[size];
		queue = new SequencedPacket[size];
		for (int i = 0; i < size; i++) {
			queue[i] = new SequencedPacket(packetBufferLength);
		}
		lastIndex = 0;
		firstIndex = 0;
		this.jitter = jitter;
		waiting = false;
	}

	/**
	 * Puts the packet just before firstIndex, so it is the next one dequeue returns; the given
	 * object takes the place of the pre-allocated slot instead of being copied into it.
	 */
	public synchronized void addToTail(SequencedPacket packet) {
		firstIndex = (firstIndex - 1 + size) % size;
		if (waiting && !isEmpty()) {
			waiting = false;
			notify();
		}
		queue[firstIndex] = packet;
	}

	/**
	 * Withdraws the most recently claimed slot; adding size before the modulo takes index 0 back
	 * to size - 1.
	 */
	public synchronized void deleteLast() {
		lastIndex = (lastIndex - 1 + size) % size;
	}

	/**
	 * Blocks until enqueue or addToTail calls notify, and the waiting flag is how they know a
	 * consumer is parked.
	 */
	public synchronized SequencedPacket dequeue() {
		if (isEmpty()) {
			// wait for at least one packet
			waiting = true;
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		SequencedPacket ret = queue[firstIndex];
		firstIndex = (firstIndex + 1) % size;
		return ret;
	}

	/**
	 * Returns the ring's own packet object for the caller to fill, and that same object is handed
	 * out again when the ring wraps back to this slot.
	 */
	public synchronized SequencedPacket enqueue() {
		lastIndex = (lastIndex + 1) % size;
		if (waiting && !isEmpty() && shouldNotify(this.jitter)) {
			waiting = false;
			notify();
		}
		// Advancing onto firstIndex would make a busy ring look empty, so firstIndex moves one
		// past lastIndex, which gives up the oldest slot.
		if (isEmpty()) {
			firstIndex = (lastIndex + 1) % size;
		}
		return queue[lastIndex];
	}

	public boolean isEmpty() {
		return lastIndex == firstIndex;
	}

	/**
	 * The ring is full when lastIndex sits one behind firstIndex, either directly (-1) or across
	 * the wrap (size - 1); for example, size 8, firstIndex 3 and lastIndex 2.
	 */
	public boolean isFull() {
		int diff = lastIndex - firstIndex;
		return (diff == -1 || diff == size - 1);
	}

	/**
	 * Remembers one sequence per slot seq % size. For example, with size 100, 205 and 305 share
	 * slot 5, so once 305 is stored a repeat of 205 counts as new. Because 0 is the cleared value,
	 * sequence 0 reads as a duplicate while its slot is still clear.
	 */
	public boolean isUniqueSequence(int seq) {
		int ind = seq % size;
		if (seqList[ind] == seq) {
			return false;
		} else {
			seqList[ind] = seq;
			return true;
		}
	}

	public void reset() {
		for (int i = 0; i < seqList.length; i++) {
			seqList[i] = 0;
		}
	}

	/**
	 * Counts the occupied distance modulo size and compares it with the threshold; for example,
	 * size 8, firstIndex 6 and lastIndex 1 give 3.
	 */
	public boolean shouldNotify(int jitter) {
		int diff = (lastIndex - firstIndex + size) % size;
		return diff >= jitter;
	}
}

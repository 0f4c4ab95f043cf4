/*
 * Buffers packets in a bounded priority queue ordered by ascending sequence, so dequeue hands out
 * the lowest sequence held. Producers call enqueue or addToTail, while dequeue blocks on an empty
 * queue until an enqueue finds enough packets already held to meet the jitter threshold. Once the
 * bound is reached, the lowest-sequence packet is dropped to make room for each new one. A slot
 * table of recently seen sequences supports duplicate checks.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import java.util.PriorityQueue;

import app.media.send.SequencedPacket;

public class PriorityPacketQueue implements java.io.Serializable {

	private static final long serialVersionUID = -7652859439130948553L;
	private PriorityQueue<SequencedPacket> queue;
	private int seqList[];
	private int jitter;
	private boolean waiting;
	private int size;

	public PriorityPacketQueue(int queueSize, int packetBufferLength) {
		size = queueSize;
		seqList = new int[size];
		queue = new PriorityQueue<SequencedPacket>(size, new AscendingPacketComparator());
		// With jitter 1, the first enqueue that finds a packet already held wakes a waiting
		// consumer.
		jitter = 1;
		waiting = false;
	}

	public PriorityPacketQueue(int queueSize, int packetBufferLength, int jitter) {
		size = queueSize;
		seqList = new int[size];
		queue = new PriorityQueue<SequencedPacket>(size, new PacketSequenceComparator());
		this.jitter = jitter;
		waiting = false;
		Log.d("PriorityPacketQueue", "initializing queue with size: " + size + " and jitter: " + jitter);
	}

	public synchronized void addToTail(SequencedPacket packet) {
		enqueue(packet);
	}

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
		SequencedPacket ret = queue.poll();
		return ret;
	}

	/**
	 * The wake test runs before the add, so the new packet is not counted. For example, with
	 * jitter 3 a waiting consumer is notified by the fourth arrival, because that is the first one
	 * to find three packets held.
	 */
	public synchronized void enqueue(SequencedPacket newPacket) {
		if (waiting && !isEmpty() && shouldNotify(this.jitter)) {
			waiting = false;
			notify();
		}
		if (isFull()) {
			// queue is full. drop the lowest sequence packet to create space.
			queue.remove();
		}
		queue.add(newPacket);
	}

	public int getSize() {
		return queue.size();
	}

	public boolean isEmpty() {
		return (queue.size() == 0);
	}

	public boolean isFull() {
		return (queue.size() >= size);
	}

	/**
	 * Uses the same slot-table rule as PacketQueue: one sequence is remembered per slot seq %
	 * size, and an entry of 0 means the slot is clear.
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

	/**
	 * Clears both the seen-sequence table and every buffered packet.
	 */
	public void reset() {
		for (int i = 0; i < seqList.length; i++) {
			seqList[i] = 0;
		}
		queue.clear();
	}
	
	public boolean shouldNotify(int jitter) {
		return queue.size() >= jitter;		
	}
}

package com.elvalio.itelmobiledialer.util;

import java.io.Serializable;

/**
 * Growable byte buffer for signalling packets. The content is arr[offset .. offset+length);
 * receivers fill arr directly and set length. Indexes taken and returned by the methods are
 * relative to offset.
 */
public class ByteArray implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] arr;
    public int offset;
    public int length;

    public ByteArray() {
        this(256);
    }

    public ByteArray(int capacity) {
        arr = new byte[capacity];
    }

    public ByteArray(String s) {
        arr = s.getBytes();
        length = arr.length;
    }

    public ByteArray(ByteArray src) {
        this(src.length);
        copy(src);
    }

    private void put(byte[] src, int from, int n) {
        if (offset + length + n > arr.length) {
            byte[] grown = new byte[Math.max(arr.length * 2, offset + length + n)];
            System.arraycopy(arr, 0, grown, 0, offset + length);
            arr = grown;
        }
        System.arraycopy(src, from, arr, offset + length, n);
        length += n;
    }

    public ByteArray append(String s) {
        byte[] b = s.getBytes();
        put(b, 0, b.length);
        return this;
    }

    public ByteArray append(ByteArray src) {
        return append(src, src.length);
    }

    /** Appends the first n bytes of src. */
    public ByteArray append(ByteArray src, int n) {
        put(src.arr, src.offset, n);
        return this;
    }

    public ByteArray appendByte(int b) {
        put(new byte[]{(byte) b}, 0, 1);
        return this;
    }

    public void prepend(ByteArray head) {
        byte[] content = getBytes();
        reset();
        append(head);
        put(content, 0, content.length);
    }

    public void copy(ByteArray src) {
        copy(src.getBytes());
    }

    public void copy(byte[] src) {
        reset();
        put(src, 0, src.length);
    }

    public void reset() {
        offset = 0;
        length = 0;
    }

    /** Drops the first n bytes. */
    public void forward(int n) {
        offset += n;
        length -= n;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public int getLength() {
        return length;
    }

    /** A copy of the content only. */
    public byte[] getBytes() {
        byte[] b = new byte[length];
        System.arraycopy(arr, offset, b, 0, length);
        return b;
    }

    public int charAt(int i) {
        return arr[offset + i] & 0xFF;
    }

    /** Index of the first occurrence of s, or -1. */
    public int iTelStrstr(String s) {
        byte[] key = s.getBytes();
        for (int i = 0; i + key.length <= length; i++) {
            int k = 0;
            while (k < key.length && arr[offset + i + k] == key[k]) {
                k++;
            }
            if (k == key.length) {
                return i;
            }
        }
        return -1;
    }

    /** Appends to out, at most max bytes, from index start up to the next '\r' or the end. */
    private void copyUptoSlashR(int start, ByteArray out, int max) {
        int end = start;
        while (end < length && end - start < max && arr[offset + end] != '\r') {
            end++;
        }
        out.put(arr, offset + start, end - start);
    }

    /** Appends to out the value that follows key, up to '\r'; nothing if key is absent. */
    public void getStrValueUptoSlashR(String key, ByteArray out, int max) {
        int i = iTelStrstr(key);
        if (i != -1) {
            copyUptoSlashR(i + key.getBytes().length, out, max);
        }
    }

    /** Appends to out the key itself and its value, up to '\r'; false if key is absent. */
    public boolean getStrUptoSlashR(String key, ByteArray out, int max) {
        int i = iTelStrstr(key);
        if (i != -1) {
            copyUptoSlashR(i, out, max);
        }
        return i != -1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArray && java.util.Arrays.equals(getBytes(), ((ByteArray) o).getBytes());
    }

    @Override
    public String toString() {
        return new String(arr, offset, length);
    }
}

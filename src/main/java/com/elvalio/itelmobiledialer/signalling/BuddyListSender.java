/*
 * Keeps the server's buddy list in step with the device contacts by running, on its own thread, a
 * loop that resends numbered update items until other code drops them. run waits until contact
 * data exists, then calls syncBuddyList, which queues either a full upload or only the changes
 * since the last snapshot in DialerService.lastContacts. It then keeps looping until halt. Each
 * pass sends every item still held in pendingItems, oldest first. enqueue adds items from other
 * threads and cuts the pause short, and removeItem stops an item from being resent. When the queue
 * is empty, the snapshot is refreshed and presence is requested.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class BuddyListSender extends Thread {
    private SIPProvider provider;
    /**
     * Last sequence number handed out; every put pre-increments it, so the first item gets key 1
     * and each new item gets the next key.
     */
    private int sequence;
    private volatile boolean running = false;
    /**
     * Sorted by sequence, so each pass sends items in the order they were queued; an item is
     * resent on every pass until removeItem drops its key.
     */
    private SortedMap<Integer, BuddyListItem> pendingItems = Collections.synchronizedSortedMap(new TreeMap<Integer, BuddyListItem>());

    public BuddyListSender(SIPProvider provider) {
        this.provider = provider;
    }

    private void queueContacts(Set<String> numbers) { // batches contacts into size-limited payloads in pendingItems
        StringBuilder payload = new StringBuilder();
        for (String number : numbers) {
            List<String> names = DialerService.contactNames.getNames(number);
            // Each contact becomes its quoted names joined by commas, then the number in angle
            // brackets; names Ann and Bo at 555 give "Ann","Bo"<555>.
            StringBuilder s = new StringBuilder();
            try {
                for (String name : names) {
                    if (s.length() != 0) {
                        s.append(',');
                    }
                    s.append('\"').append(name).append('\"');
                }
                s.append('<').append(number).append('>');
            } catch (Exception ex) {
                // If reading the names fails, the entry keeps whatever was built so far and is
                // still queued.
                ex.printStackTrace();
            }
            // An entry joins the current batch only while the total stays under 375 chars;
            // otherwise the batch is queued as an action 0 item and the entry starts a new batch.
            // An entry of 375 chars or more arriving on an empty batch queues an empty item, which
            // the send loop skips.
            if (payload.length() + s.length() < 375) {
                payload.append(s).append(';');
            } else {
                this.pendingItems.put(++this.sequence, new BuddyListItem(0, payload.toString()));
                payload.setLength(0);
                payload.append(s).append(';');
            }
        }
        // Queues the last partial batch; when there are no numbers, nothing is queued here.
        if (payload.length() != 0) {
            this.pendingItems.put(++this.sequence, new BuddyListItem(0, payload.toString()));
        }
    }

    /**
     * Queues either the full list or only the differences, then sends and resends the queue on
     * this thread until running is cleared, so it returns only after halt.
     */
    final void syncBuddyList() {
        // A null or empty snapshot means a full upload: the snapshot is taken and every current
        // number is queued.
        if (DialerService.lastContacts == null || DialerService.lastContacts.size() == 0) {
            DialerService.lastContacts = new ArrayList<>(DialerService.contactNames.getNumbers());
            queueContacts(DialerService.contactNames.getNumbers());

            // With no contacts, a lone "*" item is still queued.
            if (pendingItems.size() == 0) {
                this.pendingItems.put(++this.sequence, new BuddyListItem(0, "*"));
            }
        } else { // send only the contacts added or deleted since the last sync
            // Queued before the changes, so its lower sequence sends it first.
            this.pendingItems.put(++this.sequence, new BuddyListItem(0, "*"));

            List<String> added, deleted;
            // Set differences against the snapshot: with a snapshot of [A, B] and current numbers
            // [B, C], added is [C] and deleted is [A].
            added = new ArrayList<String>(DialerService.contactNames.getNumbers());
            deleted = new ArrayList<String>(DialerService.lastContacts);
            added.removeAll(DialerService.lastContacts); // all added items

            // The HashSet drops duplicate numbers before batching.
            queueContacts(new HashSet<String>(added));
            // Together with the removal below, this leaves the snapshot equal to the current
            // numbers.
            DialerService.lastContacts.addAll(added);

            deleted.removeAll(DialerService.contactNames.getNumbers());
            DialerService.lastContacts.removeAll(deleted); // removed deleted items

            // Each deleted number goes out alone as an action 1 item, and any subscription stored
            // for it is removed.
            for (int i = 0; i < deleted.size(); i++) {
                this.pendingItems.put(++this.sequence, new BuddyListItem(1, deleted.get(i)));
                if (provider.database.hasSubscription(deleted.get(i))) {
                    provider.database.removeSubscription(deleted.get(i));
                }
            }
        }
        synchronized (this) {
            while (this.running)
                try {
                    // While unregistered, each pass waits an extra second; the items are still
                    // sent after that.
                    if (!SIPProvider.registered)
                        Thread.sleep(1000);
                    // The loop iterates over a copy, so enqueue and removeItem calls from other
                    // threads do not touch the map while it is being walked.
                    SortedMap<Integer, BuddyListItem> itemSet = new TreeMap<>(this.pendingItems);
                    // An empty queue means every item has been removed; the snapshot is reset and
                    // presence is requested on each 3 s pass while it stays empty.
                    if (itemSet.size() == 0) {
                        DialerService.lastContacts.clear();
                        DialerService.lastContacts.addAll(DialerService.contactNames.getNumbers());
                        provider.requestPresence();
                    }
                    for (Map.Entry<Integer, BuddyListItem> entry : itemSet.entrySet()) {
                        if (!this.running)
                            break;
                        Integer seq = entry.getKey();
                        BuddyListItem item = entry.getValue();
                        if (item.payload.length() == 0)
                            continue;
                        // Items are spaced 30 ms apart, and the check above stops the pass early
                        // once halt clears running.
                        provider.sendBuddyUpdate(item.action, seq, item.payload);
                        Thread.sleep(30);
                    }
                    // enqueue's interrupt ends this pause early; the catch below logs it and the
                    // next pass begins at once.
                    Thread.sleep(3000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Takes the next sequence number; if the loop is running, it is woken so the item goes out
     * without waiting for the 3 s pause.
     */
    final void enqueue(int action, String payload) {
        this.pendingItems.put(++this.sequence, new BuddyListItem(action, payload));
        if (this.running)
            interrupt();
    }

    /**
     * Drops the item with this sequence so later passes stop resending it; an unknown sequence
     * changes nothing.
     */
    final void removeItem(int sequence) {
        this.pendingItems.remove(sequence);
    }

    /**
     * Clears running, interrupts any sleep, and waits for the thread to end; an interrupt during
     * the wait is ignored.
     */
    public final void halt() {
        if (this.running) {
            this.running = false;
            interrupt();
            try {
                join();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public final void run() {
        // Set before the wait, so enqueue can interrupt and halt can stop the thread from this
        // point on.
        this.running = true;
        // Polls every 100 ms on contactsLock until contact data is available.
        while (DialerService.contactNames == null) {
            try {
                synchronized (DialerService.contactsLock) {
                    DialerService.contactsLock.wait(100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        syncBuddyList();
    }

    /**
     * One queued update: action 0 carries a contact batch or "*", and action 1 carries one deleted
     * number.
     */
    private final class BuddyListItem {
        int action;
        String payload;

        public BuddyListItem(int action, String payload) {
            this.action = action;
            this.payload = payload;
        }
    }
}

/*
 * Maps each key to a list of values in insertion order, with duplicates allowed; put creates the
 * list the first time a key is seen. get and getNames do the same lookup and return null for an
 * unknown key. remove drops a key together with its whole list.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ListMultiMap<K, V extends Comparable> {
    private final HashMap<K, List<V>> map = new HashMap<>();

    public List<V> get(K marker) {
        return map.get(marker);
    }

    public void put(K marker, V view) {
        List<V> markerViews = map.get(marker);
        if (markerViews == null) {
            markerViews = new LinkedList<>();
            map.put(marker, markerViews);
        }
        markerViews.add(view);
    }

    public void remove(Object o) {
        map.remove(o);
    }

    public List<V> getNames(K number) {
        return map.get(number);
    }

    public Set<K> getNumbers() {
        return map.keySet();
    }

    public Set<K> keySet() {
        return map.keySet();
    }
}

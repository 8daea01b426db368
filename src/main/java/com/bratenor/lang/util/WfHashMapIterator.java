/*
 * Adapts a map's entry-set iterator so that each step yields the library's own Entry type. Reads,
 * setValue and remove all pass through to the underlying map.
 */
package com.bratenor.lang.util;

import java.util.Iterator;
import java.util.Map;

////////////////////////////////////////////////////////////////
//
// Iterates over the entries of a map
//
////////////////////////////////////////////////////////////////
public class WfHashMapIterator<K, V> implements Iterator<WfHashMapIterator.Entry<K, V>> {

    /** a map entry */
    public interface Entry<K, V> extends Map.Entry<K, V> {
    }

    private final Iterator<Map.Entry<K, V>> mIterator;

    public WfHashMapIterator(final Map<K, V> map) {
        // The iterator is taken once here, so the map should change only through this iterator
        // while iterating. java.util maps such as HashMap otherwise throw
        // ConcurrentModificationException on a best-effort basis.
        mIterator = map.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return mIterator.hasNext();
    }

    @Override
    public Entry<K, V> next() {
        final Map.Entry<K, V> e = mIterator.next();
        // Each call builds a new wrapper around the map's entry, and setValue on it changes the
        // value stored in the map. When no entry is left, next() throws as the wrapped iterator
        // does.
        return new Entry<K, V>() {
            @Override
            public K getKey() {
                return e.getKey();
            }

            @Override
            public V getValue() {
                return e.getValue();
            }

            @Override
            public V setValue(final V value) {
                return e.setValue(value);
            }
        };
    }

    /** removes the entry returned last from the map */
    @Override
    public void remove() {
        // For java.util maps, calling this before next() or twice in a row throws
        // IllegalStateException.
        mIterator.remove();
    }
}

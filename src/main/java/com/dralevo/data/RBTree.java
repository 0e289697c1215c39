package com.dralevo.data;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Sorted set of items in their natural order, backed by the JDK's red-black tree (TreeSet).
 * Items comparing as 0 count as the same item, so only the first one is kept.
 */
public class RBTree<T extends Comparable<? super T>> implements Iterable<T> {
    private final TreeSet<T> _tree = new TreeSet<>();

    /**
     * Returns true when the item was new and has been added, false when an equal item was
     * already there.
     */
    public boolean insert(T item) {
        return _tree.add(item);
    }

    public int size() {
        return _tree.size();
    }

    /**
     * Iterates in ascending order.
     */
    @Override
    public Iterator<T> iterator() {
        return _tree.iterator();
    }
}

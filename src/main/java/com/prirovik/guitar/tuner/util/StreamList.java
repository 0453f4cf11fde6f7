package com.prirovik.guitar.tuner.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * List of the newest elements: once it holds its capacity, adding drops the oldest.
 */
public class StreamList<E> implements Iterable<E> {

    private final int capacity;
    private final LinkedList<E> elements = new LinkedList<>();

    public StreamList(final int capacity) {
        this.capacity = capacity;
    }

    public void addFirst(final E element) {
        elements.addFirst(element);
        if (elements.size() > capacity) {
            elements.removeLast();
        }
    }

    public void clear() {
        elements.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }
}

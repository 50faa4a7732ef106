/*
 * A fixed-capacity FIFO queue. Once the backing ArrayDeque holds maxSize items, add drops the
 * oldest head element before appending, so the queue keeps only the newest maxSize elements. offer
 * and addAll route through add and share its eviction rule. Reads and removals go straight to the
 * deque.
 */
package com.gallarix.auditsdk.common;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public class BoundedQueue<T> implements Queue<T> {
    private final int maxSize;
    private final ArrayDeque<T> deque;

    /**
     * Create a new queue with the given maximum size.
     *
     * @param maxSize the maximum size of the queue. When the queue is full, the oldest element
     *                is removed on {@link #add(Object)}. If a value of 0 is specified, added
     *                elements are discarded.
     */
    public BoundedQueue(int maxSize) {
        // Zero is allowed and gives a queue that stays empty; only negative sizes are rejected.
        if (maxSize < 0) throw new IllegalArgumentException("maximumSize < 0");
        this.maxSize = maxSize;
        // This is only an initial capacity, since ArrayDeque grows on demand; the bound itself is
        // enforced in add.
        this.deque = new ArrayDeque<T>(maxSize);
    }

    @Override
    public boolean add(T element) {
        if (maxSize != 0) {
            // When the queue is full, the head (oldest) is evicted first, so with maxSize 2 and
            // contents [a, b], add(c) leaves [b, c].
            if (deque.size() == maxSize) {
                deque.remove();
            }
            deque.add(element);
        }
        // Returns true even when the element was discarded or another was evicted, so callers
        // cannot detect either from the result.
        return true;
    }

    @Override
    public boolean offer(T element) {
        // Never refuses an element; a full queue evicts its oldest entry instead.
        return add(element);
    }

    @Override
    public T remove() {
        return deque.remove();
    }

    @Override
    public T poll() {
        return deque.poll();
    }

    @Override
    public T element() {
        return deque.element();
    }

    @Override
    public T peek() {
        return deque.peek();
    }

    public int size() {
        return deque.size();
    }

    public boolean isEmpty() {
        return deque.isEmpty();
    }

    public boolean contains(Object object) {
        return deque.contains(object);
    }

    public Iterator<T> iterator() {
        return deque.iterator();
    }

    public Object[] toArray() {
        return deque.toArray();
    }

    public <T1> T1[] toArray(T1[] array) {
        return deque.toArray(array);
    }

    public boolean remove(Object object) {
        return deque.remove(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return deque.containsAll(collection);
    }

    public boolean addAll(Collection<? extends T> collection) {
        // Because add always returns true, the result is true exactly when the collection is
        // non-empty; adding more than maxSize elements keeps only the last maxSize of them.
        boolean added = false;
        for (T element : collection) {
            if (add(element)) {
                added = true;
            }
        }
        return added;
    }

    public boolean removeAll(Collection<?> collection) {
        return deque.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return deque.retainAll(collection);
    }

    public void clear() {
        deque.clear();
    }
}

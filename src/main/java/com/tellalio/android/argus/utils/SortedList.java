/*
 * An ArrayList kept in comparator order: every constructor sorts, add inserts at the binary-search
 * position, and lookups use binary search instead of a linear scan. Index-based inserts and set
 * throw because they could break the order. add rejects null and any element that compares equal
 * to one already stored.
 */
package com.tellalio.android.argus.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class SortedList<E> extends ArrayList<E> {

    private Comparator<E> comparator;

    public SortedList(final Comparator<E> comparator, final int capacity) {
        super(capacity);
        init(comparator);
    }

    public SortedList(final Comparator<E> comparator) {
        super();
        init(comparator);
    }

    public SortedList(final Comparator<E> comparator,
            final Collection<? extends E> c) {
        // Elements of c are copied and then sorted in init, without the duplicate check that add
        // applies.
        super(c);
        init(comparator);
    }

    private void init(final Comparator<E> comparator) {
        Objects.requireNonNull(comparator,
                "Comparator cannot be null!");
        this.comparator = comparator;
        Collections.sort(this, comparator);
    }

    @Override
    public boolean add(final E e) {
        if (e != null) {
            // When the element is absent, binarySearch returns minus the insertion point minus
            // one; for [2, 5, 9] adding 7 gives -3, so -3 + 1 = -2 and its absolute value 2 is
            // where 7 goes.
            final int position = Collections.binarySearch(this, e, comparator);
            if (position < 0) {
                super.add(Math.abs(position + 1), e);
                return true;
            } else {
                return false; // already contains
            }
        }
        return false; // null not allowed
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        boolean result = false;
        // Returns true if at least one element was inserted; null or empty input returns false.
        if (c != null && !c.isEmpty()) {
            for (final E eachElement : c) {
                if (add(eachElement)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean addAll(final int index,
            final Collection<? extends E> collection) {
        throw new UnsupportedOperationException(
                "addAll(int, Collection<? extends E>) is not supported in SortedList!");
    }

    @Override
    public void add(final int index, final E e) {
        throw new UnsupportedOperationException(
                "add(int, E) is not supported in SortedList!");
    }

    @Override
    public boolean contains(final Object o) {
        return o != null && indexOf(o) >= 0;
    }

    @Override
    public boolean containsAll(final Collection<?> c) {
        boolean result = true;
        // A null or empty collection yields true.
        if (c != null && !c.isEmpty()) {
            for (final Object eachElement : c) {
                if (!contains(eachElement) && result) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public boolean remove(final Object o) {
        if (o != null) {
            final int index = indexOf(o);
            if (index >= 0) {
                remove(index);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int indexOf(final Object o) {
        // A match here means the comparator returns zero, not that equals holds; lastIndexOf
        // returns this same index.
        final int position = Collections.binarySearch(this, (E) o, comparator);
        return position >= 0 ? position : -1;
    }

    @Override
    public int lastIndexOf(final Object o) {
        return indexOf(o);
    }

    @Override
    public E set(final int index, final E element) {
        throw new UnsupportedOperationException(
                "SortedList does not support set operation!");
    }

    public Comparator<E> getComparator() {
        return comparator;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        try {
            // super.clone gives a shallow copy of the backing array, and the copy shares the
            // comparator.
            final SortedList<E> list = (SortedList<E>) super.clone();
            list.comparator = comparator;
            return list;
        } catch (final Throwable e) {
            throw new AssertionError();
        }
    }

}

/*
 * A ring of preallocated slots. getNext returns the slot at the cursor and moves the cursor on,
 * wrapping to 0 after the last, so with three slots the calls return 0, 1, 2, 0, 1. Items are
 * never copied or cleared; callers overwrite the object they get back. getNext, get and
 * containsOne share the list's lock.
 */
package com.bratenor.base;

/**
 * A fixed set of slots reused in turn: getNext hands out the oldest slot for the caller to
 * overwrite, so the list keeps the last N items.
 */
public class LimitedList<T>
{
    private final T[] m_items;
    private int m_next;

    /** the slots, all made up front */
    public LimitedList(T[] items)
    {
        m_items = items;
        m_next = 0;
    }

    /** the slot to fill with the newest item (the oldest one) */
    public synchronized T getNext()
    {
        T item = m_items[m_next];
        // The cursor wraps by modulo: with length 3, cursor 2 becomes 0.
        m_next = (m_next + 1) % m_items.length;
        return item;
    }

    public int size()
    {
        return m_items.length;
    }

    public synchronized T get(int index)
    {
        return m_items[index];
    }

    /** true when the string form (toString) of an item equals one of the names */
    public synchronized boolean containsOne(String[] names)
    {
        for (T item : m_items)
        {
            // Empty slots, which are null, are skipped.
            if (item == null)
            {
                continue;
            }
            String str = item.toString();
            for (String name : names)
            {
                if (name.equals(str))
                {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Lends objects from a free list, creating them through the factory when the list is empty, and
 * tracks lent objects by identity until they come back; every method locks the pool.
 */
package com.bratenor.infra.pool;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Lends objects and takes them back for reuse, so they are not allocated again.
 */
public class ObjectPool<T>
{
    /** makes a new object when none is free */
    public interface Factory<T>
    {
        T create();
    }

    private final Factory<T> m_factory;
    /**
     * Free objects are taken from the end, so the most recently returned one is lent first.
     */
    private final ArrayList<T> m_free = new ArrayList<T>();
    /**
     * Keyed by identity, so two distinct objects that are equal() are tracked apart.
     */
    private final IdentityHashMap<T, Boolean> m_active = new IdentityHashMap<T, Boolean>();

    public ObjectPool(Factory<T> factory)
    {
        m_factory = factory;
    }

    public synchronized T borrowObject()
    {
        T obj = m_free.isEmpty() ? m_factory.create() : m_free.remove(m_free.size() - 1);
        m_active.put(obj, Boolean.TRUE);
        return obj;
    }

    /** the number of objects lent and not returned */
    public synchronized int getNumActive()
    {
        return m_active.size();
    }

    public synchronized void returnObject(T obj)
    {
        // Only an object currently lent is freed; a second return, or an object this pool never
        // lent, is dropped, so m_free never holds duplicates. Returned objects are not cleared.
        if (m_active.remove(obj) != null)
        {
            m_free.add(obj);
        }
    }

    /** takes back those objects of the list that were lent by this pool; others are ignored */
    public synchronized void returnObjects(List<T> objects)
    {
        for (T obj : objects)
        {
            returnObject(obj);
        }
    }
}

/*
 * Builds object names from a fixed prefix, the current time in milliseconds and a random int, so
 * two calls in one millisecond still differ by chance.
 */
package com.bratenor.ftp;

import java.util.Locale;
import java.util.Random;

/**
 * Names the objects of the speed test's uploads: "<prefix>/<time>_<random>.bin", a new name on
 * each call.
 */
public class GcsPathGenerator
{
    private final String m_prefix;
    private final Random m_random = new Random();

    /** prefix: the folder of the objects, as "TA/TxConsumers" */
    public GcsPathGenerator(String prefix)
    {
        m_prefix = prefix;
    }

    public synchronized String getPath()
    {
        // The random part is eight hex digits: 42 prints as 0000002a, and -1 as ffffffff.
        return String.format(Locale.US, "%s/%d_%08x.bin", m_prefix, System.currentTimeMillis(), m_random.nextInt());
    }
}

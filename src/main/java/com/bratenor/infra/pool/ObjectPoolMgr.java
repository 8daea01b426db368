/*
 * Holds one lazily created pool of ActivityManager.RunningAppProcessInfo objects for the process;
 * the class has no instances.
 */
package com.bratenor.infra.pool;

import android.app.ActivityManager;

/**
 * The shared object pools.
 */
public class ObjectPoolMgr
{
    private static ObjectPool<ActivityManager.RunningAppProcessInfo> s_runAppPrcPool;

    private ObjectPoolMgr()
    {
    }

    /** the pool of process entries that the process lists are built from */
    public static synchronized ObjectPool<ActivityManager.RunningAppProcessInfo> getRunAppPrcObjectPool()
    {
        // Created on the first call, under the class lock, so every caller shares one pool.
        if (s_runAppPrcPool == null)
        {
            s_runAppPrcPool = new ObjectPool<ActivityManager.RunningAppProcessInfo>(
                    new ObjectPool.Factory<ActivityManager.RunningAppProcessInfo>()
                    {
                        @Override
                        public ActivityManager.RunningAppProcessInfo create()
                        {
                            // A freshly constructed entry; the pool does not reset entries it
                            // lends again.
                            return new ActivityManager.RunningAppProcessInfo();
                        }
                    });
        }
        return s_runAppPrcPool;
    }
}

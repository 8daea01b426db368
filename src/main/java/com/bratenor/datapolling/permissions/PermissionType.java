/*
 * Names the runtime permissions the engine checks and gives each one bit, so a set of grants fits
 * in one long. enabled asks the app's Context whether this process holds a permission, and
 * canReceiveScan combines the location checks by API level.
 */
package com.bratenor.datapolling.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bratenor.infra.SingleWeFiApp;

/**
 * The runtime permissions the engine checks, each with its bit in the permissions bit flag.
 * ALL_BIT_FLAG holds the bits of all of them.
 */
public enum PermissionType
{
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, 1L),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 1L << 1),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, 1L << 2),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1L << 3),
    /**
     * (1L << 4) - 1 is binary 1111, the four bits above; a new permission needs the next free bit,
     * and this shift must be widened to match.
     */
    ALL_BIT_FLAG(null, (1L << 4) - 1);

    private final String m_permission;
    private final long m_bitFlag;

    PermissionType(String permission, long bitFlag)
    {
        m_permission = permission;
        m_bitFlag = bitFlag;
    }

    public long GetPermsBitFlag()
    {
        return m_bitFlag;
    }

    /** Granted to this app; ALL_BIT_FLAG when every permission is. False before SingleWeFiApp.init. */
    public boolean enabled()
    {
        if (this == ALL_BIT_FLAG)
        {
            for (PermissionType p : values())
            {
                // ALL_BIT_FLAG itself is skipped because calling enabled on it again would recurse
                // without end.
                if (p != ALL_BIT_FLAG && !p.enabled())
                {
                    return false;
                }
            }
            return true;
        }
        SingleWeFiApp app = SingleWeFiApp.getInstance();
        if (app == null)
        {
            return false;
        }
        Context ctx = app.App();
        return ctx.checkPermission(m_permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the OS gives this app scan results: from API 29 on it needs fine location, from API
     * 23 on fine or coarse location.
     */
    public static boolean canReceiveScan()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return ACCESS_FINE_LOCATION.enabled();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return ACCESS_FINE_LOCATION.enabled() || ACCESS_COARSE_LOCATION.enabled();
        }
        // Below API 23 permissions are granted at install time, so scan results need no runtime
        // check.
        return true;
    }
}

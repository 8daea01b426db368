package com.bratenor.infra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratenor.infra.prefs.WeFiPrefsDefaults;

public class WeFiVersionManager
{
    private static String WEFI_VERSION = "0.0.0.0";
    private static long WEFI_VERSION_FOR_SERVER;

    private static int VersionCode;
    private static int Major, Minor, Build, Revision;
    private static String PackageName;
    private static String VersionName;

    // Update this version upon EULA update
    private static final int EULA_VERSION = 2;

    public static void setVersion(Context cntxt)
    {
        WEFI_VERSION = getVersionNameAndSetVersionCode(cntxt);

        int[] numbers = splitVersionStr(WEFI_VERSION);

        Major = numbers[0];
        Minor = numbers[1];
        Build = numbers[2];
        Revision = numbers[3];

        WEFI_VERSION_FOR_SERVER = convertVerArrToServerVer(numbers);
    }

    public static boolean shouldUpdateEnvironmentSetting(String version)
    {
        final WeFiPrefsDefaults prefs = WeFiPrefsDefaults.getInstance();

        final String ChangeInUpdateStr = prefs.engine_getChangeEnvInUpdate();
        long changeInUpdate = convertVerArrToServerVer(ChangeInUpdateStr);

        long currentVersion = convertVerArrToServerVer(version);

        // True when the given version is strictly older than the prefs threshold; an unparseable
        // string on either side becomes 0.
        return (currentVersion < changeInUpdate);
    }

    private static long convertVerArrToServerVer(String str)
    {
        return convertVerArrToServerVer(splitVersionStr(str));
    }

    private static long convertVerArrToServerVer(int[] numbers)
    {
        final int NUMBERS_LEN = 4;

        // Build and revision each get a 10^4 slot, and minor gets one from 10^8 up to 10^12.
        // Ordering holds only while build and revision stay below 10,000 and minor below 10,000; a
        // build of 10,000 encodes the same as a minor of 1.
        if (NUMBERS_LEN == numbers.length)
        {
            long serverVer = 0;

            serverVer += (long) numbers[3];
            serverVer += (long) numbers[2] * 10_000;
            serverVer += (long) numbers[1] * 100_000_000;
            serverVer += (long) numbers[0] * 1_000_000_000_000L;

            return serverVer;
        }
        // splitVersionStr always returns four entries, so this zero appears only for arrays of
        // other lengths.
        return 0;
    }

    private static int[] splitVersionStr(String str)
    {
        final int NUM_OF_VER_NUMBERS = 4;

        int[] numbers = new int[NUM_OF_VER_NUMBERS];

        try
        {
            // Dots become '~' before splitting because split takes a regex, where '.' would match
            // any character. A part count other than four leaves all zeros. A non-numeric part
            // stops parsing at that point, so "2.x.3.4" yields [2,0,0,0]. A null string yields all
            // zeros.
            String[] strNums = str.replace('.', '~').split("~");

            if (strNums.length == 4)
            {
                for (int i = 0; i < NUM_OF_VER_NUMBERS; i++)
                {
                    numbers[i] = Integer.parseInt(strNums[i]);
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        return numbers;
    }

    private static String getVersionNameAndSetVersionCode(Context ctx)
    {
        PackageInfo manager;
        PackageManager pm = ctx.getPackageManager();

        try
        {
            // PackageName is set before the lookup, so it stays set after a NameNotFoundException,
            // while VersionCode and VersionName keep their previous values.
            PackageName = ctx.getPackageName();
            manager = pm.getPackageInfo(PackageName, 0);

            VersionCode = manager.versionCode;
            VersionName = manager.versionName;

            return WeFiPrefsDefaults.getInstance().engine_getEngineVersion();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    public static String weFiVer()
    {
        return WEFI_VERSION;
    }

    public static int versionCode()
    {
        return VersionCode;
    }

    public static long serverWeFiVer()
    {
        return WEFI_VERSION_FOR_SERVER;
    }

    public static int getMajor()
    {
        return Major;
    }

    public static int getMinor()
    {
        return Minor;
    }

    public static int getBuild()
    {
        return Build;
    }

    public static int getRevision()
    {
        return Revision;
    }

    public static String getPackageName()
    {
        return PackageName;
    }

    public static String getAppVersionName()
    {
        return VersionName;
    }

    public static int getEULAVersion()
    {
        return EULA_VERSION;
    }

}

/*
 * Adds to the name and version number inherited from WeANDSFVersion a package name, fixed at
 * construction, and an engine version, set afterwards. The package name has no setter. The engine
 * version stays null until setWefiEngineVersion is called.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The application that embeds an SDK client: its name and version, its package and the engine
 * version built into it. Sent to the service at init.
 */
public class WeANDSFCallingAppInfo extends WeANDSFVersion implements Parcelable
{
    private String m_packageName;
    private String m_wefiEngineVersion;

    /**
     * Passes name and versionNum up to WeANDSFVersion; the engine version is not taken here and
     * must be set separately.
     */
    public WeANDSFCallingAppInfo(String name, long versionNum, String packageName)
    {
        super(name, versionNum);
        m_packageName = packageName;
    }

    /**
     * For GSON and the Parcel creator.
     */
    WeANDSFCallingAppInfo()
    {
    }

    /**
     * Private, so only CREATOR below builds instances from a Parcel.
     */
    private WeANDSFCallingAppInfo(Parcel in)
    {
        super(in);
    }

    public String packageName()
    {
        return m_packageName;
    }

    public String wefiEngineVersion()
    {
        return m_wefiEngineVersion;
    }

    public void setWefiEngineVersion(String wefiEngineVersion)
    {
        m_wefiEngineVersion = wefiEngineVersion;
    }

    @Override
    public String toString()
    {
        // Reads m_name and m_versionNum directly, which works only while those superclass fields
        // stay visible to this package.
        return "{ Name: " + m_name + ", Version number: " + m_versionNum + ", Package: " + m_packageName
                + ", Engine version: " + m_wefiEngineVersion + " }";
    }

    public static final Parcelable.Creator<WeANDSFCallingAppInfo> CREATOR = new Parcelable.Creator<WeANDSFCallingAppInfo>()
    {
        @Override
        public WeANDSFCallingAppInfo createFromParcel(Parcel in)
        {
            return new WeANDSFCallingAppInfo(in);
        }

        @Override
        public WeANDSFCallingAppInfo[] newArray(int size)
        {
            return new WeANDSFCallingAppInfo[size];
        }
    };
}

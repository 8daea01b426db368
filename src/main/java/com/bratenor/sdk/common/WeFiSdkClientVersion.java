/*
 * Wraps WeANDSFVersion so the client library's name and number can cross process boundaries; the
 * parent holds both values and reads the parcel, and this class adds only typed constructors and
 * CREATOR.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version of the SDK client library, sent to the service at init.
 */
public class WeFiSdkClientVersion extends WeANDSFVersion implements Parcelable
{
    public WeFiSdkClientVersion(String name, long versionNum)
    {
        super(name, versionNum);
    }

    /**
     * For GSON and the Parcel creator.
     */
    WeFiSdkClientVersion()
    {
    }

    private WeFiSdkClientVersion(Parcel in)
    {
        super(in);
    }

    /**
     * Android finds this field by name when unparcelling; it calls the private Parcel constructor.
     */
    public static final Parcelable.Creator<WeFiSdkClientVersion> CREATOR = new Parcelable.Creator<WeFiSdkClientVersion>()
    {
        @Override
        public WeFiSdkClientVersion createFromParcel(Parcel in)
        {
            return new WeFiSdkClientVersion(in);
        }

        @Override
        public WeFiSdkClientVersion[] newArray(int size)
        {
            return new WeFiSdkClientVersion[size];
        }
    };
}

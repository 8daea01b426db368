/*
 * Same shape as the client version type: WeANDSFVersion holds the name and number and reads the
 * parcel, while this subclass gives the service version its own type and CREATOR.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version of the SDK service, sent to a client that asks for it.
 */
public class WeFiSdkServiceVersion extends WeANDSFVersion implements Parcelable
{
    public WeFiSdkServiceVersion(String name, long versionNum)
    {
        super(name, versionNum);
    }

    /**
     * For GSON and the Parcel creator.
     */
    WeFiSdkServiceVersion()
    {
    }

    /**
     * Reachable only through CREATOR; the read order is the parent's, so any change there changes
     * this type too.
     */
    private WeFiSdkServiceVersion(Parcel in)
    {
        super(in);
    }

    public static final Parcelable.Creator<WeFiSdkServiceVersion> CREATOR = new Parcelable.Creator<WeFiSdkServiceVersion>()
    {
        @Override
        public WeFiSdkServiceVersion createFromParcel(Parcel in)
        {
            return new WeFiSdkServiceVersion(in);
        }

        @Override
        public WeFiSdkServiceVersion[] newArray(int size)
        {
            return new WeFiSdkServiceVersion[size];
        }
    };
}

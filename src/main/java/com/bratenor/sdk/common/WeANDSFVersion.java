/*
 * Abstract base pairing a version name with a numeric version number. Its constructors are
 * package-private, so only subclasses in this package can create instances.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

public abstract class WeANDSFVersion extends WeFiParcelable {

    String 	      m_name;
    long 						m_versionNum;

    WeANDSFVersion( String name,long versionNum )
    {
        m_name = name;
        m_versionNum = versionNum;
    }


    public long versionNum( )
    {
        return m_versionNum;
    }

    public String name( )
    {
        return m_name;
    }

    WeANDSFVersion( Parcel in )
    {
        // Fields are filled by the inherited readFromParcel.
        readFromParcel(in);
    }

    WeANDSFVersion() {}


    @Override
    public String toString()
    {
        return "{ Version Name: " + m_name + ", Version number: " + m_versionNum + " }";
    }
}

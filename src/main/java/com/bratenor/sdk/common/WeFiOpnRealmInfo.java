/*
 * Holds one realm's identity, display name, user name and password, two credential flags,
 * auto-login flag and WeFiOpnRealmType, and sorts realms by display name. Parceling comes from
 * WeFiParcelable: writing packs the fields into one JSON string, and CREATOR's private Parcel
 * constructor fills a fresh empty instance from that string through readFromParcel. The public
 * parameterless constructor is also the one WeFiParcelable.readParcel finds by reflection when it
 * rebuilds an object from its class name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a realm: its identity, credentials and login settings
 */
public class WeFiOpnRealmInfo extends WeFiParcelable implements Comparable<WeFiOpnRealmInfo>, Parcelable
{
    private String m_realmId;
    private String m_realmDisplayName;
    private String m_userName;
    /**
     * Only the getter exposes the password; toString leaves it out.
     */
    private String m_password;
    private boolean m_hasCredentials;
    /**
     * Set apart from m_hasCredentials, so an instance can hold credentials that are known to be
     * wrong.
     */
    private boolean m_hasCorrectCredentials;
    private boolean m_autoLogin;
    private WeFiOpnRealmType m_realmType;


    /** required by gson Serializer on instantiation */
    public WeFiOpnRealmInfo() {}

    public String getRealmId() { return m_realmId; }
    public void setRealmId(String realm) { m_realmId = realm; }

    public String getRealmDisplayName() { return m_realmDisplayName; }
    public void setRealmDisplayName(String realmDisplayName) { m_realmDisplayName = realmDisplayName; }

    public String getUserName() {return m_userName;}
    public void setUserName(String userName) { m_userName = userName; }

    public String getPassword() {return m_password;}
    public void setPassword(String password) {m_password = password;}

    public boolean hasCredentials() { return m_hasCredentials; }
    public void setHasCredentials(boolean hasCredentials) { m_hasCredentials = hasCredentials; }

    public boolean hasCorrectCredentials() { return m_hasCorrectCredentials; }
    public void setHasCorrectCredentials(boolean hasCorrectCredentials) { m_hasCorrectCredentials = hasCorrectCredentials; }

    public boolean autoLogin() {return m_autoLogin;}
    public void setAutoLogin(boolean autoLogin){ m_autoLogin = autoLogin;}

    public WeFiOpnRealmType getRealmType() { return m_realmType; }
    public void setRealmType(WeFiOpnRealmType realmType) { m_realmType = realmType; }


    @Override
    public String toString()
    {
        // Leaves out the user name, the password and the correct-credentials flag, so the result
        // can go to logs without credentials.
        return "realm="+m_realmId+" realmDisplayName="+
                m_realmDisplayName+ " Type="+m_realmType+
                " has Credentials="+ m_hasCredentials+
                " Auto Login="+m_autoLogin;
    }

    @Override
    public int compareTo(WeFiOpnRealmInfo another)
    {
        String anotherRealm = another.getRealmDisplayName();

        // Orders by display name alone, with case-sensitive String.compareTo, so "Zeta" sorts
        // before "alpha". Both instances must have a display name set, because a null on either
        // side throws NullPointerException.
        return (m_realmDisplayName.compareTo(anotherRealm));
    }

    /************************************************************************************
     * Parcelable *
     ************************************************************************************/
    public static final Parcelable.Creator<WeFiOpnRealmInfo> CREATOR = new Parcelable.Creator<WeFiOpnRealmInfo>()
    {
        @Override
        public WeFiOpnRealmInfo createFromParcel(Parcel in)
        {
            // Runs the private Parcel constructor, which expects exactly one string written by
            // WeFiParcelable.writeToParcel.
            return new WeFiOpnRealmInfo(in);
        }

        @Override
        public WeFiOpnRealmInfo[] newArray(int size)
        {
            return new WeFiOpnRealmInfo[size];
        }
    };

    private WeFiOpnRealmInfo(Parcel in)
    {
        super();
        // Reads one string from the parcel and copies its JSON part into this instance; if that
        // fails, every field keeps its default.
        readFromParcel(in);
    }

}

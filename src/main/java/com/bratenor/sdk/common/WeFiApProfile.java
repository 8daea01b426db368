/*
 * Describes one saved Wi-Fi network profile and a change to it: SSID, BSSID, encryption type,
 * creator, remover and priority. Equality uses only the SSID and encryption type, so profiles that
 * differ only in BSSID, priority or change kind count as the same. Parcel reading is handled by
 * readParcel from WeFiParcelable, whose result the CREATOR casts to this type.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WeFiApProfile extends WeFiParcelable {

    private WeFiProfileChange m_change;
    private WeFiProfileCreator m_creator;
    private String m_bssid;
    private String m_ssid;
    private WeANDSFEncryptionType m_encType;
    private ERemovedBy m_removedBy;
    private int m_priority;


    @Override
    public boolean equals(Object other) {
        // isInstance returns false for null, so equals(null) is false, while subclasses are
        // accepted.
        if (!WeFiApProfile.class.isInstance(other))
            return false;

        WeFiApProfile that = (WeFiApProfile)other;

        // SSIDs are compared null-safely; encryption types are enums compared by identity.
        return TextUtils.equals(this.m_ssid, that.getSsid()) && this.m_encType == that.getEncType();
    }

    @Override
    public int hashCode() {
        // Uses only the SSID, so profiles equal by SSID and encryption type get the same hash;
        // m_ssid must be non-null here.
        return this.m_ssid.hashCode() * 17;
    }

    public void setChange(WeFiProfileChange value){
        m_change = value;
    }
    public WeFiProfileChange getChange(){return m_change;}

    public void setCreator(WeFiProfileCreator value){ m_creator = value; }
    public WeFiProfileCreator getCreator(){ return m_creator;}

    public void setBssid(String value){ m_bssid = value;}
    public String getBssid(){ return m_bssid;}

    public void setSsid(String value){ m_ssid = value;}
    public String getSsid(){ return m_ssid;}

    public void setEncType(WeANDSFEncryptionType value){ m_encType = value;}
    public WeANDSFEncryptionType getEncType(){ return m_encType;}

    public void setRemovedBy(ERemovedBy value){ m_removedBy = value;}
    public ERemovedBy getRemovedBy(){ return m_removedBy;}

    public void setPriority(int value){ m_priority = value;}
    public int getPriority(){ return m_priority;}



    @Override
    public String toString() {
        return "bssid=" + m_bssid + ", ssid=" + m_ssid + ", Enc=" + m_encType + ", Crt=" + m_creator + ", Chg=" + m_change + ", RmvBy=" + m_removedBy + ", pri=" + m_priority;
    }

    public enum ERemovedBy {
        USER, WEFI, USER_FROM_WEFI, OS;
    }

    public static final Parcelable.Creator<WeFiApProfile> CREATOR = new Parcelable.Creator<WeFiApProfile>() {
        @Override
        public WeFiApProfile createFromParcel(Parcel in) {
            // The object from readParcel is cast, so a parcel holding another type throws
            // ClassCastException here.
            return (WeFiApProfile)readParcel(in);
        }

        @Override
        public WeFiApProfile[] newArray(int size) {
            return new WeFiApProfile[size];
        }
    };



}

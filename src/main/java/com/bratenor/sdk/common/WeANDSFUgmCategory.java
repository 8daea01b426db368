/*
 * Carries a user-supplied category string together with its source type, and can be passed across
 * processes as a Parcelable through CREATOR.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UGM entry category data
 */
public class WeANDSFUgmCategory extends WeFiParcelable implements Parcelable {

    private String m_category;

    private UgmSourceType m_srcType;

    /**
     * Both fields start null until the setters or readFromParcel fill them.
     */
    public WeANDSFUgmCategory() {
    }

    public String getCategory() {
        return m_category;
    }

    public void setCategory(String m_category) {
        this.m_category = m_category;
    }

    public UgmSourceType getSrcType() {
        return m_srcType;
    }

    public void setSrcType(UgmSourceType srcType) {
        this.m_srcType = srcType;
    }

    @Override
    public String toString() {
        return "srcType=" + m_srcType + ",cat=" + m_category;
    }

    private WeANDSFUgmCategory(Parcel in) {
        // Field values come from the inherited readFromParcel; only CREATOR calls this
        // constructor.
        readFromParcel(in);
    }

    /**
     * The Android parcel framework calls createFromParcel to rebuild an instance; newArray returns
     * an array whose elements are all null.
     */
    public static final Creator<WeANDSFUgmCategory> CREATOR = new Creator<WeANDSFUgmCategory>() {
        @Override
        public WeANDSFUgmCategory createFromParcel(Parcel in) {
            return new WeANDSFUgmCategory(in);
        }

        @Override
        public WeANDSFUgmCategory[] newArray(int size) {
            return new WeANDSFUgmCategory[size];
        }
    };
}

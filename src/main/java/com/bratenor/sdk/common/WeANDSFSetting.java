/*
 * Holds the provisioning settings that cross process boundaries as a Parcelable. The
 * approve-open-networks flag is stored per instance, while the client mode is never held here: its
 * getter and setter go straight to the application singleton's monitor mode. Instances built from
 * a Parcel get their fields from the inherited readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bratenor.infra.SingleWeFiApp;

/**
 * Represents the WiFi Settings data.<p/>
 * <p/>
 * The client mode is delegated to the application's monitor mode.<p/>
 */

public class WeANDSFSetting extends WeFiParcelable implements Parcelable {

    private ProvisionClientMode 	m_clientMode;


    private boolean 				m_approveOpenNetwrorks;

    private WeANDSFSetting(Parcel in) {
        // Reachable only through CREATOR, so parceled copies are always rebuilt by the inherited
        // readFromParcel.
        readFromParcel(in);
    }

    /**
     * Default (package) ctor
     */
    WeANDSFSetting() {
    }


    /**
     * Get client mode for Provision settings
     */

    public ProvisionClientMode getClientMode() {
        // Reads from the application singleton rather than a field, so every instance returns the
        // same value, including changes made elsewhere.
        return SingleWeFiApp.getInstance().monitorMode();
    }

    /**
     * Set client mode for Provision settings
     */

    public void setClientMode(ProvisionClientMode clientMode) {
        // Writes through to the singleton, changing the mode seen by all instances and any other
        // caller of monitorMode().
        SingleWeFiApp.getInstance().setMonitorMode(clientMode);
    }


    public boolean isApproveOpenNetworks() {
        return m_approveOpenNetwrorks;
    }

    public void setApproveOpenNetwrorks(boolean approveOpenNetwrorks) {
        this.m_approveOpenNetwrorks = approveOpenNetwrorks;
    }

    @Override
    public
    @NonNull
    String toString() {
        return "clientMode=" + m_clientMode + ",approveOpen=" + m_approveOpenNetwrorks;
    }


    public static final Creator<WeANDSFSetting> CREATOR = new Creator<WeANDSFSetting>() {
        @Override
        public WeANDSFSetting createFromParcel(Parcel in) {
            return new WeANDSFSetting(in);
        }

        @Override
        public WeANDSFSetting[] newArray(int size) {
            return new WeANDSFSetting[size];
        }
    };
}

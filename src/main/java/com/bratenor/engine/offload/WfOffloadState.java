/*
 * Holds the offload picture as mutable fields, written through package-private setters and read
 * through the IOffloadState getters. The connected access point lives in an AccessPoint object:
 * setWifiConnected replaces it whole, setInternetState creates or updates it in place,
 * setApAffinity edits it and setWifiDisconnected drops it. The current traffic measurement is
 * stored on its own and is also taken by reference into a new access point as its starting
 * traffic. The order of setTrafficMeasurement against the connect calls therefore decides that
 * start. clone gives a snapshot whose access point and user identity are separate objects.
 */
package com.bratenor.engine.offload;

import com.bratenor.infra.offload.IAccessPoint;
import com.bratenor.infra.offload.IOffloadState;
import com.bratenor.infra.offload.TApType;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.sdk.common.ILocation;
import com.bratenor.sdk.common.ITrafficMeasurement;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.types.TAffinity;

/**
 * What the offload manager is told about: the connected access point, the user identity, the
 * engine data, the location, the latest traffic, the audit session and the screen. The state
 * manager changes it on the OFFLOAD pool and hands out clones.
 */
public class WfOffloadState implements IOffloadState {

    /**
     * Null while disconnected, and getAccessPoint then returns null.
     */
    private AccessPoint mAccessPoint;
    private WfUserIdentify mUserIdentify;
    private WfEngineData mEngineData;
    private ILocation mLocation;
    /**
     * Replaced whole by setTrafficMeasurement; an access point made earlier keeps the reference it
     * took at that time.
     */
    private TrafficMeasurement mTrafficMeasurement;
    /**
     * 0 until setAuditSessionId is called.
     */
    private long mAuditSessionId;
    /**
     * Copied into a new access point when setInternetState starts one; setWifiConnected takes its
     * own screen flag instead.
     */
    private boolean mIsScreenOn;

    /**
     * The connected access point as the offload manager sees it.
     */
    static class AccessPoint implements IAccessPoint {
        private String mSsid;
        private String mBssid;
        private boolean mHasInternet;
        private TApType mApType;
        private TAffinity mApAffinity;
        private TCaptiveBypassOwner mCaptiveBypassOwner;
        private TProfileCreator mProfileCreator;
        private TWifiConnEstablisher mWifiConnEstablisher;
        private boolean mWasScreenOnWhenConnected;
        private ITrafficMeasurement mTrafficWhenConnected;

        /**
         * A field-by-field copy: the enum values are shared, and the starting traffic is the same
         * reference, not a copy.
         */
        AccessPoint copy() {
            AccessPoint c = new AccessPoint();
            c.mSsid = mSsid;
            c.mBssid = mBssid;
            c.mHasInternet = mHasInternet;
            c.mApType = mApType;
            c.mApAffinity = mApAffinity;
            c.mCaptiveBypassOwner = mCaptiveBypassOwner;
            c.mProfileCreator = mProfileCreator;
            c.mWifiConnEstablisher = mWifiConnEstablisher;
            c.mWasScreenOnWhenConnected = mWasScreenOnWhenConnected;
            c.mTrafficWhenConnected = mTrafficWhenConnected;
            return c;
        }

        @Override public String getSsid() { return mSsid; }
        @Override public String getBssid() { return mBssid; }
        @Override public boolean hasInternet() { return mHasInternet; }
        @Override public TApType getApType() { return mApType; }
        @Override public TAffinity getApAffinity() { return mApAffinity; }
        @Override public TCaptiveBypassOwner getCaptiveBypassOwner() { return mCaptiveBypassOwner; }
        @Override public TProfileCreator getProfileCreator() { return mProfileCreator; }
        @Override public TWifiConnEstablisher getWifiConnEstablisher() { return mWifiConnEstablisher; }
        @Override public boolean getWasScreenOnWhenConnected() { return mWasScreenOnWhenConnected; }
        @Override public ITrafficMeasurement getTrafficWhenConnected() { return mTrafficWhenConnected; }

        @Override
        public String toString() {
            // Leaves out the starting traffic.
            return "{ssid=" + mSsid + ",bssid=" + mBssid + ",inet=" + mHasInternet + ",type=" + mApType
                    + ",aff=" + mApAffinity + ",bypass=" + mCaptiveBypassOwner + ",creator=" + mProfileCreator
                    + ",by=" + mWifiConnEstablisher + ",screenOn=" + mWasScreenOnWhenConnected + "}";
        }
    }

    /**
     * A connection began: the access point is replaced, with the traffic counted so far as its
     * starting point.
     */
    void setWifiConnected(String ssid, String bssid, boolean hasInternet, TWifiConnEstablisher connEstablisher,
                          TProfileCreator profileCreator, TApType apType, TAffinity affinity,
                          TCaptiveBypassOwner bypassOwner, boolean isScreenOn) {
        // A fresh object, so anyone holding the previous access point keeps its old values
        // unchanged.
        AccessPoint ap = new AccessPoint();
        ap.mSsid = ssid;
        ap.mBssid = bssid;
        ap.mHasInternet = hasInternet;
        ap.mWifiConnEstablisher = connEstablisher;
        ap.mProfileCreator = profileCreator;
        ap.mApType = apType;
        ap.mApAffinity = affinity;
        ap.mCaptiveBypassOwner = bypassOwner;
        // The screen flag comes from the argument, not from mIsScreenOn, so it may differ from the
        // state's own screen field.
        ap.mWasScreenOnWhenConnected = isScreenOn;
        ap.mTrafficWhenConnected = mTrafficMeasurement;
        mAccessPoint = ap;
    }

    /**
     * The internet test finished; a connection not yet known is started from what the test saw.
     */
    void setInternetState(String ssid, String bssid, boolean hasInternet, TApType apType, TCaptiveBypassOwner bypassOwner) {
        // Runs only when no access point exists. The new one starts with the current screen flag
        // and traffic, while affinity, profile creator and connection establisher stay null until
        // they are set.
        if (mAccessPoint == null) {
            mAccessPoint = new AccessPoint();
            mAccessPoint.mWasScreenOnWhenConnected = mIsScreenOn;
            mAccessPoint.mTrafficWhenConnected = mTrafficMeasurement;
        }
        // These five fields are written in place, so an access point object already returned by
        // getAccessPoint shows the new values; affinity and the other connect fields are kept.
        mAccessPoint.mSsid = ssid;
        mAccessPoint.mBssid = bssid;
        mAccessPoint.mHasInternet = hasInternet;
        mAccessPoint.mApType = apType;
        mAccessPoint.mCaptiveBypassOwner = bypassOwner;
    }

    void setApAffinity(TAffinity affinity) {
        // Without a connected access point the affinity is dropped, not stored for a later
        // connection.
        if (mAccessPoint != null) {
            mAccessPoint.mApAffinity = affinity;
        }
    }

    void setWifiDisconnected() {
        // Only the access point is cleared; traffic, location and screen state stay, and a later
        // setInternetState starts a new access point.
        mAccessPoint = null;
    }

    void setUserIdentify(WfUserIdentify userIdentify) {
        mUserIdentify = userIdentify;
    }

    void setEngineData(WfEngineData engineData) {
        mEngineData = engineData;
    }

    void setLocation(ILocation location) {
        mLocation = location;
    }

    void setTrafficMeasurement(TrafficMeasurement trafficMeasurement) {
        mTrafficMeasurement = trafficMeasurement;
    }

    void setAuditSessionId(long auditSessionId) {
        mAuditSessionId = auditSessionId;
    }

    void setIsScreenOn(boolean isScreenOn) {
        mIsScreenOn = isScreenOn;
    }

    @Override
    public IAccessPoint getAccessPoint() {
        // The live object, not a copy; use clone for a value that must not change.
        return mAccessPoint;
    }

    @Override
    public WfUserIdentify getUserIdentify() {
        return mUserIdentify;
    }

    @Override
    public WfEngineData getEngineData() {
        return mEngineData;
    }

    @Override
    public ILocation getLocation() {
        return mLocation;
    }

    @Override
    public TrafficMeasurement getTrafficMeasurement() {
        return mTrafficMeasurement;
    }

    @Override
    public long getAuditSessionId() {
        return mAuditSessionId;
    }

    @Override
    public boolean isScreenOn() {
        return mIsScreenOn;
    }

    /**
     * A copy the observer may keep: the access point and user identity are copied, the engine data
     * is immutable and the traffic and location are not changed once set.
     */
    @Override
    public WfOffloadState clone() {
        WfOffloadState c = new WfOffloadState();
        // copy() gives a new AccessPoint, so later setInternetState or setApAffinity calls on this
        // state do not reach the clone.
        c.mAccessPoint = mAccessPoint != null ? mAccessPoint.copy() : null;
        c.mUserIdentify = mUserIdentify != null ? mUserIdentify.clone() : null;
        c.mEngineData = mEngineData;
        c.mLocation = mLocation;
        c.mTrafficMeasurement = mTrafficMeasurement;
        c.mAuditSessionId = mAuditSessionId;
        c.mIsScreenOn = mIsScreenOn;
        return c;
    }

    @Override
    public String toString() {
        // Leaves out the location.
        return "WfOffloadState{ap=" + mAccessPoint + ", user=" + mUserIdentify + ", engine=" + mEngineData
                + ", traffic=" + mTrafficMeasurement + ", audit=" + mAuditSessionId + ", screenOn=" + mIsScreenOn + "}";
    }
}

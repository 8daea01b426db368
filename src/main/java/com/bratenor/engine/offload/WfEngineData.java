/*
 * Holds four final values set once in the constructor and exposes them through getters and a
 * one-line toString for logs.
 */
package com.bratenor.engine.offload;

/**
 * The engine version and the domain and group the server put the client in, for the offload
 * reports. Immutable; a change makes a new instance.
 */
public class WfEngineData {

    private final long mVersion;
    /**
     * The string id sits beside the numeric domain; a null id is kept as it is and prints as null
     * in toString.
     */
    private final String mDomainId;
    private final int mDomain;
    private final int mGroup;

    public WfEngineData(long version, String domainId, int domain, int group) {
        mVersion = version;
        mDomainId = domainId;
        mDomain = domain;
        mGroup = group;
    }

    public long getVersion() {
        return mVersion;
    }

    public String getDomainId() {
        return mDomainId;
    }

    public int getDomain() {
        return mDomain;
    }

    public int getGroup() {
        return mGroup;
    }

    @Override
    public String toString() {
        return "WfEngineData{version=" + mVersion + ", domainId=" + mDomainId + ", domain=" + mDomain + ", group=" + mGroup + "}";
    }
}

/*
 * Holds one immutable offload event and turns it into JSON for storage. Only the type and local
 * time are always meaningful: the short constructor zeroes the numeric identifiers and leaves the
 * strings null, and getJsonObj then writes the zeros but omits the nulls. toString decodes the
 * type through TEvent for logging.
 */
package com.bratenor.offload.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offload event: its type and time, with the user identifiers and the EDR at that time when
 * known (null otherwise). getJsonObj gives what the events file stores.
 */
public class Event {
    /**
     * A TEvent code; an unknown code is still stored and serialized, and only prints as null in
     * toString.
     */
    private final byte mEventType;
    private final long mLocalTime;
    private final double mEdrVersion;
    private final long mWefiVersion;
    private final String mMdn;
    private final String mMdnDigits;
    private final long mCnc;
    private final String mImei;
    private final String mSimSN;
    private final String mSimSNNoPadding;
    private final String mEdr;
    private final String mResponse;
    private final String mAdditionalInfo;

    public Event(byte eventType, long localTime) {
        this(eventType, localTime, 0, 0, null, null, 0, null, null, null, null, null, null);
    }

    public Event(byte eventType, long localTime, double edrVersion, long wefiVersion, String mdn,
                 String mdnDigits, long cnc, String imei, String simSN, String simSNNoPadding,
                 String edr, String response, String additionalInfo) {
        mEventType = eventType;
        mLocalTime = localTime;
        mEdrVersion = edrVersion;
        mWefiVersion = wefiVersion;
        mMdn = mdn;
        mMdnDigits = mdnDigits;
        mCnc = cnc;
        mImei = imei;
        mSimSN = simSN;
        mSimSNNoPadding = simSNNoPadding;
        mEdr = edr;
        mResponse = response;
        mAdditionalInfo = additionalInfo;
    }

    public byte getEventType() {
        return mEventType;
    }

    public long getLocalTime() {
        return mLocalTime;
    }

    /** Null values are left out. */
    public JSONObject getJsonObj() throws JSONException {
        JSONObject obj = new JSONObject();
        // The byte argument widens to int, so eventType is stored as a plain number.
        obj.put("eventType", mEventType);
        obj.put("localTime", mLocalTime);
        // The numeric fields use put, so they always appear; an event from the short constructor
        // stores edrVersion 0.0, wefiVersion 0 and cnc 0.
        obj.put("edrVersion", mEdrVersion);
        obj.put("wefiVersion", mWefiVersion);
        obj.putOpt("mdn", mMdn);
        obj.putOpt("mdnDigits", mMdnDigits);
        obj.put("cnc", mCnc);
        obj.putOpt("imei", mImei);
        obj.putOpt("simSN", mSimSN);
        obj.putOpt("simSNNoPadding", mSimSNNoPadding);
        obj.putOpt("edr", mEdr);
        obj.putOpt("response", mResponse);
        obj.putOpt("additionalInfo", mAdditionalInfo);
        return obj;
    }

    @Override
    public String toString() {
        // An unknown code prints as "null" because TEvent.readInt returns null for it.
        return "[Event] " + TEvent.readInt(mEventType) + " time=" + mLocalTime + " info=" + mAdditionalInfo;
    }
}

/*
 * Holds one record of an offload session: identity strings, session and sequence identifiers,
 * times, byte counters, quota, location and several enum-backed codes stored as single bytes.
 * getClone copies every instance field into a new object. getJsonObj turns most fields into a JSON
 * object, and toString renders them for logging with the byte codes shown as enum values. ToFile
 * and FromFile write and read all fields in one fixed binary order. Adding a field means updating
 * the clone and both binary methods in matching positions, plus the JSON and string forms where
 * the field belongs.
 */
package com.bratenor.offload.edr;

import com.bratenor.behave.StorageItemItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.offload.enums.TEdrType;
import com.bratenor.offload.enums.TEndReason;
import com.bratenor.offload.enums.TGrantStatus;
import com.bratenor.offload.enums.TOffloadPlan;
import com.bratenor.offload.enums.TScreenState;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.IOException;

import org.json.JSONObject;

public class Edr implements StorageItemItf {
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OFFLOAD_MGR);

    /**
     * Appears in the clone, toString and the binary form, but getJsonObj does not write it.
     */
    private int mStatus = 0;
    /**
     * Enum-backed codes here and below are kept as the enum's byte, so each is written with one
     * WriteInt8; a new record starts as IN_PROGRESS.
     */
    private byte mType = TEdrType.IN_PROGRESS.getByte();
    private long mLocalTime;
    private long mUtcTime;
    private long mSessionId;
    private int mSeqNumber;
    /**
     * mMdn and mMdnDigits are the only fields that getJsonObj skips when null.
     */
    private String mMdn;
    private String mMdnDigits;
    private long mCnc = 0;
    /**
     * These strings stay null until set; FromFile replaces them with whatever ReadUTF8 returns.
     */
    private String mImei = null;
    private String mSimSN = null;
    private String mSimSNNoPadding = null;
    private String mSsid = null;
    private String mBssid = null;
    private long mStartRx;
    private long mStartTx;
    private long mRx;
    private long mTx;
    /**
     * Quota size, postpone time and grant status go into the clone, the log text and the file, but
     * getJsonObj leaves them out.
     */
    private long mQuotaSize;
    private int mPostponeTime;
    private byte mGrantStatus;
    private byte mOffloadPlan = TOffloadPlan.OPEN_PUBLIC.getByte();
    private byte mProfileBy = TProfileCreator.WEFI.getByte();
    private byte mConnectedBy = TWifiConnEstablisher.WEFI.getByte();
    private byte mCaptiveByPass = TCaptiveBypassOwner.NA.getByte();
    private byte mScreenState = TScreenState.SCREEN_OFF.getByte();
    private double mLat = 0;
    private double mLng = 0;
    /**
     * Stays -1 until an accuracy is set; latitude and longitude default to 0.
     */
    private int mAccuracy = -1;
    private long mAuditSessId;
    /**
     * Defaults to WIFI_CONNECTION_END, and getJsonObj includes it only for records whose type is
     * END.
     */
    private byte mEndReason = TEndReason.WIFI_CONNECTION_END.getByte();
    /**
     * Written first in the JSON object under the key version, and stored as a double in the file.
     */
    private double mEdrVersion;
    private long mWefiVersion;
    private int mDomain;
    private int mGroup;

    /**
     * Copies each instance field one by one into a fresh object. String fields share the same
     * references as the source. A field left out here would silently keep its initializer value in
     * the copy.
     */
    public Edr getClone() {
        Edr edr = new Edr();
        edr.mStatus = this.mStatus;
        edr.mType = this.mType;
        edr.mLocalTime = this.mLocalTime;
        edr.mUtcTime = this.mUtcTime;
        edr.mSessionId = this.mSessionId;
        edr.mSeqNumber = this.mSeqNumber;
        edr.mSimSN = this.mSimSN;
        edr.mSimSNNoPadding = this.mSimSNNoPadding;
        edr.mMdn = this.mMdn;
        edr.mMdnDigits = this.mMdnDigits;
        edr.mCnc = this.mCnc;
        edr.mImei = this.mImei;
        edr.mSsid = this.mSsid;
        edr.mBssid = this.mBssid;
        edr.mStartRx = this.mStartRx;
        edr.mStartTx = this.mStartTx;
        edr.mRx = this.mRx;
        edr.mTx = this.mTx;
        edr.mQuotaSize = this.mQuotaSize;
        edr.mPostponeTime = this.mPostponeTime;
        edr.mGrantStatus = this.mGrantStatus;
        edr.mOffloadPlan = this.mOffloadPlan;
        edr.mProfileBy = this.mProfileBy;
        edr.mConnectedBy = this.mConnectedBy;
        edr.mCaptiveByPass = this.mCaptiveByPass;
        edr.mScreenState = this.mScreenState;
        edr.mLat = this.mLat;
        edr.mLng = this.mLng;
        edr.mAccuracy = this.mAccuracy;
        edr.mAuditSessId = this.mAuditSessId;
        edr.mEndReason = this.mEndReason;
        edr.mEdrVersion = this.mEdrVersion;
        edr.mWefiVersion = this.mWefiVersion;
        edr.mDomain = this.mDomain;
        edr.mGroup = this.mGroup;
        return edr;
    }

    //region Getter / Setter

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        mType = type;
    }

    public long getLocalTime() {
        return mLocalTime;
    }

    public void setLocalTime(long localTime) {
        mLocalTime = localTime;
    }

    public long getUtcTime() {
        return mUtcTime;
    }

    public void setUtcTime(long utcTime) {
        mUtcTime = utcTime;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long sessionId) {
        mSessionId = sessionId;
    }

    public int getSeqNumber() {
        return mSeqNumber;
    }

    public void setSeqNumber(int seqNumber) {
        mSeqNumber = seqNumber;
    }

    public String getSimSN() {
        return mSimSN;
    }

    public void setSimSN(String simSN) {
        mSimSN = simSN;
    }

    public String getSimSNNoPadding() {
        return mSimSNNoPadding;
    }

    public void setSimSNNoPadding(String simSNNoPadding) {
        mSimSNNoPadding = simSNNoPadding;
    }

    public String getMdn() {
        return mMdn;
    }

    public void setMdn(String mdnHashed) {
        mMdn = mdnHashed;
    }

    public String getMdnDigits() {
        return mMdnDigits;
    }

    public void setMdnDigits(String mdnDigits) {
        mMdnDigits = mdnDigits;
    }

    public long getCnc() {
        return mCnc;
    }

    public void setCnc(long cnc) {
        mCnc = cnc;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getBssid() {
        return mBssid;
    }

    public void setBssid(String bssid) {
        mBssid = bssid;
    }

    public long getStartRx() {
        return mStartRx;
    }

    public void setStartRx(long startRx) {
        mStartRx = startRx;
    }

    public long getStartTx() {
        return mStartTx;
    }

    public void setStartTx(long startTx) {
        mStartTx = startTx;
    }

    public long getRx() {
        return mRx;
    }

    public void setRx(long rx) {
        mRx = rx;
    }

    public long getTx() {
        return mTx;
    }

    public void setTx(long tx) {
        mTx = tx;
    }

    public long getQuotaSize() {
        return mQuotaSize;
    }

    public void setQuotaSize(long quotaSize) {
        mQuotaSize = quotaSize;
    }

    public int getPostponeTime() {
        return mPostponeTime;
    }

    public void setPostponeTime(int postponeTime) {
        mPostponeTime = postponeTime;
    }

    public byte getGrantStatus() {
        return mGrantStatus;
    }

    public void setGrantStatus(byte grantStatus) {
        mGrantStatus = grantStatus;
    }

    public byte getOffloadPlan() {
        return mOffloadPlan;
    }

    public void setOffloadPlan(byte offloadPlan) {
        mOffloadPlan = offloadPlan;
    }

    public byte getProfileBy() {
        return mProfileBy;
    }

    public void setProfileBy(byte profileBy) {
        mProfileBy = profileBy;
    }

    public byte getConnectedBy() {
        return mConnectedBy;
    }

    public void setConnectedBy(byte connectedBy) {
        mConnectedBy = connectedBy;
    }

    public byte getCaptiveByPass() {
        return mCaptiveByPass;
    }

    public void setCaptiveByPass(byte captiveByPass) {
        mCaptiveByPass = captiveByPass;
    }

    public byte getScreenState() {
        return mScreenState;
    }

    public void setScreenState(byte screenState) {
        mScreenState = screenState;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public int getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(int accuracy) {
        mAccuracy = accuracy;
    }

    public long getAuditSessId() {
        return mAuditSessId;
    }

    public void setAuditSessId(long auditSessId) {
        mAuditSessId = auditSessId;
    }

    public byte getEndReason() {
        return mEndReason;
    }

    public void setEndReason(byte endReason) {
        mEndReason = endReason;
    }

    public double getEdrVersion() {
        return mEdrVersion;
    }

    public void setEdrVersion(double edrVersion) {
        mEdrVersion = edrVersion;
    }

    public long getWefiVersion() {
        return mWefiVersion;
    }

    public void setWefiVersion(long wefiVersion) {
        mWefiVersion = wefiVersion;
    }

    public int getDomain() {
        return mDomain;
    }

    public void setDomain(int domain) {
        mDomain = domain;
    }

    public int getGroup() {
        return mGroup;
    }

    public void setGroup(int group) {
        mGroup = group;
    }

    //endregion

    public JSONObject getJsonObj() throws Exception {
        // Masking with 0xFF turns the signed byte into 0..255 before lookup, so a stored byte of
        // -1 is looked up as 255. The result only decides whether endReason is added.
        TEdrType edrType = TEdrType.readInt(mType & 0xFF);
        JSONObject obj = new JSONObject();
        obj.put("version", mEdrVersion);
        obj.put("wefiVer", mWefiVersion);
        obj.put("domain", mDomain);
        obj.put("group", mGroup);
        // Byte codes are put as plain numbers, not enum names, so the JSON carries the same values
        // as the file.
        obj.put("type", mType);
        obj.put("localTime", mLocalTime);
        obj.put("utcTime", mUtcTime);
        obj.put("sessionId", mSessionId);
        obj.put("seqNumber", mSeqNumber);
        // Both MDN values are added only when present, so a record without them produces JSON with
        // no mdn or mdnDigits key.
        if (mMdn != null) {
            obj.put("mdn", mMdn);
        }
        if (mMdnDigits != null) {
            obj.put("mdnDigits", mMdnDigits);
        }
        obj.put("cnc", mCnc);
        obj.put("imei", mImei);
        obj.put("simSN", mSimSN);
        obj.put("simSNNoPadding", mSimSNNoPadding);
        obj.put("ssid", mSsid);
        obj.put("bssid", mBssid);
        // Start and current counters are sent as stored; no difference between them is computed
        // here.
        obj.put("startRx", mStartRx);
        obj.put("startTx", mStartTx);
        obj.put("rx", mRx);
        obj.put("tx", mTx);
        obj.put("offloadPlan", mOffloadPlan);
        obj.put("profileBy", mProfileBy);
        obj.put("connectedBy", mConnectedBy);
        obj.put("captiveBypass", mCaptiveByPass);
        obj.put("screenState", mScreenState);
        obj.put("lat", mLat);
        obj.put("lng", mLng);
        obj.put("accuracy", mAccuracy);
        obj.put("auditSessId", mAuditSessId);

        // Only END records carry endReason. Other types omit the key even though the field always
        // holds a value.
        if (edrType == TEdrType.END) {
            obj.put("endReason", mEndReason);
        }
        return obj;
    }

    @Override
    public String toString() {
        // Decodes each byte code through its enum's readInt for readable log output. Here mType is
        // passed without the 0xFF mask that getJsonObj applies.
        return "[EDR] " + TEdrType.readInt(mType) + " {" +
                "mStatus=" + mStatus +
                ", mType=" + TEdrType.readInt(mType) +
                ", mLocalTime=" + mLocalTime +
                ", mUtcTime=" + mUtcTime +
                ", mSessionId=" + mSessionId +
                ", mSeqNumber=" + mSeqNumber +
                ", mMdn='" + mMdn + '\'' +
                ", mMdnDigits='" + mMdnDigits + '\'' +
                ", mCnc=" + mCnc +
                ", mImei='" + mImei + '\'' +
                ", mSimSN='" + mSimSN + '\'' +
                ", mSimSNNoPadding='" + mSimSNNoPadding + '\'' +
                ", mSsid='" + mSsid + '\'' +
                ", mBssid='" + mBssid + '\'' +
                ", mStartRx=" + mStartRx +
                ", mStartTx=" + mStartTx +
                ", mRx=" + mRx +
                ", mTx=" + mTx +
                ", mQuotaSize=" + mQuotaSize +
                ", mPostponeTime=" + mPostponeTime +
                ", mGrantStatus=" + TGrantStatus.readInt(mGrantStatus) +
                ", mOffloadPlan=" + TOffloadPlan.readInt(mOffloadPlan) +
                ", mProfileBy=" + TProfileCreator.readInt(mProfileBy) +
                ", mConnectedBy=" + TWifiConnEstablisher.readInt(mConnectedBy) +
                ", mCaptiveByPass=" + TCaptiveBypassOwner.readInt(mCaptiveByPass) +
                ", mScreenState=" + TScreenState.readInt(mScreenState) +
                ", mLat=" + mLat +
                ", mLng=" + mLng +
                ", mAccuracy=" + mAccuracy +
                ", mAuditSessId=" + mAuditSessId +
                ", mEndReason=" + TEndReason.readInt(mEndReason) +
                ", mEdrVersion=" + mEdrVersion +
                ", mWefiVersion=" + mWefiVersion +
                ", mDomain=" + mDomain +
                ", mGroup=" + mGroup +
                '}';
    }

    @Override
    public int GetStorageItemType() {
        return 0;
    }

    @Override
    public void ToFile(WfBinFileWriter out) throws IOException {
        // The write order defines the stored layout and differs from declaration order: cnc comes
        // before the identity strings, and the SIM numbers come before the MDN. FromFile must read
        // the same types in the same order, or every later value is misaligned.
        out.WriteInt32(mStatus);
        out.WriteInt8(mType);
        out.WriteInt64(mLocalTime);
        out.WriteInt64(mUtcTime);
        out.WriteInt64(mSessionId);
        out.WriteInt32(mSeqNumber);
        out.WriteInt64(mCnc);
        // The seven strings are written with WriteUTF8, so their stored length varies, while each
        // numeric field has a fixed type.
        out.WriteUTF8(mImei);
        out.WriteUTF8(mSimSN);
        out.WriteUTF8(mSimSNNoPadding);
        out.WriteUTF8(mMdn);
        out.WriteUTF8(mMdnDigits);
        out.WriteUTF8(mSsid);
        out.WriteUTF8(mBssid);
        out.WriteInt64(mStartRx);
        out.WriteInt64(mStartTx);
        out.WriteInt64(mRx);
        out.WriteInt64(mTx);
        out.WriteInt64(mQuotaSize);
        out.WriteInt32(mPostponeTime);
        // The six enum codes from grant status to screen state are written as consecutive single
        // bytes.
        out.WriteInt8(mGrantStatus);
        out.WriteInt8(mOffloadPlan);
        out.WriteInt8(mProfileBy);
        out.WriteInt8(mConnectedBy);
        out.WriteInt8(mCaptiveByPass);
        out.WriteInt8(mScreenState);
        out.WriteDouble(mLat);
        out.WriteDouble(mLng);
        out.WriteInt32(mAccuracy);
        out.WriteInt64(mAuditSessId);
        // End reason is written for every record type, even though the JSON carries it only for
        // END.
        out.WriteInt8(mEndReason);
        out.WriteDouble(mEdrVersion);
        out.WriteInt64(mWefiVersion);
        out.WriteInt32(mDomain);
        out.WriteInt32(mGroup);
    }

    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException {
        // Mirrors ToFile read for read, so data written with a different field order or count will
        // not load correctly.
        mStatus = in.ReadInt32();
        mType = in.ReadInt8();
        mLocalTime = in.ReadInt64();
        mUtcTime = in.ReadInt64();
        mSessionId = in.ReadInt64();
        mSeqNumber = in.ReadInt32();
        mCnc = in.ReadInt64();
        // String fields take whatever ReadUTF8 returns, replacing the null defaults.
        mImei = in.ReadUTF8();
        mSimSN = in.ReadUTF8();
        mSimSNNoPadding = in.ReadUTF8();
        mMdn = in.ReadUTF8();
        mMdnDigits = in.ReadUTF8();
        mSsid = in.ReadUTF8();
        mBssid = in.ReadUTF8();
        mStartRx = in.ReadInt64();
        mStartTx = in.ReadInt64();
        mRx = in.ReadInt64();
        mTx = in.ReadInt64();
        mQuotaSize = in.ReadInt64();
        mPostponeTime = in.ReadInt32();
        mGrantStatus = in.ReadInt8();
        mOffloadPlan = in.ReadInt8();
        mProfileBy = in.ReadInt8();
        mConnectedBy = in.ReadInt8();
        mCaptiveByPass = in.ReadInt8();
        mScreenState = in.ReadInt8();
        mLat = in.ReadDouble();
        mLng = in.ReadDouble();
        mAccuracy = in.ReadInt32();
        mAuditSessId = in.ReadInt64();
        mEndReason = in.ReadInt8();
        mEdrVersion = in.ReadDouble();
        mWefiVersion = in.ReadInt64();
        mDomain = in.ReadInt32();
        // Reading stops after the group value, matching the last write in ToFile, so no further
        // bytes of the stream are consumed.
        mGroup = in.ReadInt32();
    }
}

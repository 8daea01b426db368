/*
 * Holds the results of one speed test: per-chunk receive and transmit samples, staged latency
 * readings, quality scores, and radio, location, device and carrier details, packaged as a
 * Parcelable so it can travel in a Parcel. Callers fill it through setters while the test runs.
 * setLastRx and setLastTx append a chunk to its list and remember that chunk's byte count,
 * setLatency appends to an ordered latency list, setSpeedScores copies scores from a
 * MeasurementReply, and addScanlistItem wraps access-point entries. A Parcel stores no field
 * names, so writeToParcel and the Parcel constructor must write and read every field in the same
 * order and with the same types; the nested DataListPojo and ScanListPojo follow the same rule for
 * their own fields.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.types.netscore.MeasurementReply;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestData implements Parcelable {

    public final static int DataTechWifi = -1;

    /**
     * Position in this list carries the meaning, so entries must be appended in stage order. It is
     * created eagerly so that setLatency and the Parcel constructor's readList can append to it
     * without a null check.
     */
    private List<Long> LatencyList = new ArrayList<>();

    /**
     * Starts at 4 on a newly built object. It is written to the Parcel and overwritten when read
     * back, so an unparceled copy keeps the sender's value rather than resetting to 4.
     */
    private int SpeedTestVer = 4;

    /**
     * Byte count of the most recently recorded receive chunk; only setLastRx changes it.
     */
    private long LastRx;
    /**
     * Byte count of the most recently recorded transmit chunk; only setLastTx changes it.
     */
    private long LastTx;
    private int Quality;
    private String videoScore;
    private String voipScore;
    private String GamingScore;
    private String networkScore;
    /**
     * Receive and transmit chunk samples; on a new object these stay null until the first chunk is
     * added or a list is set.
     */
    private List<DataListPojo> RxList;
    private List<DataListPojo> TxList;

    private String BSSID;
    private String SSID;
    private int RsrqCalc;
    private int Ber;
    private int Frequency;
    private String Pkg;
    private String AppVer;
    private String SdkVer;
    private long CNC;
    private float UploadSpeedKbps;
    private float DownloadSpeedKbps;
    private long TotalRxBytes;
    private long TotalTxBytes;
    private long TotalRxTestMillisec;
    private long TotalTxTestMillisec;
    private long EventTimeUtc0;
    private long LocTimeMillis;
    private String OSStr;
    private int OSMajor;
    private int OSMinor;
    private String DeviceManufacturer;
    private String DeviceModel;
    private int Android_OS_SDK_INT;
    /**
     * Location values are boxed Doubles so that "not known" can be held as null; they are parceled
     * with writeValue, which keeps that null.
     */
    private Double Lat;
    private Double Lng;
    private Double HorzAcc;
    private Double VertAcc;
    private Double Altitude;
    private Double SpeedMetersSec;
    private int MotionType;
    private int MotionConfidence;
    private String ActiveHomeCarrierCalc;
    private String ActiveHomeCarrierCalcDtl;
    private String ActiveSimCarrierCalc;
    private String ActiveSimCarrierCDtl;
    private String ActiveSimDisplayNameDtl;
    private String ActiveSimDisplayNameCalc;
    private String ActiveHomeCarrierDtl;
    private String ActiveSimCarrierDtl;
    private String DataTechCalc;

    private String DataTechDtl;
    private int PlmnCalc;
    private String PlmnDtl;
    private int CidCalc;

    private String CidDtl;
    private int LacTacCalc;
    private String LacTacDtl;
    private String MeasuredNetwork;
    private int RssnrCalc;
    private String RsrqDtl;
    private String RssnrDtl;
    /**
     * Access-point entries added through addScanlistItem; null until the first entry.
     */
    private List<ScanListPojo> ScanList;
    /**
     * The two flags are set by setIsCanceled and setIsDone and parceled as a single byte each.
     */
    private boolean canceled;
    private float optimalSpeed;
    private boolean testDone;
    private String Encryption;
    private int pingLatency;
    private double RxSpeedMbs;
    private double TxSpeedMbs;

    private int JitterMs;

    public String getEncryption() {
        return Encryption;
    }

    public String getRsrqDtl() {
        return RsrqDtl;
    }

    public void setRsrqDtl(String rsrqDtl) {
        RsrqDtl = rsrqDtl;
    }

    public void setActiveHomeCarrierCalcDtl(String activeHomeCarrierCalcDtl) {
        ActiveHomeCarrierCalcDtl = activeHomeCarrierCalcDtl;
    }

    public void setActiveSimCarrierCDtl(String activeSimCarrierCDtl) {
        ActiveSimCarrierCDtl = activeSimCarrierCDtl;
    }

    public void setActiveSimDisplayNameDtl(String activeSimDisplayNameDtl) {
        ActiveSimDisplayNameDtl = activeSimDisplayNameDtl;
    }

    public void setActiveSimDisplayNameCalc(String activeSimDisplayNameCalc) {
        ActiveSimDisplayNameCalc = activeSimDisplayNameCalc;
    }

    public void setActiveHomeCarrierDtl(String activeHomeCarrierDtl) {
        ActiveHomeCarrierDtl = activeHomeCarrierDtl;
    }

    public void setActiveSimCarrierDtl(String activeSimCarrierDtl) {
        ActiveSimCarrierDtl = activeSimCarrierDtl;
    }

    public void setEncryption(String encryption) {
        Encryption = encryption;
    }

    public boolean isTestDone() {
        return testDone;
    }

    public void setOptimalSpeed(float optimalSpeed) {
        this.optimalSpeed = optimalSpeed;
    }

    public int getRssnrCalc() {
        return RssnrCalc;
    }

    public void setRssnrCalc(int rssnrCalc) {
        RssnrCalc = rssnrCalc;
    }

    public void setTotalRxBytes(long totalRxBytes) {
        TotalRxBytes = totalRxBytes;
    }

    public long getTotalTxBytes() {
        return TotalTxBytes;
    }

    public void setTotalTxBytes(long totalTxBytes) {
        TotalTxBytes = totalTxBytes;
    }

    public long getTotalRxTestMillisec() {
        return TotalRxTestMillisec;
    }

    public void setTotalRxTestMillisec(long totalRxTestMillisec) {
        TotalRxTestMillisec = totalRxTestMillisec;
    }

    public long getTotalTxTestMillisec() {
        return TotalTxTestMillisec;
    }

    public void setTotalTxTestMillisec(long totalTxTestMillisec) {
        TotalTxTestMillisec = totalTxTestMillisec;
    }

    public String getGamingScore() {
        return GamingScore;
    }

    public String getNetworkScore() {
        return networkScore;
    }

    /**
     * Returns the stored long as decimal text, for example 1500 becomes "1500".
     */
    public String getLastRx() {
        return String.valueOf(LastRx);
    }

    /**
     * Appends the chunk to RxList, creating the list if needed, then records the chunk's
     * ChunkBytes as the latest receive size. The chunk must be non-null because its field is read
     * directly.
     */
    public void setLastRx(DataListPojo lastRx) {
        addItemtRxList(lastRx);
        LastRx = lastRx.ChunkBytes;
    }

    public long getLastTx() {
        return LastTx;
    }

    /**
     * Same pattern as setLastRx, but for TxList and LastTx.
     */
    public void setLastTx(DataListPojo lastTx) {
        addItemtTxList(lastTx);
        LastTx = lastTx.ChunkBytes;
    }


    public double getRxSpeedMbs() {
        return RxSpeedMbs;
    }

    public void setRxSpeedMbs(double rxSpeedMbs) {
        RxSpeedMbs = rxSpeedMbs;
    }

    public double getTxSpeedMbs() {
        return TxSpeedMbs;
    }

    public void setTxSpeedMbs(double txSpeedMbs) {
        TxSpeedMbs = txSpeedMbs;
    }

    /**
     * Creates TxList on first use so the first transmit chunk never meets a null list.
     */
    private void addItemtTxList(DataListPojo lastTx) {
        if (null == TxList) {
            TxList = new ArrayList<>();
        }
        TxList.add(lastTx);
    }

    /**
     * Each call appends one value, so the call order decides which getter returns it. A repeated
     * or skipped call shifts every later stage.
     */
    public void setLatency(long latency) {
        // index 0 is for latency
        // index 1 is for tx
        // index 2 is for rx
        // index 3 is for end test
        LatencyList.add(latency);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this object and what
     * it later writes to a Parcel.
     */
    public List<Long> getLatencyList() {
        return LatencyList;
    }

    /**
     * Example: after setLatency(20), setLatency(35) and setLatency(40), this returns 20,
     * getTxLatency returns 35, getRxLatency returns 40 and getEndLatency returns 0.
     */
    public long getLatency() {
        return getLatency(0);
    }

    public long getTxLatency() {
        return getLatency(1);
    }

    public long getRxLatency() {
        return getLatency(2);
    }

    public long getEndLatency() {
        return getLatency(3);
    }

    /**
     * Returns 0 both when the stage was never recorded (the index is past the end of the list) and
     * when a null was stored, so callers cannot tell an absent reading from a stored 0.
     */
    private long getLatency(int index) {
        if (index >= LatencyList.size())
            return 0;
        Long d = LatencyList.get(index);
        if (d == null)
            return 0;
        return d;
    }

    public int getQuality() {
        return Quality;
    }

    public void setQuality(int quality) {
        Quality = quality;
    }

    /**
     * Public counterpart of addItemtTxList, and also used by setLastRx. Calling it directly adds a
     * chunk without updating LastRx.
     */
    public void addItemtRxList(DataListPojo rxItem) {
        if (null == RxList) {
            RxList = new ArrayList<>();
        }
        RxList.add(rxItem);
    }

    /**
     * Both list getters return the live list, or null if no chunk was ever added or set.
     */
    public List<DataListPojo> getTxList() {
        return TxList;
    }

    public List<DataListPojo> getRxList() {
        return RxList;
    }

    /**
     * Replaces TxList with the caller's own list object; LastTx is left as it was.
     */
    public void setTxList(List<DataListPojo> txList) {
        TxList = txList;
    }


    public String getVideoScore() {
        return videoScore;
    }

    public void setVideoScore(String videoScore) {
        this.videoScore = videoScore;
    }

    public String getVoipScore() {
        return voipScore;
    }

    public void setVoipScore(String voipScore) {
        this.voipScore = voipScore;
    }

    public void setBssid(String bssid) {
        this.BSSID = bssid;
    }

    public void setSsid(String ssid) {
        this.SSID = ssid;
    }

    public void setRsrq(int rsrq) {
        RsrqCalc = rsrq;
    }

    public void setBer(int ber) {
        this.Ber = ber;
    }

    public void setFrequency(int frequency) {
        this.Frequency = frequency;
    }

    public void setPkg(String pkg) {
        this.Pkg = pkg;
    }

    public void setAppVer(String appVer) {
        this.AppVer = appVer;
    }

    public void setCNC(long CNC) {
        this.CNC = CNC;
    }

    public void setUploadSpeedKbps(float uploadSpeedKbps) {
        this.UploadSpeedKbps = uploadSpeedKbps;
    }

    public void setDownloadSpeedKbps(float downloadSpeedKbps) {
        this.DownloadSpeedKbps = downloadSpeedKbps;
    }

    /**
     * Returns the value given to setUploadSpeedKbps; no averaging is done in this class.
     */
    public float getAvgUploadSpeedKbps() {
        return UploadSpeedKbps;
    }

    /**
     * Returns the value given to setDownloadSpeedKbps; no averaging is done in this class.
     */
    public float getAvgDownloadSpeedKbps() {
        return DownloadSpeedKbps;
    }

    public void setSdkVer(String sdkVer) {
        this.SdkVer = sdkVer;
    }

    public long getEventTimeUtc0() {
        return EventTimeUtc0;
    }

    public void setEventTimeUtc0(long eventTimeUtc0) {
        this.EventTimeUtc0 = eventTimeUtc0;
    }

    public long getLocTimeMillis() {
        return LocTimeMillis;
    }

    public void setLocTimeMillis(long locTimeMillis) {
        this.LocTimeMillis = locTimeMillis;
    }

    public String getOSStr() {
        return OSStr;
    }

    public void setOSStr(String OSStr) {
        this.OSStr = OSStr;
    }

    public int getOSMajor() {
        return OSMajor;
    }

    public void setOSMajor(int OSMajor) {
        this.OSMajor = OSMajor;
    }

    public int getOSMinor() {
        return OSMinor;
    }

    public void setOSMinor(int OSMinor) {
        this.OSMinor = OSMinor;
    }

    public String getDeviceManufacturer() {
        return DeviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.DeviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.DeviceModel = deviceModel;
    }

    public int getAndroid_OS_SDK_INT() {
        return Android_OS_SDK_INT;
    }

    public void setAndroid_OS_SDK_INT(int android_OS_SDK_INT) {
        this.Android_OS_SDK_INT = android_OS_SDK_INT;
    }

    public Double getLat() {
        return Lat;
    }

    public void setLat(Double lat) {
        Lat = lat;
    }

    public Double getLng() {
        return Lng;
    }

    public void setLng(Double lng) {
        Lng = lng;
    }

    public Double getHorzAcc() {
        return HorzAcc;
    }

    /**
     * Takes a primitive and autoboxes it, so this setter cannot put HorzAcc back to null;
     * setVertAcc behaves the same way.
     */
    public void setHorzAcc(double horzAcc) {
        HorzAcc = horzAcc;
    }

    public Double getVertAcc() {
        return VertAcc;
    }

    public void setVertAcc(double vertAcc) {
        VertAcc = vertAcc;
    }

    public Double getAltitude() {
        return Altitude;
    }

    public void setAltitude(Double altitude) {
        Altitude = altitude;
    }

    public Double getSpeedMetersSec(float speed) {
        return SpeedMetersSec;
    }

    public void setSpeedMetersSec(Double speedMetersSec) {
        SpeedMetersSec = speedMetersSec;
    }

    public int getMotionType() {
        return MotionType;
    }

    public void setMotionType(int motionType) {
        MotionType = motionType;
    }

    public int getMotionConfidence() {
        return MotionConfidence;
    }

    public void setMotionConfidence(int motionConfidence) {
        MotionConfidence = motionConfidence;
    }

    public String getActiveHomeCarrierCalc() {
        return ActiveHomeCarrierCalc;
    }

    public void setActiveHomeCarrierCalc(String activeHomeCarrierCalc) {
        ActiveHomeCarrierCalc = activeHomeCarrierCalc;
    }

    public String getActiveSimCarrierCalc() {
        return ActiveSimCarrierCalc;
    }

    public void setActiveSimCarrierCalc(String activeSimCarrierCalc) {
        ActiveSimCarrierCalc = activeSimCarrierCalc;
    }

    public void setPlmnDtl(String plmnDtl) {
        this.PlmnDtl = plmnDtl;
    }

    public String getDataTechCalc() {
        return DataTechCalc;
    }

    public void setDataTechCalc(String dataTechCalc) {
        DataTechCalc = dataTechCalc;
    }

    public String getDataTechDtl() {
        return DataTechDtl;
    }

    public void setDataTechDtl(String dataTechDtl) {
        DataTechDtl = dataTechDtl;
    }

    public int getPlmnCalc() {
        return PlmnCalc;
    }

    public void setPlmnCalc(int plmnCalc) {
        PlmnCalc = plmnCalc;
    }

    public int getCidCalc() {
        return CidCalc;
    }

    public void setCidCalc(int cidcalc) {
        CidCalc = cidcalc;
    }

    public int getLacTacCalc() {
        return LacTacCalc;
    }

    public void setLacTacCalc(int lacTacCalc) {
        LacTacCalc = lacTacCalc;
    }

    public int getPingLatency() {
        return pingLatency;
    }


    public String getMeasuredNetwork() {
        return MeasuredNetwork;
    }

    public void setMeasuredNetwork(String measuredNetwork) {
        MeasuredNetwork = measuredNetwork;
    }

    /**
     * A null reply leaves every score field unchanged. Otherwise it overwrites the three score
     * descriptions, pingLatency and both Mbs speeds. The total score is rounded and then turned
     * into floating-point text, so a total of 82.6 is stored as "83.0".
     */
    public void setSpeedScores(MeasurementReply speedScore) {
        if (null != speedScore) {
            videoScore = speedScore.getVideoScoreDesc();
            voipScore = speedScore.getVoipScoreDesc();
            networkScore = Double.toString(Math.round(speedScore.getTotalScore()));
            GamingScore = speedScore.getGamingScoreDesc();
            pingLatency = speedScore.getLatency();
            RxSpeedMbs = speedScore.getRxSpeed();
            TxSpeedMbs = speedScore.getTxSpeed();
        }
    }

    /**
     * Wraps each access-point entry in a ScanListPojo, creating ScanList on first use. The list
     * stores the copied strings, not the entry object itself.
     */
    public void addScanlistItem(WeFiAPInfo weFiAPInfo) {
        if (null == ScanList) {
            ScanList = new ArrayList<>();
        }
        ScanList.add(new ScanListPojo(weFiAPInfo));
    }

    public void setIsCanceled(boolean isCanceled) {
        canceled = isCanceled;
    }

    public boolean getIsCanceled() {
        return canceled;
    }

    /**
     * Returns the value stored by setOptimalSpeed.
     */
    public float getDownloadOptimalSpeedKbps() {
        return optimalSpeed;
    }

    public void setIsDone(boolean isDone) {
        testDone = isDone;
    }

    public int getJitterMs() {
        return JitterMs;
    }

    public void setJitterMs(int jitterMs) {
        JitterMs = jitterMs;
    }

    /**
     * One sampled chunk of a transfer: sequence number, byte count, milliseconds, signal readings
     * and a data-technology string. The fields are package-private so that the outer class can
     * read ChunkBytes directly.
     */
    public static class DataListPojo implements Parcelable {
        int ChunkSN;
        long ChunkBytes;
        long ChunkMSec;

        int ChunkRssi;
        int ChunkRssnr;
        int ChunkRsrq;
        int ChunkBer;
        String ChunkDataTechCalc;

        public int getSN() {
            return ChunkSN;
        }

        public void setSN(int SN) {
            this.ChunkSN = SN;
        }

        public long getBytes() {
            return ChunkBytes;
        }

        public void setBytes(long Bytes) {
            this.ChunkBytes = Bytes;
        }

        public long getMsec() {
            return ChunkMSec;
        }

        public void setMsec(long Msec) {
            this.ChunkMSec = Msec;
        }

        public int getRssi() {
            return ChunkRssi;
        }

        public void setRssi(int Rssi) {
            this.ChunkRssi = Rssi;
        }

        public int getRssnr() {
            return ChunkRssnr;
        }

        public void setRssnr(int Rssnr) {
            this.ChunkRssnr = Rssnr;
        }

        public int getRsrq() {
            return ChunkRsrq;
        }

        public void setRsrq(int Rsrq) {
            this.ChunkRsrq = Rsrq;
        }

        public int getBer() {
            return ChunkBer;
        }

        public void setBer(int Ber) {
            this.ChunkBer = Ber;
        }

        public String getCellDataTechCalc() {
            return ChunkDataTechCalc;
        }

        public void setCellDataTechCalc(String CellType) {
            this.ChunkDataTechCalc = CellType;
        }

        /**
         * Exposes the same CREATOR that the outer Parcel constructor passes to
         * createTypedArrayList.
         */
        public static Creator<DataListPojo> getCREATOR() {
            return CREATOR;
        }

        /**
         * Fills every field in one step; the argument order matches the field order used for
         * parceling.
         */
        public DataListPojo(int SN, long Bytes, long Msec,
                            int Rssi, int Rssnr, int Rsrq, int Ber, String CellType) {
            this.ChunkSN = SN;
            this.ChunkBytes = Bytes;
            this.ChunkMSec = Msec;
            this.ChunkRssi = Rssi;
            this.ChunkRssnr = Rssnr;
            this.ChunkRsrq = Rsrq;
            this.ChunkBer = Ber;
            this.ChunkDataTechCalc = CellType;
        }

        /**
         * The write order here must match the read order in the Parcel constructor below: int,
         * long, long, four ints, then the string.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ChunkSN);
            dest.writeLong(ChunkBytes);
            dest.writeLong(ChunkMSec);
            dest.writeInt(ChunkRssi);
            dest.writeInt(ChunkRssnr);
            dest.writeInt(ChunkRsrq);
            dest.writeInt(ChunkBer);
            dest.writeString(ChunkDataTechCalc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Leaves all numbers at 0 and the data-technology string null until the setters are
         * called.
         */
        public DataListPojo() {
        }

        /**
         * Reads the fields back in exactly the order writeToParcel wrote them.
         */
        protected DataListPojo(Parcel in) {
            ChunkSN = in.readInt();
            ChunkBytes = in.readLong();
            ChunkMSec = in.readLong();
            ChunkRssi = in.readInt();
            ChunkRssnr = in.readInt();
            ChunkRsrq = in.readInt();
            ChunkBer = in.readInt();
            ChunkDataTechCalc = in.readString();
        }

        /**
         * Rebuilds chunks during unparceling; newArray returns an array filled with nulls.
         */
        public static final Creator<DataListPojo> CREATOR = new Creator<DataListPojo>() {
            @Override
            public DataListPojo createFromParcel(Parcel in) {
                return new DataListPojo(in);
            }

            @Override
            public DataListPojo[] newArray(int size) {
                return new DataListPojo[size];
            }
        };
    }

    /**
     * One scan entry. It is built only through addScanlistItem or from a Parcel, and it writes and
     * reads SSID, BSSID and Frequency in the same order.
     */
    private static class ScanListPojo implements Parcelable {
        String SSID;
        String BSSID;
        int Frequency;

        /**
         * Copies the network name and the BSSID text out of the access-point entry; a null entry
         * throws NullPointerException.
         */
        public ScanListPojo (WeFiAPInfo weFiAPInfo) {
            this.SSID = weFiAPInfo.getSSID();
            this.BSSID = weFiAPInfo.getBSSIDAsString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(SSID);
            dest.writeString(BSSID);
            dest.writeInt(Frequency);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Read order matches writeToParcel: two strings followed by an int.
         */
        protected ScanListPojo(Parcel in) {
            SSID = in.readString();
            BSSID = in.readString();
            Frequency = in.readInt();
        }

        public static final Creator<ScanListPojo> CREATOR = new Creator<ScanListPojo>() {
            @Override
            public ScanListPojo createFromParcel(Parcel in) {
                return new ScanListPojo(in);
            }

            @Override
            public ScanListPojo[] newArray(int size) {
                return new ScanListPojo[size];
            }
        };
    }

    /**
     * Every field keeps its Java default, except that LatencyList is empty and SpeedTestVer is 4.
     */
    public SpeedTestData() {
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order written here is a contract with the Parcel constructor. A field added,
     * removed or reordered in one place must change at the same position in the other, or every
     * later read will shift and return wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(LastRx);
        dest.writeLong(LastTx);
        dest.writeInt(Quality);
        dest.writeString(videoScore);
        dest.writeString(voipScore);
        dest.writeString(GamingScore);
        dest.writeString(networkScore);
        // writeTypedList writes each chunk through its own writeToParcel, and writes a marker for
        // a null list so that it comes back as null.
        dest.writeTypedList(RxList);
        dest.writeTypedList(TxList);
        dest.writeString(BSSID);
        dest.writeString(SSID);
        dest.writeInt(RsrqCalc);
        dest.writeInt(Ber);
        dest.writeInt(Frequency);
        dest.writeString(Pkg);
        dest.writeString(AppVer);
        dest.writeString(SdkVer);
        dest.writeLong(CNC);
        dest.writeFloat(UploadSpeedKbps);
        dest.writeFloat(DownloadSpeedKbps);
        dest.writeLong(TotalRxBytes);
        dest.writeLong(TotalTxBytes);
        dest.writeLong(TotalRxTestMillisec);
        dest.writeLong(TotalTxTestMillisec);
        dest.writeLong(EventTimeUtc0);
        dest.writeLong(LocTimeMillis);
        dest.writeString(OSStr);
        dest.writeInt(OSMajor);
        dest.writeInt(OSMinor);
        dest.writeString(DeviceManufacturer);
        dest.writeString(DeviceModel);
        dest.writeInt(Android_OS_SDK_INT);
        // writeValue records a type tag, or a null marker, before each boxed Double so that a
        // missing value survives the round trip.
        dest.writeValue(Lat);
        dest.writeValue(Lng);
        dest.writeValue(HorzAcc);
        dest.writeValue(VertAcc);
        dest.writeValue(Altitude);
        dest.writeValue(SpeedMetersSec);
        dest.writeInt(MotionType);
        dest.writeInt(MotionConfidence);
        dest.writeString(ActiveHomeCarrierCalc);
        dest.writeString(ActiveHomeCarrierCalcDtl);
        dest.writeString(ActiveSimCarrierCalc);
        dest.writeString(ActiveSimCarrierCDtl);
        dest.writeString(ActiveSimDisplayNameDtl);
        dest.writeString(ActiveSimDisplayNameCalc);
        dest.writeString(ActiveHomeCarrierDtl);
        dest.writeString(ActiveSimCarrierDtl);
        dest.writeString(DataTechCalc);
        dest.writeString(DataTechDtl);
        dest.writeInt(PlmnCalc);
        dest.writeString(PlmnDtl);
        dest.writeInt(CidCalc);
        dest.writeString(CidDtl);
        dest.writeInt(LacTacCalc);
        dest.writeString(LacTacDtl);
        dest.writeString(MeasuredNetwork);
        dest.writeInt(RssnrCalc);
        dest.writeString(RsrqDtl);
        dest.writeString(RssnrDtl);
        // ScanList uses the same typed-list encoding as the chunk lists, so a null ScanList also
        // comes back as null.
        dest.writeTypedList(ScanList);
        // A boolean is stored as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (canceled ? 1 : 0));
        dest.writeFloat(optimalSpeed);
        dest.writeByte((byte) (testDone ? 1 : 0));
        dest.writeString(Encryption);
        // SpeedTestVer sits between Encryption and pingLatency; the reader must take it at the
        // same position.
        dest.writeInt(SpeedTestVer);
        dest.writeInt(pingLatency);
        dest.writeDouble(RxSpeedMbs);
        dest.writeDouble(TxSpeedMbs);
        // Written last. writeList tags each Long with its type, and the reader appends these into
        // the existing LatencyList.
        dest.writeList(LatencyList);
    }

    /**
     * Mirrors writeToParcel step by step. Each read consumes the next value in the Parcel, so the
     * order here cannot differ from the write order.
     */
    protected SpeedTestData(Parcel in) {
        LastRx = in.readLong();
        LastTx = in.readLong();
        Quality = in.readInt();
        videoScore = in.readString();
        voipScore = in.readString();
        GamingScore = in.readString();
        networkScore = in.readString();
        // Each element is rebuilt through DataListPojo.CREATOR.
        RxList = in.createTypedArrayList(DataListPojo.CREATOR);
        TxList = in.createTypedArrayList(DataListPojo.CREATOR);
        BSSID = in.readString();
        SSID = in.readString();
        RsrqCalc = in.readInt();
        Ber = in.readInt();
        Frequency = in.readInt();
        Pkg = in.readString();
        AppVer = in.readString();
        SdkVer = in.readString();
        CNC = in.readLong();
        UploadSpeedKbps = in.readFloat();
        DownloadSpeedKbps = in.readFloat();
        TotalRxBytes = in.readLong();
        TotalTxBytes = in.readLong();
        TotalRxTestMillisec = in.readLong();
        TotalTxTestMillisec = in.readLong();
        EventTimeUtc0 = in.readLong();
        LocTimeMillis = in.readLong();
        OSStr = in.readString();
        OSMajor = in.readInt();
        OSMinor = in.readInt();
        DeviceManufacturer = in.readString();
        DeviceModel = in.readString();
        Android_OS_SDK_INT = in.readInt();
        // readValue returns the boxed Double, or null if null was written; the cast holds because
        // only Doubles or nulls were written into these slots.
        Lat = (Double) in.readValue(Double.class.getClassLoader());
        Lng = (Double) in.readValue(Double.class.getClassLoader());
        HorzAcc = (Double) in.readValue(Double.class.getClassLoader());
        VertAcc = (Double) in.readValue(Double.class.getClassLoader());
        Altitude = (Double) in.readValue(Double.class.getClassLoader());
        SpeedMetersSec = (Double) in.readValue(Double.class.getClassLoader());
        MotionType = in.readInt();
        MotionConfidence = in.readInt();
        ActiveHomeCarrierCalc = in.readString();
        ActiveHomeCarrierCalcDtl = in.readString();
        ActiveSimCarrierCalc = in.readString();
        ActiveSimCarrierCDtl = in.readString();
        ActiveSimDisplayNameDtl = in.readString();
        ActiveSimDisplayNameCalc = in.readString();
        ActiveHomeCarrierDtl = in.readString();
        ActiveSimCarrierDtl = in.readString();
        DataTechCalc = in.readString();
        DataTechDtl = in.readString();
        PlmnCalc = in.readInt();
        PlmnDtl = in.readString();
        CidCalc = in.readInt();
        CidDtl = in.readString();
        LacTacCalc = in.readInt();
        LacTacDtl = in.readString();
        MeasuredNetwork = in.readString();
        RssnrCalc = in.readInt();
        RsrqDtl = in.readString();
        RssnrDtl = in.readString();
        // Rebuilt through ScanListPojo.CREATOR, which reads the same two strings and int that each
        // entry wrote.
        ScanList = in.createTypedArrayList(ScanListPojo.CREATOR);
        // Any non-zero byte reads as true, matching the 1 or 0 written for the flag.
        canceled = (in.readByte() != 0);
        optimalSpeed = in.readFloat();
        testDone = (in.readByte() != 0);
        Encryption = in.readString();
        SpeedTestVer = in.readInt();
        pingLatency = in.readInt();
        RxSpeedMbs = in.readDouble();
        TxSpeedMbs = in.readDouble();
        // Appends into the LatencyList built by the field initializer, so the entries keep their
        // stage positions. The Long values carry their own type tag, so no class loader is passed.
        in.readList(LatencyList, null);
    }

    /**
     * Android uses this CREATOR to rebuild SpeedTestData from a Parcel; newArray returns an array
     * filled with nulls.
     */
    public static final Creator<SpeedTestData> CREATOR = new Creator<SpeedTestData>() {
        @Override
        public SpeedTestData createFromParcel(Parcel in) {
            return new SpeedTestData(in);
        }

        @Override
        public SpeedTestData[] newArray(int size) {
            return new SpeedTestData[size];
        }
    };
}

/*
 * Holds a flat set of settings as int fields, plus a nested RssiLimit and a byte flag, each with a
 * getter and setter and no checks or defaults beyond Java's zeros. Several settings come in cell
 * and WiFi pairs (packet limits, cache file limits, bandwidth intervals and time since last talk)
 * that are stored separately, so setting one side never changes the other. Because every unset int
 * reads as 0, code that reads this object cannot tell a deliberate 0 from a value that was never
 * set.
 */
package wefi.cl;

import java.io.Serializable;

public class MobileNetwork implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The interval, period and limit fields are ints with no unit in the type; a value beyond
	 * 2,147,483,647 cannot be stored, and a negative one is accepted as is.
	 */
	private int tplgyInterval;
	private int packetLimitCell;
	private int cacheFilesLimitCell;
	private int bwIntervalOnCell;
	private int packetLimitWiFi;
	private int cacheFilesLimitWiFi;
	private int bwIntervalOnWifi;
	private int bwIntervalOnAp;
	/**
	 * maxDstSncLstTalk is a single value with no cell or WiFi counterpart, unlike the two
	 * maxTmSncLstTalk fields that follow it.
	 */
	private int maxDstSncLstTalk;
	private int maxTmSncLstTalkCell;
	private int maxTmSncLstTalkWifi;
	private int minTmPassSncLstTalk;
	private int tplgyFreshPeriod;
	/**
	 * wifiLimit is kept by reference and is null until set, so callers that read through it have
	 * to handle the null case.
	 */
	private RssiLimit wifiLimit;
	/**
	 * doBatteryCheck is a byte rather than a boolean, so it can hold any value from -128 to 127,
	 * and toString prints the number.
	 */
	private byte doBatteryCheck;

	public int getTplgyInterval() {
		return tplgyInterval;
	}
	public void setTplgyInterval(int tplgyInterval) {
		this.tplgyInterval = tplgyInterval;
	}
	public int getPacketLimitCell() {
		return packetLimitCell;
	}
	public void setPacketLimitCell(int packetLimitCell) {
		this.packetLimitCell = packetLimitCell;
	}
	public int getCacheFilesLimitCell() {
		return cacheFilesLimitCell;
	}
	public void setCacheFilesLimitCell(int cacheFilesLimitCell) {
		this.cacheFilesLimitCell = cacheFilesLimitCell;
	}
	public int getBwIntervalOnCell() {
		return bwIntervalOnCell;
	}
	public void setBwIntervalOnCell(int bwIntervalOnCell) {
		this.bwIntervalOnCell = bwIntervalOnCell;
	}
	public int getPacketLimitWiFi() {
		return packetLimitWiFi;
	}
	public void setPacketLimitWiFi(int packetLimitWiFi) {
		this.packetLimitWiFi = packetLimitWiFi;
	}
	public int getCacheFilesLimitWiFi() {
		return cacheFilesLimitWiFi;
	}
	public void setCacheFilesLimitWiFi(int cacheFilesLimitWiFi) {
		this.cacheFilesLimitWiFi = cacheFilesLimitWiFi;
	}
	public int getBwIntervalOnWifi() {
		return bwIntervalOnWifi;
	}
	public void setBwIntervalOnWifi(int bwIntervalOnWifi) {
		this.bwIntervalOnWifi = bwIntervalOnWifi;
	}
	public int getBwIntervalOnAp() {
		return bwIntervalOnAp;
	}
	public void setBwIntervalOnAp(int bwIntervalOnAp) {
		this.bwIntervalOnAp = bwIntervalOnAp;
	}
	public int getMaxDstSncLstTalk() {
		return maxDstSncLstTalk;
	}
	public void setMaxDstSncLstTalk(int maxDstSncLstTalk) {
		this.maxDstSncLstTalk = maxDstSncLstTalk;
	}
	public int getMaxTmSncLstTalkCell() {
		return maxTmSncLstTalkCell;
	}
	public void setMaxTmSncLstTalkCell(int maxTmSncLstTalkCell) {
		this.maxTmSncLstTalkCell = maxTmSncLstTalkCell;
	}
	public int getMaxTmSncLstTalkWifi() {
		return maxTmSncLstTalkWifi;
	}
	public void setMaxTmSncLstTalkWifi(int maxTmSncLstTalkWifi) {
		this.maxTmSncLstTalkWifi = maxTmSncLstTalkWifi;
	}
	public int getMinTmPassSncLstTalk() {
		return minTmPassSncLstTalk;
	}
	public void setMinTmPassSncLstTalk(int minTmPassSncLstTalk) {
		this.minTmPassSncLstTalk = minTmPassSncLstTalk;
	}
	public int getTplgyFreshPeriod() {
		return tplgyFreshPeriod;
	}
	public void setTplgyFreshPeriod(int tplgyFreshPeriod) {
		this.tplgyFreshPeriod = tplgyFreshPeriod;
	}
	public RssiLimit getWifiLimit() {
		return wifiLimit;
	}
	public void setWifiLimit(RssiLimit wifiLimit) {
		this.wifiLimit = wifiLimit;
	}
	public byte getDoBatteryCheck() {
		return doBatteryCheck;
	}
	public void setDoBatteryCheck(byte doBatteryCheck) {
		this.doBatteryCheck = doBatteryCheck;
	}
	@Override
	public String toString() {
		// The nested RssiLimit prints through its own toString, or as null when unset.
		return "MobileNetwork{" +
				"tplgyInterval=" + tplgyInterval +
				", packetLimitCell=" + packetLimitCell +
				", cacheFilesLimitCell=" + cacheFilesLimitCell +
				", bwIntervalOnCell=" + bwIntervalOnCell +
				", packetLimitWiFi=" + packetLimitWiFi +
				", cacheFilesLimitWiFi=" + cacheFilesLimitWiFi +
				", bwIntervalOnWifi=" + bwIntervalOnWifi +
				", bwIntervalOnAp=" + bwIntervalOnAp +
				", maxDstSncLstTalk=" + maxDstSncLstTalk +
				", maxTmSncLstTalkCell=" + maxTmSncLstTalkCell +
				", maxTmSncLstTalkWifi=" + maxTmSncLstTalkWifi +
				", minTmPassSncLstTalk=" + minTmPassSncLstTalk +
				", tplgyFreshPeriod=" + tplgyFreshPeriod +
				", wifiLimit=" + wifiLimit +
				", doBatteryCheck=" + doBatteryCheck +
				'}';
	}
}

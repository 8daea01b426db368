/*
 * Serializable session record that holds timing, package, connection, location, device, battery,
 * SIM carrier and telephony counters. Every accessor pair reads or writes one field directly, with
 * no validation and no copying. The exception is getAdId, which ignores the stored field and asks
 * the engine preferences and the OS factory on each call. Numeric fields start at 0 and object
 * fields at null until set. toString dumps the stored fields for logging.
 */
package wefi.cl;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.os.factories.OsObjects;

import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings("unused")
public class BaseSession extends EmptyBaseSession implements Serializable {
	/**
	 * Java serialization checks this value, so a stream written with a different value fails to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 2L;

	private long crTmSrvr;
	private long crTmLcl;
	private long crTmUtc;
	/**
	 * Holds the value behind getPackageName and setPackageName.
	 */
	private String pkg;
	private long duration;
	private int provId;
	private long wefiVersion;
	private int connectionMode;
	private int sessType;
	private byte crashState;
	private long connectionId;
	private long parentConnId;
	private int group;
	/**
	 * Stored independently of the int field group, so setting one never changes the other.
	 */
	private String groups;
	private SessionRect rect;
	/**
	 * Holds the value behind getPackageVersion and setPackageVersion.
	 */
	private long appVer;
	private LocationAndAccuracy location;
	private int distance;
	private OsVersion osVersion;
	private SessionData sessionData;
	private CellData cellData;
	private WifiData wifiData;
	private WimaxData wimaxData;
	/**
	 * A byte holds -128..127, so percentages from 0 to 100 fit unchanged.
	 */
	private byte batteryPercentBegin;
	private byte batteryPercentEnd;
	private byte batteryCharge;
	/**
	 * A caller's narrowing cast wraps counts above 127; for example, 200 becomes -56.
	 */
	private byte bgFetchCount;
	private byte locChangeCount;
	/**
	 * The setter stores the caller's array reference and the getter returns that same reference,
	 * so changes to its elements show through both.
	 */
	private CnrScan [] cnrList;

	private long permsBitFlag;
	private long callTime;

	private long sipInitNum;
	private long sipDropNum;
	private long sipTotalNum;
	private int apiLevel;
	private long elapsedRealtime;
	private long srvElapsedRealtime;
	/**
	 * Written only by setAdId and read only by toString; getAdId never returns it.
	 */
	private String adId;
	private String encFields;
	private String locProviderName;
	private String mCarrierNameSim1;
	private String mDisplayNameSim1;
	private String mCarrierNameSim2;
	private String mDisplayNameSim2;
	private String networkOperatorName;

	/**
	 * Defaults to false until setDeviceSupports5G is called, and toString does not print it.
	 */
	private boolean deviceSupports5G;

	/**
	 * The getter takes the field's own name rather than an is or get prefix.
	 */
	public boolean deviceSupports5G() {
		return deviceSupports5G;
	}

	public void setDeviceSupports5G(boolean deviceSupports5G) {
		this.deviceSupports5G = deviceSupports5G;
	}

	public String getPackageName() {
		return pkg;
	}
	public void setPackageName(String packageName) {
		this.pkg = packageName;
	}
	public long getPackageVersion() {
		return appVer;
	}
	public void setPackageVersion(long packageVersion) {
		this.appVer = packageVersion;
	}

	public long getDuration() {
		return this.duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getProvId() {
		return this.provId;
	}
	public void setProvId(int provId) {
		this.provId = provId;
	}
	public long getWefiVersion() {
		return wefiVersion;
	}
	public void setWefiVersion(long wefiVersion) {
		this.wefiVersion = wefiVersion;
	}
	public int getConnectionMode() {
		return connectionMode;
	}
	public void setConnectionMode(int connectionMode) {
		this.connectionMode = connectionMode;
	}
	public int getSessType() {
		return sessType;
	}
	public void setSessType(int sessType) {
		this.sessType = sessType;
	}
	public byte getCrashState() {
		return crashState;
	}
	public void setCrashState(byte crashState) {
		this.crashState = crashState;
	}
	public long getConnectionId() {
		return connectionId;
	}
	public void setConnectionId(long connectionId) {
		this.connectionId = connectionId;
	}
	public long getParentConnId() {
		return parentConnId;
	}
	public void setParentConnId(long parentConnId) {
		this.parentConnId = parentConnId;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	public String getGroups() {
		return groups;
	}
	public void setGroups(String groups) {
		this.groups = groups;
	}
	/**
	 * Returns the stored object itself, so a caller's changes to it change this session's data.
	 */
	public CellData getCellData() {
		return cellData;
	}
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	public SessionRect getRect() {
		return rect;
	}
	public void setRect(SessionRect rect) {
		this.rect = rect;
	}
	public long getCrTmSrvr() {
		return crTmSrvr;
	}
	public void setCrTmSrvr(long crTmSrvr) {
		this.crTmSrvr = crTmSrvr;
	}
	public long getCrTmLcl() {
		return crTmLcl;
	}
	public void setCrTmLcl(long crTmLcl) {
		this.crTmLcl = crTmLcl;
	}
	public WifiData getWifiData() {
		return wifiData;
	}
	public void setWifiData(WifiData wifiData) {
		this.wifiData = wifiData;
	}
	public byte getBatteryPercentBegin() {
		return batteryPercentBegin;
	}
	public void setBatteryPercentBegin(byte batteryPercentBegin) {
		this.batteryPercentBegin = batteryPercentBegin;
	}
	public byte getBatteryPercentEnd() {
		return batteryPercentEnd;
	}
	public void setBatteryPercentEnd(byte batteryPercentEnd) {
		this.batteryPercentEnd = batteryPercentEnd;
	}
	public byte getBatteryCharge() {
		return batteryCharge;
	}
	public void setBatteryCharge(byte batteryCharge) {
		this.batteryCharge = batteryCharge;
	}
	public CnrScan [] getCnrList() {
		return cnrList;
	}
	public void setCnrList(CnrScan [] cnrList) {
		this.cnrList = cnrList;
	}
	public WimaxData getWimaxData() {
		return wimaxData;
	}
	public void setWimaxData(WimaxData wimaxData) {
		this.wimaxData = wimaxData;
	}
	public LocationAndAccuracy getLocation() {
		return location;
	}
	public void setLocation(LocationAndAccuracy location) {
		this.location = location;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public OsVersion getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(OsVersion osVersion) {
		this.osVersion = osVersion;
	}
	public byte getBgFetchCount() {
		return bgFetchCount;
	}
	public void setBgFetchCount(byte bgFetchCount) {
		this.bgFetchCount = bgFetchCount;
	}
	public byte getLocChangeCount() {
		return locChangeCount;
	}
	public void setLocChangeCount(byte locChangeCount) {
		this.locChangeCount = locChangeCount;
	}
	/**
	 * The whole 64-bit value is stored and returned as given, with no bit masking.
	 */
	public long getPermsBitFlag() {
		return permsBitFlag;
	}
	public void setPermsBitFlag(long permsBitFlag) {
		this.permsBitFlag = permsBitFlag;
	}
	public SessionData getSessionData() {
		return sessionData;
	}
	public void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}
	public long getCallTime() {
		return callTime;
	}
	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}
	public long getSipInitNum() {
		return sipInitNum;
	}
	public void setSipInitNum(long sipInitNum) {
		this.sipInitNum = sipInitNum;
	}
	public long getSipDropNum() {
		return sipDropNum;
	}
	public void setSipDropNum(long sipDropNum) {
		this.sipDropNum = sipDropNum;
	}
	public long getSipTotalNum() {
		return sipTotalNum;
	}
	public void setSipTotalNum(long sipTotalNum) {
		this.sipTotalNum = sipTotalNum;
	}
	public int getApiLevel() {
		return apiLevel;
	}
	public void setApiLevel(int apiLevel) {
		this.apiLevel = apiLevel;
	}
	public long getElapsedRealtime() {
		return elapsedRealtime;
	}
	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}
	public long getSrvElapsedRealtime() {
		return srvElapsedRealtime;
	}
	public void setSrvElapsedRealtime(long srvElapsedRealtime) {
		this.srvElapsedRealtime = srvElapsedRealtime;
	}
	/**
	 * Queries EnginePrefs for the current advertising id and passes it through the OS factory, so
	 * two calls can return different values. The result can also differ from what setAdId stored.
	 */
	public String getAdId() {
		final String adId = EnginePrefs.getInstance().getAdvertisingId();
		return OsObjects.factory().getAdvertisingId(adId);
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getEncFields() {
		return encFields;
	}
	public void setEncFields(String encFields) {
		this.encFields = encFields;
	}
	public String getLocProviderName() {
		return locProviderName;
	}
	public void setLocProviderName(String locProviderName) {
		this.locProviderName = locProviderName;
	}
	public String getCarrierNameSim1() {
		return mCarrierNameSim1;
	}
	public void setCarrierNameSim1(String mCarrierNameSim1) {
		this.mCarrierNameSim1 = mCarrierNameSim1;
	}
	public String getDisplayNameSim1() {
		return mDisplayNameSim1;
	}
	public void setDisplayNameSim1(String mDisplayNameSim1) {
		this.mDisplayNameSim1 = mDisplayNameSim1;
	}
	public String getCarrierNameSim2() {
		return mCarrierNameSim2;
	}
	public void setCarrierNameSim2(String mCarrierNameSim2) {
		this.mCarrierNameSim2 = mCarrierNameSim2;
	}
	public String getDisplayNameSim2() {
		return mDisplayNameSim2;
	}
	public void setDisplayNameSim2(String mDisplayNameSim2) {
		this.mDisplayNameSim2 = mDisplayNameSim2;
	}
	public String getNetworkOperatorName() {
		return networkOperatorName;
	}
	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}
	/**
	 * Set independently of crTmSrvr and crTmLcl; nothing here keeps the three creation times
	 * consistent.
	 */
	public void setCrTmUtc(long crTmUtc) {
		this.crTmUtc = crTmUtc;
	}
	public long getCrTmUtc() {
		return crTmUtc;
	}
	/**
	 * Fields appear in a different order from their declarations, with pkg and appVer printed
	 * after rect. String fields are wrapped in single quotes, so a null one prints as 'null'.
	 * cnrList goes through Arrays.toString, which prints "null" for a null array and otherwise
	 * each element's toString.
	 */
	@Override
	public String toString() {
		return "BaseSession{" +
				"crTmSrvr=" + crTmSrvr +
				", crTmLcl=" + crTmLcl +
				", crTmUtc=" + crTmUtc +
				", duration=" + duration +
				", provId=" + provId +
				", wefiVersion=" + wefiVersion +
				", connectionMode=" + connectionMode +
				", sessType=" + sessType +
				", crashState=" + crashState +
				", connectionId=" + connectionId +
				", parentConnId=" + parentConnId +
				", group=" + group +
				", groups='" + groups + '\'' +
				", rect=" + rect +
				", pkg='" + pkg + '\'' +
				", appVer=" + appVer +
				", location=" + location +
				", distance=" + distance +
				", osVersion=" + osVersion +
				", sessionData=" + sessionData +
				", cellData=" + cellData +
				", wifiData=" + wifiData +
				", wimaxData=" + wimaxData +
				", batteryPercentBegin=" + batteryPercentBegin +
				", batteryPercentEnd=" + batteryPercentEnd +
				", batteryCharge=" + batteryCharge +
				", bgFetchCount=" + bgFetchCount +
				", locChangeCount=" + locChangeCount +
				", cnrList=" + Arrays.toString(cnrList) +
				", permsBitFlag=" + permsBitFlag +
				", callTime=" + callTime +
				", sipInitNum=" + sipInitNum +
				", sipDropNum=" + sipDropNum +
				", sipTotalNum=" + sipTotalNum +
				", apiLevel=" + apiLevel +
				", elapsedRealtime=" + elapsedRealtime +
				", srvElapsedRealtime=" + srvElapsedRealtime +
				", adId='" + adId + '\'' +
				", encFields='" + encFields + '\'' +
				", locProviderName='" + locProviderName + '\'' +
				", mCarrierNameSim1='" + mCarrierNameSim1 + '\'' +
				", mDisplayNameSim1='" + mDisplayNameSim1 + '\'' +
				", mCarrierNameSim2='" + mCarrierNameSim2 + '\'' +
				", mDisplayNameSim2='" + mDisplayNameSim2 + '\'' +
				", networkOperatorName='" + networkOperatorName + '\'' +
				'}';
	}
}

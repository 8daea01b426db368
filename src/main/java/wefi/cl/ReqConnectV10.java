/*
 * Holds the data a client sends on connect. This includes the connection type and flags, the
 * operator names, a long cnc, the raw BSSID and SSID bytes, and display and carrier names for two
 * SIM slots. It also carries a 5G-capability flag and nested app, OS, cell and telephony objects,
 * with the sessionId inherited from RequestV10. Every field is a plain holder with no checks, so
 * unset strings and objects stay null, ints stay 0 and the boolean stays false. toString joins
 * everything, including the parent's text, into one line.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ReqConnectV10 extends RequestV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * flags is a plain int, so any bits a caller sets are stored as given.
	 */
	private int connType;
	private int flags;
	private String cellOperator;
	private String networkOperator;
	/**
	 * cnc is a long here, while ResRegisterV10 holds cnc as an int, so a value from that response
	 * widens into this field without loss.
	 */
	private long cnc;
	/**
	 * The BSSID and SSID are kept as raw byte arrays rather than Strings, so no character decoding
	 * is applied. The arrays are stored by reference, not copied.
	 */
	private byte[] bssid;
	private byte[] ssid;
	private String simOperatorId;
	/**
	 * Each of the two SIM slots has its own display name and carrier name pair. A device with one
	 * SIM leaves the second pair null unless a caller sets it.
	 */
	private String displayNameSim1;
	private String carrierNameSim1;
	private String displayNameSim2;
	private String carrierNameSim2;
	/**
	 * A primitive boolean cannot tell "not reported" apart from "not supported": both read as
	 * false.
	 */
	private boolean deviceSupports5G;
	/**
	 * The nested objects are printed through their own toString, so osInfo shows the full
	 * OsInfoV10 text inline; a null one prints as the word null.
	 */
	private AppInfo appInfo;
	private OsInfoV10 osInfo;
	private CellData cellData;
	private TelephonyInfo telephonyInfo;

	public int getConnType() {
		return connType;
	}
	public void setConnType(int connType) {
		this.connType = connType;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public String getCellOperator() {
		return cellOperator;
	}
	public void setCellOperator(String cellOperator) {
		this.cellOperator = cellOperator;
	}
	public String getNetworkOperator() {
		return networkOperator;
	}
	public void setNetworkOperator(String networkOperator) {
		this.networkOperator = networkOperator;
	}
	public long getCnc() {
		return cnc;
	}
	public void setCnc(long cnc) {
		this.cnc = cnc;
	}
	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}
	public byte[] getSsid() {
		return ssid;
	}
	public void setSsid(byte[] ssid) {
		this.ssid = ssid;
	}
	public String getSimOperatorId() {
		return simOperatorId;
	}
	public void setSimOperatorId(String simOperatorId) {
		this.simOperatorId = simOperatorId;
	}
	public String getDisplayNameSim1() {
		return displayNameSim1;
	}
	public void setDisplayNameSim1(String displayNameSim1) {
		this.displayNameSim1 = displayNameSim1;
	}
	public String getCarrierNameSim1() {
		return carrierNameSim1;
	}
	public void setCarrierNameSim1(String carrierNameSim1) {
		this.carrierNameSim1 = carrierNameSim1;
	}
	public String getDisplayNameSim2() {
		return displayNameSim2;
	}
	public void setDisplayNameSim2(String displayNameSim2) {
		this.displayNameSim2 = displayNameSim2;
	}
	public String getCarrierNameSim2() {
		return carrierNameSim2;
	}
	public void setCarrierNameSim2(String carrierNameSim2) {
		this.carrierNameSim2 = carrierNameSim2;
	}
	public boolean getDeviceSupports5G() {
		return deviceSupports5G;
	}
	public void setDeviceSupports5G(boolean deviceSupports5G) {
		this.deviceSupports5G = deviceSupports5G;
	}
	public AppInfo getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	public OsInfoV10 getOsInfo() {
		return osInfo;
	}
	public void setOsInfo(OsInfoV10 osInfo) {
		this.osInfo = osInfo;
	}
	public CellData getCellData() {
		return cellData;
	}
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	public TelephonyInfo getTelephonyInfo() {
		return telephonyInfo;
	}
	public void setTelephonyInfo(TelephonyInfo telephonyInfo) {
		this.telephonyInfo = telephonyInfo;
	}
	@Override
	public String toString() {
		// Arrays.toString prints bytes as signed decimals, so a BSSID byte 0xFF appears as -1 and
		// a null SSID appears as "null".
		return "ReqConnectV10{" +
				"connType=" + connType +
				", flags=" + flags +
				", cellOperator='" + cellOperator + '\'' +
				", networkOperator='" + networkOperator + '\'' +
				", cnc=" + cnc +
				", bssid=" + Arrays.toString(bssid) +
				", ssid=" + Arrays.toString(ssid) +
				", simOperatorId='" + simOperatorId + '\'' +
				", displayNameSim1='" + displayNameSim1 + '\'' +
				", carrierNameSim1='" + carrierNameSim1 + '\'' +
				", displayNameSim2='" + displayNameSim2 + '\'' +
				", carrierNameSim2='" + carrierNameSim2 + '\'' +
				", deviceSupports5G=" + deviceSupports5G +
				", appInfo=" + appInfo +
				", osInfo=" + osInfo +
				", cellData=" + cellData +
				", telephonyInfo=" + telephonyInfo +
				", " + super.toString() +
				'}';
	}
}

/*
 * Describes one scanned network as raw values: BSSID and SSID as byte arrays, encryption type and
 * profile status as single bytes, and RSSI as a short.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ScanReqInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] bssid;
	private byte encType;
	private short rssi;
	private byte profileStatus;
	private byte[] ssid;

	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}
	public byte getEncType() {
		return encType;
	}
	public void setEncType(byte encType) {
		this.encType = encType;
	}
	public short getRssi() {
		return rssi;
	}
	public void setRssi(short rssi) {
		this.rssi = rssi;
	}
	public byte getProfileStatus() {
		return profileStatus;
	}
	public void setProfileStatus(byte profileStatus) {
		this.profileStatus = profileStatus;
	}
	public byte[] getSsid() {
		return ssid;
	}
	public void setSsid(byte[] ssid) {
		this.ssid = ssid;
	}
	/**
	 * Arrays.toString prints the byte arrays as signed decimals, so a byte 0xFF shows as -1, and a
	 * null array prints as null.
	 */
	@Override
	public String toString() {
		return "ScanReqInfo{" +
				"bssid=" + Arrays.toString(bssid) +
				", encType=" + encType +
				", rssi=" + rssi +
				", profileStatus=" + profileStatus +
				", ssid=" + Arrays.toString(ssid) +
				'}';
	}
}

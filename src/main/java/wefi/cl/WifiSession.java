/*
 * Describes a Wi-Fi connection session on top of ConnSession: the network's SSID as text and BSSID
 * as bytes, its cnr number and encryption type, device and mode values, venue and operator names,
 * and the access point and client IP addresses as strings.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class WifiSession extends ConnSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ssid;
	/**
	 * The array is stored and returned as given, with no copy, so whoever set it still shares it
	 * with this session.
	 */
	private byte[] bssid;
	private long cnr;
	private byte encType;
	private int connDev;
	/**
	 * Kept as a long beside the int connDev; nothing here keeps the two in step, so each must be
	 * set on its own.
	 */
	private long connDevBitmask;
	private int activeMode;
	private String venueName;
	private String operatorFriendlyName;
	private String apIpAddress;
	private String clientIpAddr;

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public byte getEncType() {
		return encType;
	}
	public void setEncType(byte encType) {
		this.encType = encType;
	}
	public int getConnDev() {
		return connDev;
	}
	public void setConnDev(int connDev) {
		this.connDev = connDev;
	}
	public long getConnDevBitmask() {
		return connDevBitmask;
	}
	public void setConnDevBitmask(long connDevBitmask) {
		this.connDevBitmask = connDevBitmask;
	}
	public int getActiveMode() {
		return activeMode;
	}
	public void setActiveMode(int activeMode) {
		this.activeMode = activeMode;
	}
	public String getVenueName() {
		return venueName;
	}
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	public String getOperatorFriendlyName() {
		return operatorFriendlyName;
	}
	public void setOperatorFriendlyName(String operatorFriendlyName) {
		this.operatorFriendlyName = operatorFriendlyName;
	}
	public String getApIpAddress() {
		return apIpAddress;
	}
	public void setApIpAddress(String apIpAddress) {
		this.apIpAddress = apIpAddress;
	}
	public String getClientIpAddr() {
		return clientIpAddr;
	}
	public void setClientIpAddr(String clientIpAddr) {
		this.clientIpAddr = clientIpAddr;
	}
	/**
	 * The SSID prints quoted and the BSSID as signed decimal bytes; the ConnSession fields come
	 * last through super.toString().
	 */
	@Override
	public String toString() {
		return "WifiSession{" +
				"ssid='" + ssid + '\'' +
				", bssid=" + Arrays.toString(bssid) +
				", cnr=" + cnr +
				", encType=" + encType +
				", connDev=" + connDev +
				", connDevBitmask=" + connDevBitmask +
				", activeMode=" + activeMode +
				", venueName='" + venueName + '\'' +
				", operatorFriendlyName='" + operatorFriendlyName + '\'' +
				", apIpAddress='" + apIpAddress + '\'' +
				", clientIpAddr='" + clientIpAddr + '\'' +
				", " + super.toString() +
				'}';
	}
}

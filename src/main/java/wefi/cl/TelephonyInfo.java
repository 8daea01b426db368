/*
 * Carries the phone's telephony state and identifiers as plain strings: network types,
 * registration, voice, roaming and data states, and the MDN, SIM serial, IMEI and IMSI. Every
 * field is text, so states and numbers are passed on exactly as the caller gave them, with no
 * parsing or validation here.
 */
package wefi.cl;

import java.io.Serializable;

public class TelephonyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mobileNetType;
	private String networkType;
	/**
	 * Registration, voice and roaming states are strings rather than booleans, so any test on them
	 * is a string match against whatever the caller stored.
	 */
	private String serviceStateRegistered;
	private String serviceStateVoiceRegistered;
	private String serviceStateRoaming;
	private String dataConnectionState;
	private String mobileDirectoryNumber;
	private String simSerialNumber;
	private String imei;
	private String imsi;
	/**
	 * Held apart from the full values: nothing here derives mdnDigitsOnly from
	 * mobileDirectoryNumber or simSerialWithoutSuffix from simSerialNumber, so each of the four
	 * must be set by its own setter.
	 */
	private String mdnDigitsOnly;
	private String simSerialWithoutSuffix;

	public String getMobileNetType() {
		return mobileNetType;
	}
	public void setMobileNetType(String mobileNetType) {
		this.mobileNetType = mobileNetType;
	}
	public String getNetworkType() {
		return networkType;
	}
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	public String getServiceStateRegistered() {
		return serviceStateRegistered;
	}
	public void setServiceStateRegistered(String serviceStateRegistered) {
		this.serviceStateRegistered = serviceStateRegistered;
	}
	public String getServiceStateVoiceRegistered() {
		return serviceStateVoiceRegistered;
	}
	public void setServiceStateVoiceRegistered(String serviceStateVoiceRegistered) {
		this.serviceStateVoiceRegistered = serviceStateVoiceRegistered;
	}
	public String getServiceStateRoaming() {
		return serviceStateRoaming;
	}
	public void setServiceStateRoaming(String serviceStateRoaming) {
		this.serviceStateRoaming = serviceStateRoaming;
	}
	public String getDataConnectionState() {
		return dataConnectionState;
	}
	public void setDataConnectionState(String dataConnectionState) {
		this.dataConnectionState = dataConnectionState;
	}
	public String getMobileDirectoryNumber() {
		return mobileDirectoryNumber;
	}
	public void setMobileDirectoryNumber(String mobileDirectoryNumber) {
		this.mobileDirectoryNumber = mobileDirectoryNumber;
	}
	public String getSimSerialNumber() {
		return simSerialNumber;
	}
	public void setSimSerialNumber(String simSerialNumber) {
		this.simSerialNumber = simSerialNumber;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getMdnDigitsOnly() {
		return mdnDigitsOnly;
	}
	public void setMdnDigitsOnly(String mdnDigitsOnly) {
		this.mdnDigitsOnly = mdnDigitsOnly;
	}
	public String getSimSerialWithoutSuffix() {
		return simSerialWithoutSuffix;
	}
	public void setSimSerialWithoutSuffix(String simSerialWithoutSuffix) {
		this.simSerialWithoutSuffix = simSerialWithoutSuffix;
	}
	/**
	 * Each value is wrapped in single quotes, so a null imei prints as imei='null' and an empty
	 * one as imei=''; the output holds every identifier in full.
	 */
	@Override
	public String toString() {
		return "TelephonyInfo{" +
				"mobileNetType='" + mobileNetType + '\'' +
				", networkType='" + networkType + '\'' +
				", serviceStateRegistered='" + serviceStateRegistered + '\'' +
				", serviceStateVoiceRegistered='" + serviceStateVoiceRegistered + '\'' +
				", serviceStateRoaming='" + serviceStateRoaming + '\'' +
				", dataConnectionState='" + dataConnectionState + '\'' +
				", mobileDirectoryNumber='" + mobileDirectoryNumber + '\'' +
				", simSerialNumber='" + simSerialNumber + '\'' +
				", imei='" + imei + '\'' +
				", imsi='" + imsi + '\'' +
				", mdnDigitsOnly='" + mdnDigitsOnly + '\'' +
				", simSerialWithoutSuffix='" + simSerialWithoutSuffix + '\'' +
				'}';
	}
}

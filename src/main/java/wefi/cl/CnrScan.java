/*
 * Holds one scanned network entry as plain mutable state: two byte arrays, a long, and a set of
 * int and byte fields, each with a getter and setter and nothing computed between them. No setter
 * validates or links fields, so every value reads back exactly as last set, and fields that were
 * never set stay 0 or null. The type is serializable with a fixed version id, and ConnSession
 * holds one as bestCandidateGradeCnr, so this toString also appears inside that class's output.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class CnrScan implements Serializable {
	/**
	 * Fixing the id at 1 keeps earlier serialized instances readable after fields are added,
	 * because the new fields then deserialize to their defaults; changing a field's type instead
	 * makes reading old streams fail.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * bssid and ssid are stored by reference: the setter keeps the caller's array and the getter
	 * hands the same array back, so changing its bytes afterwards changes this object too.
	 */
	private byte[] bssid;
	private byte[] ssid;
	private long cnr;
	private int accessibility;
	private byte category;
	private byte encType;
	private byte isCandidate;
	private byte profileStatus;
	private int qualityGrade;
	private byte serviceType;
	private int signal;
	private byte affinityType;
	private int opnNetworkId;
	private int numConnFailure;
	private int numInetFailure;
	private int wiFiFrequency;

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
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public int getAccessibility() {
		return accessibility;
	}
	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}
	public byte getCategory() {
		return category;
	}
	public void setCategory(byte category) {
		this.category = category;
	}
	public byte getEncType() {
		return encType;
	}
	public void setEncType(byte encType) {
		this.encType = encType;
	}
	public byte getIsCandidate() {
		return isCandidate;
	}
	public void setIsCandidate(byte isCandidate) {
		this.isCandidate = isCandidate;
	}
	public byte getProfileStatus() {
		return profileStatus;
	}
	public void setProfileStatus(byte profileStatus) {
		this.profileStatus = profileStatus;
	}
	public int getQualityGrade() {
		return qualityGrade;
	}
	public void setQualityGrade(int qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
	public byte getServiceType() {
		return serviceType;
	}
	public void setServiceType(byte serviceType) {
		this.serviceType = serviceType;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public byte getAffinityType() {
		return affinityType;
	}
	public void setAffinityType(byte affinityType) {
		this.affinityType = affinityType;
	}
	public int getOpnNetworkId() {
		return opnNetworkId;
	}
	public void setOpnNetworkId(int opnNetworkId) {
		this.opnNetworkId = opnNetworkId;
	}
	public int getNumConnFailure() {
		return numConnFailure;
	}
	public void setNumConnFailure(int numConnFailure) {
		this.numConnFailure = numConnFailure;
	}
	public int getNumInetFailure() {
		return numInetFailure;
	}
	public void setNumInetFailure(int numInetFailure) {
		this.numInetFailure = numInetFailure;
	}
	public int getWiFiFrequency() {
		return wiFiFrequency;
	}
	public void setWiFiFrequency(int wiFiFrequency) {
		this.wiFiFrequency = wiFiFrequency;
	}
	@Override
	public String toString() {
		// Arrays.toString prints the bytes as signed decimals, so a byte 0xFF shows as -1 and an
		// unset array shows as null.
		return "CnrScan{" +
				"bssid=" + Arrays.toString(bssid) +
				", ssid=" + Arrays.toString(ssid) +
				", cnr=" + cnr +
				", accessibility=" + accessibility +
				", category=" + category +
				", encType=" + encType +
				", isCandidate=" + isCandidate +
				", profileStatus=" + profileStatus +
				", qualityGrade=" + qualityGrade +
				", serviceType=" + serviceType +
				", signal=" + signal +
				", affinityType=" + affinityType +
				", opnNetworkId=" + opnNetworkId +
				", numConnFailure=" + numConnFailure +
				", numInetFailure=" + numInetFailure +
				", wiFiFrequency=" + wiFiFrequency +
				'}';
	}
}

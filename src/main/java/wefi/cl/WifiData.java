/*
 * Holds the Wi-Fi state and the number of networks around as ints, and candidatesWifi as a single
 * byte.
 */
package wefi.cl;

import java.io.Serializable;

public class WifiData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int wifiState;
	private int wifiAround;
	/**
	 * A byte holds only -128 to 127, so a larger count must be cast down by the caller and wraps,
	 * 200 becoming -56.
	 */
	private byte candidatesWifi;

	public int getWifiState() {
		return wifiState;
	}
	public void setWifiState(int wifiState) {
		this.wifiState = wifiState;
	}
	public int getWifiAround() {
		return wifiAround;
	}
	public void setWifiAround(int wifiAround) {
		this.wifiAround = wifiAround;
	}
	public byte getCandidatesWifi() {
		return candidatesWifi;
	}
	public void setCandidatesWifi(byte candidatesWifi) {
		this.candidatesWifi = candidatesWifi;
	}
	@Override
	public String toString() {
		return "WifiData{" +
				"wifiState=" + wifiState +
				", wifiAround=" + wifiAround +
				", candidatesWifi=" + candidatesWifi +
				'}';
	}
}

/*
 * Carries a connectivity report made of two numeric fields and two strings, with plain accessors
 * and no parsing or validation of the address text.
 */
package wefi.cl;

import java.io.Serializable;

public class ConnectivityReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private int accessibility;
	/**
	 * isConnected is a byte, not a boolean, so any value from -128 to 127 can be stored and
	 * toString prints the number.
	 */
	private byte isConnected;
	private String clientIpAddr;
	private String dns;

	public int getAccessibility() {
		return accessibility;
	}
	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}
	public byte getIsConnected() {
		return isConnected;
	}
	public void setIsConnected(byte isConnected) {
		this.isConnected = isConnected;
	}
	public String getClientIpAddr() {
		return clientIpAddr;
	}
	public void setClientIpAddr(String clientIpAddr) {
		this.clientIpAddr = clientIpAddr;
	}
	public String getDns() {
		return dns;
	}
	public void setDns(String dns) {
		this.dns = dns;
	}
	@Override
	public String toString() {
		return "ConnectivityReq{" +
				"accessibility=" + accessibility +
				", isConnected=" + isConnected +
				", clientIpAddr='" + clientIpAddr + '\'' +
				", dns='" + dns + '\'' +
				'}';
	}
}

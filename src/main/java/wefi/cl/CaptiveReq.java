/*
 * Serializable holder of three numeric captive-request codes: service type, login type and
 * protocol type. Every accessor reads or writes a field directly.
 */
package wefi.cl;

import java.io.Serializable;

public class CaptiveReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte serviceType;
	private int loginType;
	private int protocolType;

	public byte getServiceType() {
		return serviceType;
	}
	public void setServiceType(byte serviceType) {
		this.serviceType = serviceType;
	}
	/**
	 * getCaptiveLoginType/setCaptiveLoginType and getLoginType/setLoginType share the single
	 * loginType field, so the last write through either pair wins.
	 */
	public int getCaptiveLoginType() {
		return this.loginType;
	}
	public void setCaptiveLoginType(int captiveLoginType) {
		this.loginType = captiveLoginType;
	}
	public int getProtocolType() {
		return protocolType;
	}
	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	/**
	 * Prints the raw numeric codes, including loginType once, whichever setter filled it.
	 */
	@Override
	public String toString() {
		return "CaptiveReq{serviceType=" + serviceType + ", loginType=" + loginType + ", protocolType=" + protocolType + "}";
	}
}

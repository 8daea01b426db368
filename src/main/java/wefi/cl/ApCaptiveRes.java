/*
 * Mutable holder for a byte serviceType and an int loginType, carried by ApRes as its captiveRes;
 * only plain accessors and toString act on them.
 */
package wefi.cl;

import java.io.Serializable;

public class ApCaptiveRes implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Byte range is -128 to 127, so an int value must be cast and wraps if larger.
	 */
	private byte serviceType;
	private int loginType;

	public byte getServiceType() {
		return serviceType;
	}
	public void setServiceType(byte serviceType) {
		this.serviceType = serviceType;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	@Override
	public String toString() {
		return "ApCaptiveRes{" +
				"serviceType=" + serviceType +
				", loginType=" + loginType +
				'}';
	}
}

/*
 * Holds WiMAX network identifiers, the BSID, NAP and NSP, as strings and the connection state as
 * one byte.
 */
package wefi.cl;

import java.io.Serializable;

public class WimaxData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bsid;
	private String nap;
	private String nsp;
	private byte wimaxState;

	public String getBsid() {
		return bsid;
	}
	public void setBsid(String bsid) {
		this.bsid = bsid;
	}
	public String getNap() {
		return nap;
	}
	public void setNap(String nap) {
		this.nap = nap;
	}
	public String getNsp() {
		return nsp;
	}
	public void setNsp(String nsp) {
		this.nsp = nsp;
	}
	public byte getWimaxState() {
		return wimaxState;
	}
	public void setWimaxState(byte wimaxState) {
		this.wimaxState = wimaxState;
	}
	/**
	 * Strings print quoted, so a missing nsp shows as nsp='null'; the state prints as its signed
	 * byte value.
	 */
	@Override
	public String toString() {
		return "WimaxData{" +
				"bsid='" + bsid + '\'' +
				", nap='" + nap + '\'' +
				", nsp='" + nsp + '\'' +
				", wimaxState=" + wimaxState +
				'}';
	}
}

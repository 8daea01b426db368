/*
 * Holds one event record as flat fields: an int record type, generic int and string parameters,
 * several long counters and ids, and three separate long timestamps, with plain accessors and
 * nothing computed. Because it extends EmptyBaseSession, it can be passed wherever that supertype
 * is expected.
 */
package wefi.cl;

import java.io.Serializable;

public class EventReq extends EmptyBaseSession implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * recType and failReason are raw ints; no check limits them to a known set, so any int is
	 * stored and printed as a number.
	 */
	private int recType;
	private int intParam1;
	private long clVer;
	private long cnr;
	private long cnu;
	private long duration;
	private int failReason;
	private String ssid;
	private String strParam1;
	private long connectionId;
	/**
	 * The three time fields are independent: no conversion keeps evTmLcl, evTmUtc and evTmSrvr in
	 * step, so the code that builds the event must set each one.
	 */
	private long evTmLcl;
	private long evTmUtc;
	private long evTmSrvr;

	public int getRecType() {
		return recType;
	}
	public void setRecType(int recType) {
		this.recType = recType;
	}
	public int getIntParam1() {
		return intParam1;
	}
	public void setIntParam1(int intParam1) {
		this.intParam1 = intParam1;
	}
	public long getClVer() {
		return clVer;
	}
	public void setClVer(long clVer) {
		this.clVer = clVer;
	}
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public long getCnu() {
		return cnu;
	}
	public void setCnu(long cnu) {
		this.cnu = cnu;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getFailReason() {
		return failReason;
	}
	public void setFailReason(int failReason) {
		this.failReason = failReason;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getStrParam1() {
		return strParam1;
	}
	public void setStrParam1(String strParam1) {
		this.strParam1 = strParam1;
	}
	public long getConnectionId() {
		return connectionId;
	}
	public void setConnectionId(long connectionId) {
		this.connectionId = connectionId;
	}
	public long getEvTmLcl() {
		return evTmLcl;
	}
	public void setEvTmLcl(long evTmLcl) {
		this.evTmLcl = evTmLcl;
	}
	public long getEvTmUtc() {
		return evTmUtc;
	}
	public void setEvTmUtc(long evTmUtc) {
		this.evTmUtc = evTmUtc;
	}
	public long getEvTmSrvr() {
		return evTmSrvr;
	}
	public void setEvTmSrvr(long evTmSrvr) {
		this.evTmSrvr = evTmSrvr;
	}
	@Override
	public String toString() {
		// String fields are wrapped in single quotes, so a null ssid prints as ssid='null', which
		// looks the same as the four-letter string null.
		return "EventReq{" +
				"recType=" + recType +
				", intParam1=" + intParam1 +
				", clVer=" + clVer +
				", cnr=" + cnr +
				", cnu=" + cnu +
				", duration=" + duration +
				", failReason=" + failReason +
				", ssid='" + ssid + '\'' +
				", strParam1='" + strParam1 + '\'' +
				", connectionId=" + connectionId +
				", evTmLcl=" + evTmLcl +
				", evTmUtc=" + evTmUtc +
				", evTmSrvr=" + evTmSrvr +
				'}';
	}
}

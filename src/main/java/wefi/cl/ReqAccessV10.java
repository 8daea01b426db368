/*
 * Holds the fields of an access request on top of the sessionId it inherits from RequestV10. These
 * are an OS code, a long cnc, app info, a groups string and a location object. The object fields
 * are null until set.
 */
package wefi.cl;

import java.io.Serializable;

public class ReqAccessV10 extends RequestV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private int os;
	/**
	 * cnc is a long here, while ResRegisterV10 holds cnc as an int, so copying that value into
	 * this field widens it without loss.
	 */
	private long cnc;
	private AppInfo appInfo;
	private String groups;
	private LocationAndAccuracy location;

	public int getOs() {
		return os;
	}
	public void setOs(int os) {
		this.os = os;
	}
	public long getCnc() {
		return cnc;
	}
	public void setCnc(long cnc) {
		this.cnc = cnc;
	}
	public AppInfo getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	public String getGroups() {
		return groups;
	}
	public void setGroups(String groups) {
		this.groups = groups;
	}
	public LocationAndAccuracy getLocation() {
		return location;
	}
	public void setLocation(LocationAndAccuracy location) {
		this.location = location;
	}
	@Override
	public String toString() {
		// The own fields print first, and the inherited RequestV10 text, which holds sessionId, is
		// appended last inside the braces.
		return "ReqAccessV10{" +
				"os=" + os +
				", cnc=" + cnc +
				", appInfo=" + appInfo +
				", groups='" + groups + '\'' +
				", location=" + location +
				", " + super.toString() +
				'}';
	}
}

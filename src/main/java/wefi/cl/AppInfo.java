/*
 * Mutable Serializable bean carrying the strings domain, pkg and tag, three long version numbers
 * and a features string; every setter stores its argument unchanged.
 */
package wefi.cl;

import java.io.Serializable;

public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String domain;
	private String pkg;
	private String tag;
	/**
	 * The three version fields are long, so values past the int range fit; each reads 0 until set.
	 */
	private long appVer;
	private long wefiVer;
	private long cpVer;
	/**
	 * Kept as one raw string; nothing in this class splits or parses it.
	 */
	private String features;

	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getPkg() {
		return pkg;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public long getAppVer() {
		return appVer;
	}
	public void setAppVer(long appVer) {
		this.appVer = appVer;
	}
	public long getWefiVer() {
		return wefiVer;
	}
	public void setWefiVer(long wefiVer) {
		this.wefiVer = wefiVer;
	}
	public long getCpVer() {
		return cpVer;
	}
	public void setCpVer(long cpVer) {
		this.cpVer = cpVer;
	}
	public String getFeatures() {
		return features;
	}
	public void setFeatures(String features) {
		this.features = features;
	}
	@Override
	public String toString() {
		// String fields appear in single quotes, so an unset one prints as 'null', while the longs
		// print bare.
		return "AppInfo{" +
				"domain='" + domain + '\'' +
				", pkg='" + pkg + '\'' +
				", tag='" + tag + '\'' +
				", appVer=" + appVer +
				", wefiVer=" + wefiVer +
				", cpVer=" + cpVer +
				", features='" + features + '\'' +
				'}';
	}
}

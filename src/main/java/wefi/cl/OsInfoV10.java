/*
 * Holds a serializable description of the operating system: a numeric code, five numeric version
 * parts, and the language and edition as strings. ReqConnectV10 and ReqRegisterV10 each carry one
 * as a nested field. There is no validation, and unset ints stay at 0.
 */
package wefi.cl;

import java.io.Serializable;

public class OsInfoV10 implements Serializable {
	/**
	 * The fixed serialVersionUID lets added fields deserialize from older streams, where they
	 * default to 0 or null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * No method combines these ints into one version value, so callers compare osMaj, osMin,
	 * osBuild, osRev and osSp one at a time.
	 */
	private int osCode;
	private int osMaj;
	private int osMin;
	private int osBuild;
	private int osRev;
	private int osSp;
	private String language;
	private String osEdit;

	public int getOsCode() {
		return osCode;
	}
	public void setOsCode(int osCode) {
		this.osCode = osCode;
	}
	public int getOsMaj() {
		return osMaj;
	}
	public void setOsMaj(int osMaj) {
		this.osMaj = osMaj;
	}
	public int getOsMin() {
		return osMin;
	}
	public void setOsMin(int osMin) {
		this.osMin = osMin;
	}
	public int getOsBuild() {
		return osBuild;
	}
	public void setOsBuild(int osBuild) {
		this.osBuild = osBuild;
	}
	public int getOsRev() {
		return osRev;
	}
	public void setOsRev(int osRev) {
		this.osRev = osRev;
	}
	public int getOsSp() {
		return osSp;
	}
	public void setOsSp(int osSp) {
		this.osSp = osSp;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getOsEdit() {
		return osEdit;
	}
	public void setOsEdit(String osEdit) {
		this.osEdit = osEdit;
	}
	@Override
	public String toString() {
		// A null language prints as language='null', the same text a literal "null" string would
		// give.
		return "OsInfoV10{" +
				"osCode=" + osCode +
				", osMaj=" + osMaj +
				", osMin=" + osMin +
				", osBuild=" + osBuild +
				", osRev=" + osRev +
				", osSp=" + osSp +
				", language='" + language + '\'' +
				", osEdit='" + osEdit + '\'' +
				'}';
	}
}

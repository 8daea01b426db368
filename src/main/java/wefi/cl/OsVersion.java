/*
 * Holds a three-part version number (major, minor, build) that can be serialized.
 */
package wefi.cl;

import java.io.Serializable;

public class OsVersion implements Serializable {
	private static final long serialVersionUID = 1L;
	private int osMaj;
	private int osMin;
	private int osBuild;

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

	/**
	 * Declaring the three-argument constructor removes the implicit no-argument one, so this empty
	 * constructor is what still allows new OsVersion(); fields then start at 0.
	 */
	public OsVersion() {
	}
	/**
	 * Arguments are taken in the order major, minor, build; new OsVersion(4, 2, 17) prints as
	 * osMaj=4, osMin=2, osBuild=17.
	 */
	public OsVersion(int osMaj, int osMin, int osBuild) {
		this.osMaj = osMaj;
		this.osMin = osMin;
		this.osBuild = osBuild;
	}
	@Override
	public String toString() {
		return "OsVersion{" +
				"osMaj=" + osMaj +
				", osMin=" + osMin +
				", osBuild=" + osBuild +
				'}';
	}
}

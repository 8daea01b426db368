/*
 * Groups a ScanResInfo, an ApCaptiveRes, a PublicInfoRes and an int checkCategory into one
 * Serializable bean. Nothing here checks or derives values, so unset parts stay null or 0.
 */
package wefi.cl;

import java.io.Serializable;

public class ApRes implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Default Java serialization of an ApRes with a non-null part works only if that part's class
	 * is itself Serializable; otherwise it throws NotSerializableException.
	 */
	private ScanResInfo scanRes;
	private ApCaptiveRes captiveRes;
	private PublicInfoRes publicInfo;
	private int checkCategory;

	public ScanResInfo getScanRes() {
		return scanRes;
	}
	public void setScanRes(ScanResInfo scanRes) {
		this.scanRes = scanRes;
	}
	public ApCaptiveRes getCaptiveRes() {
		return captiveRes;
	}
	public void setCaptiveRes(ApCaptiveRes captiveRes) {
		this.captiveRes = captiveRes;
	}
	public PublicInfoRes getPublicInfo() {
		return publicInfo;
	}
	public void setPublicInfo(PublicInfoRes publicInfo) {
		this.publicInfo = publicInfo;
	}
	public int getCheckCategory() {
		return checkCategory;
	}
	public void setCheckCategory(int checkCategory) {
		this.checkCategory = checkCategory;
	}
	@Override
	public String toString() {
		// Nested objects print through their own toString, and a null part shows as null instead
		// of failing.
		return "ApRes{" +
				"scanRes=" + scanRes +
				", captiveRes=" + captiveRes +
				", publicInfo=" + publicInfo +
				", checkCategory=" + checkCategory +
				'}';
	}
}

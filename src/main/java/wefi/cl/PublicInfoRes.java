/*
 * Holds a serializable pair of values, an int category and an allowUgm flag, that ResConnectV10
 * carries as its pub field.
 */
package wefi.cl;

import java.io.Serializable;

public class PublicInfoRes implements Serializable {
	private static final long serialVersionUID = 1L;
	private int category;
	private boolean allowUgm;

	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	/**
	 * The boolean getter is named getAllowUgm rather than isAllowUgm, and it returns false until
	 * the setter is called.
	 */
	public boolean getAllowUgm() {
		return allowUgm;
	}
	public void setAllowUgm(boolean allowUgm) {
		this.allowUgm = allowUgm;
	}
	@Override
	public String toString() {
		return "PublicInfoRes{" +
				"category=" + category +
				", allowUgm=" + allowUgm +
				'}';
	}
}

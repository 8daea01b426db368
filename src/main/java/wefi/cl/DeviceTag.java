/*
 * Pairs a tag string with a long count and, by extending EmptyBaseSession, shares that type's root
 * with the session records.
 */
package wefi.cl;

import java.io.Serializable;

public class DeviceTag extends EmptyBaseSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tag;
	private long times;

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public long getTimes() {
		return times;
	}
	public void setTimes(long times) {
		this.times = times;
	}

	/**
	 * This constructor is needed because declaring the two-argument one removes the implicit
	 * no-arg constructor; it leaves tag null and times 0.
	 */
	public DeviceTag() {
	}
	/**
	 * @param times how many times the tag was set
	 */
	public DeviceTag(String tag, long times) {
		this.tag = tag;
		this.times = times;
	}
	@Override
	public String toString() {
		return "DeviceTag{" +
				"tag='" + tag + '\'' +
				", times=" + times +
				'}';
	}
}

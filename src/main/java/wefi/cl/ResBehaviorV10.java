/*
 * Holds a behaviour response: a one-byte status and a description string, plus the ResponseV10
 * text in toString.
 */
package wefi.cl;

import java.io.Serializable;

public class ResBehaviorV10 extends ResponseV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A byte status holds -128 to 127; string concatenation prints it as a signed decimal, so 0xFF
	 * shows as -1.
	 */
	private byte status;
	private String desc;

	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	@Override
	public String toString() {
		return "ResBehaviorV10{" +
				"status=" + status +
				", desc='" + desc + '\'' +
				", " + super.toString() +
				'}';
	}
}

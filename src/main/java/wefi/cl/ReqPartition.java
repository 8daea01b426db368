/*
 * Holds one partition entry: a name string, a long timestamp and an int error indication. It pairs
 * by pidName with ResPartition.
 */
package wefi.cl;

import java.io.Serializable;

public class ReqPartition implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pidName;
	/**
	 * The class does not fix the timestamp's unit or epoch; it stores whatever long the caller
	 * passes.
	 */
	private long timeStamp;
	/**
	 * errIndication is an unrestricted int, and an unset value reads as 0.
	 */
	private int errIndication;

	public String getPidName() {
		return pidName;
	}
	public void setPidName(String pidName) {
		this.pidName = pidName;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getErrIndication() {
		return errIndication;
	}
	public void setErrIndication(int errIndication) {
		this.errIndication = errIndication;
	}
	@Override
	public String toString() {
		return "ReqPartition{" +
				"pidName='" + pidName + '\'' +
				", timeStamp=" + timeStamp +
				", errIndication=" + errIndication +
				'}';
	}
}

/*
 * Holds one long, serverTime, which stays 0 until setServerTime is called; in that case toString
 * prints Log{serverTime=0}.
 */
package wefi.cl;

import java.io.Serializable;

public class Log implements Serializable {
	private static final long serialVersionUID = 1L;
	private long serverTime;

	public long getServerTime() {
		return serverTime;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	@Override
	public String toString() {
		return "Log{" +
				"serverTime=" + serverTime +
				'}';
	}
}

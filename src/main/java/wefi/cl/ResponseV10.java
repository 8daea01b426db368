/*
 * Holds the session id and numeric error code that V10 responses such as ResTopologyV10 extend;
 * error stays 0 and sessionId null until their setters run.
 */
package wefi.cl;

import java.io.Serializable;

public class ResponseV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sessionId;
	private int error;

	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	@Override
	public String toString() {
		return "ResponseV10{" +
				"sessionId='" + sessionId + '\'' +
				", error=" + error +
				'}';
	}
}

/*
 * Base for the request classes, holding only the sessionId that every subclass inherits and
 * prints.
 */
package wefi.cl;

import java.io.Serializable;

/**
 * Subclasses append super.toString() last, so their output always ends with this sessionId text.
 */
public class RequestV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	@Override
	public String toString() {
		return "RequestV10{" +
				"sessionId='" + sessionId + '\'' +
				'}';
	}
}

/*
 * Holds a register response: a byte status, an int cnc, a server id and a description, plus the
 * ResponseV10 text in toString.
 */
package wefi.cl;

import java.io.Serializable;

public class ResRegisterV10 extends ResponseV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A byte status holds -128 to 127 and prints as a signed decimal.
	 */
	private byte status;
	/**
	 * cnc is an int here, while ReqAccessV10 and ReqConnectV10 hold cnc as a long. Copying this
	 * value into them widens it without loss, but going the other way needs a cast that drops the
	 * high bits.
	 */
	private int cnc;
	private String serverId;
	private String description;

	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public int getCnc() {
		return cnc;
	}
	public void setCnc(int cnc) {
		this.cnc = cnc;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String toString() {
		return "ResRegisterV10{" +
				"status=" + status +
				", cnc=" + cnc +
				", serverId='" + serverId + '\'' +
				", description='" + description + '\'' +
				", " + super.toString() +
				'}';
	}
}

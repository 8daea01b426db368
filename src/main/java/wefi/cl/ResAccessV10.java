/*
 * Holds an access response: a host with a plain and an encrypted port and a path, a delay value,
 * and an online flag. It also carries a second host, port and path group with an int enable value,
 * and a reported-networks type. The ResponseV10 text is appended in toString. Nothing checks the
 * ports or links the fields to one another.
 */
package wefi.cl;

import java.io.Serializable;

public class ResAccessV10 extends ResponseV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String host;
	/**
	 * port and encryptedPort are two separate ints; setting one never changes the other, and
	 * either reads 0 when unset.
	 */
	private int port;
	private int encryptedPort;
	private String path;
	/**
	 * delay is a long whose unit is not fixed by this class.
	 */
	private long delay;
	private boolean disableOnlineFw;
	/**
	 * The uxt host, port and path form a second endpoint that stands apart from host, port and
	 * path.
	 */
	private String uxtHost;
	private int uxtPort;
	private String uxtPath;
	/**
	 * enableUxt is an int while disableOnlineFw is a boolean, so the one is not limited to 0 or 1
	 * and the other reads false when unset.
	 */
	private int enableUxt;
	private int reportedNetworksType;

	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getEncryptedPort() {
		return encryptedPort;
	}
	public void setEncryptedPort(int encryptedPort) {
		this.encryptedPort = encryptedPort;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getDelay() {
		return delay;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
	public boolean getDisableOnlineFw() {
		return disableOnlineFw;
	}
	public void setDisableOnlineFw(boolean disableOnlineFw) {
		this.disableOnlineFw = disableOnlineFw;
	}
	public String getUxtHost() {
		return uxtHost;
	}
	public void setUxtHost(String uxtHost) {
		this.uxtHost = uxtHost;
	}
	public int getUxtPort() {
		return uxtPort;
	}
	public void setUxtPort(int uxtPort) {
		this.uxtPort = uxtPort;
	}
	public String getUxtPath() {
		return uxtPath;
	}
	public void setUxtPath(String uxtPath) {
		this.uxtPath = uxtPath;
	}
	public int getEnableUxt() {
		return enableUxt;
	}
	public void setEnableUxt(int enableUxt) {
		this.enableUxt = enableUxt;
	}
	public int getReportedNetworksType() {
		return reportedNetworksType;
	}
	public void setReportedNetworksType(int reportedNetworksType) {
		this.reportedNetworksType = reportedNetworksType;
	}
	@Override
	public String toString() {
		// A null host or path prints as 'null' in quotes, the same text a literal "null" string
		// would give.
		return "ResAccessV10{" +
				"host='" + host + '\'' +
				", port=" + port +
				", encryptedPort=" + encryptedPort +
				", path='" + path + '\'' +
				", delay=" + delay +
				", disableOnlineFw=" + disableOnlineFw +
				", uxtHost='" + uxtHost + '\'' +
				", uxtPort=" + uxtPort +
				", uxtPath='" + uxtPath + '\'' +
				", enableUxt=" + enableUxt +
				", reportedNetworksType=" + reportedNetworksType +
				", " + super.toString() +
				'}';
	}
}

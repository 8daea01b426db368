/*
 * Describes an available update: its size in kbytes, a version number, flags, a title and
 * description, and the host, port and path it is fetched from.
 */
package wefi.cl;

import java.io.Serializable;

public class Update implements Serializable {
	private static final long serialVersionUID = 1L;
	private int kbytes;
	private long wefiVer;
	private int flags;
	private String title;
	private String descr;
	/**
	 * Host, port and path stay separate; no URL is built here, and port is an int that reads 0
	 * until setPort runs.
	 */
	private String host;
	private int port;
	private String path;

	public int getKbytes() {
		return kbytes;
	}
	public void setKbytes(int kbytes) {
		this.kbytes = kbytes;
	}
	public long getWefiVer() {
		return wefiVer;
	}
	public void setWefiVer(long wefiVer) {
		this.wefiVer = wefiVer;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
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
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * The strings are quoted in the output, so a null descr shows as descr='null' while the
	 * numbers print bare.
	 */
	@Override
	public String toString() {
		return "Update{" +
				"kbytes=" + kbytes +
				", wefiVer=" + wefiVer +
				", flags=" + flags +
				", title='" + title + '\'' +
				", descr='" + descr + '\'' +
				", host='" + host + '\'' +
				", port=" + port +
				", path='" + path + '\'' +
				'}';
	}
}

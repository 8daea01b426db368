/*
 * Describes one site entry: a name, URL and path, a body as raw bytes, and one header given as a
 * name and value pair.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class VerSite implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private String path;
	/**
	 * The setter and getter hand over this array itself, so a caller that edits it after setBody
	 * changes this entry too.
	 */
	private byte[] body;
	private String hdrName;
	private String hdrValue;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public byte[] getBody() {
		return body;
	}
	public void setBody(byte[] body) {
		this.body = body;
	}
	public String getHdrName() {
		return hdrName;
	}
	public void setHdrName(String hdrName) {
		this.hdrName = hdrName;
	}
	public String getHdrValue() {
		return hdrValue;
	}
	public void setHdrValue(String hdrValue) {
		this.hdrValue = hdrValue;
	}
	/**
	 * The body prints through Arrays.toString as signed decimal bytes, for example [72, 105] for a
	 * two-byte body, or null when no body is set.
	 */
	@Override
	public String toString() {
		return "VerSite{" +
				"name='" + name + '\'' +
				", url='" + url + '\'' +
				", path='" + path + '\'' +
				", body=" + Arrays.toString(body) +
				", hdrName='" + hdrName + '\'' +
				", hdrValue='" + hdrValue + '\'' +
				'}';
	}
}

/*
 * Pairs a numeric cnrId with a BSSID byte array; the getter and setter pass that array itself, so
 * later edits to it show through this object.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ScanResInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long cnrId;
	private byte[] bssid;

	public long getCnrId() {
		return cnrId;
	}
	public void setCnrId(long cnrId) {
		this.cnrId = cnrId;
	}
	public byte[] getBssid() {
		return bssid;
	}
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}
	@Override
	public String toString() {
		return "ScanResInfo{" +
				"cnrId=" + cnrId +
				", bssid=" + Arrays.toString(bssid) +
				'}';
	}
}

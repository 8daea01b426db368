/*
 * Serializable request made of three optional parts: scan, connectivity and captive. Each part
 * stays null until its setter is called.
 */
package wefi.cl;

import java.io.Serializable;

public class ApReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private ScanReqInfo scanReq;
	private ConnectivityReq connectivityReq;
	private CaptiveReq captiveReq;

	public ScanReqInfo getScanReq() {
		return scanReq;
	}
	public void setScanReq(ScanReqInfo scanReq) {
		this.scanReq = scanReq;
	}
	public ConnectivityReq getConnectivityReq() {
		return connectivityReq;
	}
	public void setConnectivityReq(ConnectivityReq connectReq) {
		this.connectivityReq = connectReq;
	}
	public CaptiveReq getCaptiveReq() {
		return captiveReq;
	}
	public void setCaptiveReq(CaptiveReq captiveReq) {
		this.captiveReq = captiveReq;
	}
	/**
	 * Each part is printed through its own toString, and an unset part prints as "null".
	 */
	@Override
	public String toString() {
		return "ApReq{" +
				"scanReq=" + scanReq +
				", connectivityReq=" + connectivityReq +
				", captiveReq=" + captiveReq +
				'}';
	}
}

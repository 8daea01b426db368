/*
 * Holds a topology request: general request data, a location, a comm-cache request, cell data and
 * a list of access-point entries. The sessionId comes from RequestV10. Each field is a plain
 * holder that is null until set.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ReqTopologyV10 extends RequestV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private GeneralReq generalReq;
	private LocationReq location;
	private CommCacheReq commCacheReq;
	private CellData cellData;
	/**
	 * The access-point list is kept by reference and may be null, empty or contain null elements;
	 * nothing here checks it.
	 */
	private ApReq[] apList;

	public GeneralReq getGeneralReq() {
		return generalReq;
	}
	public void setGeneralReq(GeneralReq generalReq) {
		this.generalReq = generalReq;
	}
	public LocationReq getLocation() {
		return location;
	}
	public void setLocation(LocationReq location) {
		this.location = location;
	}
	public CommCacheReq getCommCacheReq() {
		return commCacheReq;
	}
	public void setCommCacheReq(CommCacheReq commCacheReq) {
		this.commCacheReq = commCacheReq;
	}
	public CellData getCellData() {
		return cellData;
	}
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	public ApReq[] getApList() {
		return apList;
	}
	public void setApList(ApReq[] apList) {
		this.apList = apList;
	}
	@Override
	public String toString() {
		// Each nested object prints through its own toString, and the parent's sessionId text is
		// appended last.
		return "ReqTopologyV10{" +
				"generalReq=" + generalReq +
				", location=" + location +
				", commCacheReq=" + commCacheReq +
				", cellData=" + cellData +
				", apList=" + Arrays.toString(apList) +
				", " + super.toString() +
				'}';
	}
}

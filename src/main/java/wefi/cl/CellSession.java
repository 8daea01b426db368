/*
 * Extends ConnSession with cellular fields: technology ints, a byte mobileHs, an array of
 * CellSubTechData records, and lte, gsm and cdma groups named as in CellData. Like the other beans
 * here it only stores and returns values; nothing copies data from a CellData or checks that
 * cellTech and cellSubTech agree with the list. toString prints these fields first and then
 * appends the superclass's toString, so inherited state shows at the end.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Default Java serialization writes ConnSession's fields only if ConnSession is itself
 * Serializable; otherwise they are skipped and ConnSession needs an accessible no-argument
 * constructor for reading back.
 */
public class CellSession extends ConnSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private int cellTech;
	private int cellSubTech;
	private int telephonyDisplayInfo;
	/**
	 * An int rather than a boolean; the class gives its values no meaning, so callers decide what
	 * each one stands for.
	 */
	private int cellTechChanged;
	private byte mobileHs;
	/**
	 * Held by reference like CellData's arrays; a null list prints as null and an empty one as [].
	 */
	private CellSubTechData[] cellSubTechDataList;
	/**
	 * This group matches CellData's lte fields but lacks lteBandwidth, the band arrays and
	 * nrArfcn, so copying between the two classes has to skip those.
	 */
	private int lteTac;
	private int lteCi;
	private int lteMcc;
	private int lteMnc;
	private int ltePci;
	private int lteRsrp;
	private int lteRsrq;
	private int lteRssnr;
	private int lteEarfcn;
	private int gsmMcc;
	private int gsmMnc;
	private int gsmLac;
	private int gsmCid;
	private int gsmPsc;
	private int gsmArfcn;
	private int gsmBsic;
	private String gsmMccString;
	private String gsmMncString;
	private int cdmaNetworkId;
	private int cdmaSystemId;
	private int cdmaBasestationId;
	private int cdmaLat;
	private int cdmaLong;

	public int getCellTech() {
		return cellTech;
	}
	public void setCellTech(int cellTech) {
		this.cellTech = cellTech;
	}
	public int getCellSubTech() {
		return cellSubTech;
	}
	public void setCellSubTech(int cellSubTech) {
		this.cellSubTech = cellSubTech;
	}
	public int getTelephonyDisplayInfo() {
		return telephonyDisplayInfo;
	}
	public void setTelephonyDisplayInfo(int telephonyDisplayInfo) {
		this.telephonyDisplayInfo = telephonyDisplayInfo;
	}
	public int getCellTechChanged() {
		return cellTechChanged;
	}
	public void setCellTechChanged(int cellTechChanged) {
		this.cellTechChanged = cellTechChanged;
	}
	/**
	 * Byte getter and setter, so values outside -128 to 127 must be narrowed by the caller and
	 * wrap if too large.
	 */
	public byte getMobileHs() {
		return mobileHs;
	}
	public void setMobileHs(byte mobileHs) {
		this.mobileHs = mobileHs;
	}
	/**
	 * Returns the stored array, so edits to its slots or elements change this session.
	 */
	public CellSubTechData[] getCellSubTechDataList() {
		return cellSubTechDataList;
	}
	/**
	 * No copy and no null check; elements may themselves be null, and toString then prints them as
	 * null.
	 */
	public void setCellSubTechDataList(CellSubTechData[] cellSubTechDataList) {
		this.cellSubTechDataList = cellSubTechDataList;
	}
	public int getLteTac() {
		return lteTac;
	}
	public void setLteTac(int lteTac) {
		this.lteTac = lteTac;
	}
	public int getLteCi() {
		return lteCi;
	}
	public void setLteCi(int lteCi) {
		this.lteCi = lteCi;
	}
	public int getLteMcc() {
		return lteMcc;
	}
	public void setLteMcc(int lteMcc) {
		this.lteMcc = lteMcc;
	}
	public int getLteMnc() {
		return lteMnc;
	}
	public void setLteMnc(int lteMnc) {
		this.lteMnc = lteMnc;
	}
	public int getLtePci() {
		return ltePci;
	}
	public void setLtePci(int ltePci) {
		this.ltePci = ltePci;
	}
	public int getLteRsrp() {
		return lteRsrp;
	}
	public void setLteRsrp(int lteRsrp) {
		this.lteRsrp = lteRsrp;
	}
	public int getLteRsrq() {
		return lteRsrq;
	}
	public void setLteRsrq(int lteRsrq) {
		this.lteRsrq = lteRsrq;
	}
	public int getLteRssnr() {
		return lteRssnr;
	}
	public void setLteRssnr(int lteRssnr) {
		this.lteRssnr = lteRssnr;
	}
	public int getLteEarfcn() {
		return lteEarfcn;
	}
	public void setLteEarfcn(int lteEarfcn) {
		this.lteEarfcn = lteEarfcn;
	}
	public int getGsmMcc() {
		return gsmMcc;
	}
	public void setGsmMcc(int gsmMcc) {
		this.gsmMcc = gsmMcc;
	}
	public int getGsmMnc() {
		return gsmMnc;
	}
	public void setGsmMnc(int gsmMnc) {
		this.gsmMnc = gsmMnc;
	}
	public int getGsmLac() {
		return gsmLac;
	}
	public void setGsmLac(int gsmLac) {
		this.gsmLac = gsmLac;
	}
	public int getGsmCid() {
		return gsmCid;
	}
	public void setGsmCid(int gsmCid) {
		this.gsmCid = gsmCid;
	}
	public int getGsmPsc() {
		return gsmPsc;
	}
	public void setGsmPsc(int gsmPsc) {
		this.gsmPsc = gsmPsc;
	}
	public int getGsmArfcn() {
		return gsmArfcn;
	}
	public void setGsmArfcn(int gsmArfcn) {
		this.gsmArfcn = gsmArfcn;
	}
	public int getGsmBsic() {
		return gsmBsic;
	}
	public void setGsmBsic(int gsmBsic) {
		this.gsmBsic = gsmBsic;
	}
	/**
	 * Kept alongside the int gsmMcc and gsmMnc; the int form drops leading zeros, so only these
	 * strings keep such digits.
	 */
	public String getGsmMccString() {
		return gsmMccString;
	}
	public void setGsmMccString(String gsmMccString) {
		this.gsmMccString = gsmMccString;
	}
	public String getGsmMncString() {
		return gsmMncString;
	}
	public void setGsmMncString(String gsmMncString) {
		this.gsmMncString = gsmMncString;
	}
	public int getCdmaNetworkId() {
		return cdmaNetworkId;
	}
	public void setCdmaNetworkId(int cdmaNetworkId) {
		this.cdmaNetworkId = cdmaNetworkId;
	}
	public int getCdmaSystemId() {
		return cdmaSystemId;
	}
	public void setCdmaSystemId(int cdmaSystemId) {
		this.cdmaSystemId = cdmaSystemId;
	}
	public int getCdmaBasestationId() {
		return cdmaBasestationId;
	}
	public void setCdmaBasestationId(int cdmaBasestationId) {
		this.cdmaBasestationId = cdmaBasestationId;
	}
	public int getCdmaLat() {
		return cdmaLat;
	}
	public void setCdmaLat(int cdmaLat) {
		this.cdmaLat = cdmaLat;
	}
	public int getCdmaLong() {
		return cdmaLong;
	}
	public void setCdmaLong(int cdmaLong) {
		this.cdmaLong = cdmaLong;
	}
	@Override
	public String toString() {
		// Arrays.toString prints each CellSubTechData through its own toString, e.g.
		// [CellSubTechData{cellSubTech=...}], and super.toString() goes last inside the braces.
		return "CellSession{" +
				"cellTech=" + cellTech +
				", cellSubTech=" + cellSubTech +
				", telephonyDisplayInfo=" + telephonyDisplayInfo +
				", cellTechChanged=" + cellTechChanged +
				", mobileHs=" + mobileHs +
				", cellSubTechDataList=" + Arrays.toString(cellSubTechDataList) +
				", lteTac=" + lteTac +
				", lteCi=" + lteCi +
				", lteMcc=" + lteMcc +
				", lteMnc=" + lteMnc +
				", ltePci=" + ltePci +
				", lteRsrp=" + lteRsrp +
				", lteRsrq=" + lteRsrq +
				", lteRssnr=" + lteRssnr +
				", lteEarfcn=" + lteEarfcn +
				", gsmMcc=" + gsmMcc +
				", gsmMnc=" + gsmMnc +
				", gsmLac=" + gsmLac +
				", gsmCid=" + gsmCid +
				", gsmPsc=" + gsmPsc +
				", gsmArfcn=" + gsmArfcn +
				", gsmBsic=" + gsmBsic +
				", gsmMccString='" + gsmMccString + '\'' +
				", gsmMncString='" + gsmMncString + '\'' +
				", cdmaNetworkId=" + cdmaNetworkId +
				", cdmaSystemId=" + cdmaSystemId +
				", cdmaBasestationId=" + cdmaBasestationId +
				", cdmaLat=" + cdmaLat +
				", cdmaLong=" + cdmaLong +
				", " + super.toString() +
				'}';
	}
}

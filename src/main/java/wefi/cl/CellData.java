/*
 * Mutable Serializable snapshot of cellular readings: a general part (apn, networkType, signal,
 * qualityGrade, two state bytes, the strings cellId and lac, plmn), then groups prefixed lte, nr,
 * gsm and cdma. No method computes, validates or links these values: each setter stores its
 * argument and each getter returns it, so keeping the groups consistent is up to whoever fills the
 * object. Unset ints read 0 and unset strings and arrays read null, so a stored 0 cannot be told
 * apart from a value never set. toString lists every field in declaration order.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class CellData implements Serializable {
	/**
	 * Fixed at 1, so default serialization keeps reading older streams when fields are added or
	 * removed, but changing a field's type or the class name breaks that.
	 */
	private static final long serialVersionUID = 1L;
	private String apn;
	private int networkType;
	private int signal;
	private int qualityGrade;
	/**
	 * Byte fields hold -128 to 127; callers with int values must cast, and a value such as 200
	 * wraps silently to -56.
	 */
	private byte cellDataState;
	private byte cellAround;
	/**
	 * cellId and lac are strings here, unlike the int gsmCid and gsmLac below; nothing in this
	 * class converts between them.
	 */
	private String cellId;
	private String lac;
	private int plmn;
	private int lteTac;
	private int lteCi;
	private int lteMcc;
	private int lteMnc;
	private int ltePci;
	private int lteRsrp;
	private int lteRsrq;
	private int lteRssnr;
	private int lteEarfcn;
	private int lteBandwidth;
	/**
	 * The three arrays are stored and returned by reference, so changes a caller makes to the
	 * array after setLteBands, or to what getLteBands returns, show up in this object.
	 */
	private int[] lteBands;
	private int[] nrBands;
	/**
	 * nrArfcn is a single int while nrBands is an array; the class does not tie one to the other.
	 */
	private int nrArfcn;
	private int[] cellBandwidths;
	private int gsmMcc;
	private int gsmMnc;
	private int gsmLac;
	private int gsmCid;
	private int gsmPsc;
	private int gsmArfcn;
	private int gsmBsic;
	/**
	 * These strings sit beside the int gsmMcc and gsmMnc; an int cannot keep leading zeros, so
	 * "05" and "5" both become 5, while the string keeps them apart.
	 */
	private String gsmMccString;
	private String gsmMncString;
	private int cdmaNetworkId;
	private int cdmaSystemId;
	private int cdmaBasestationId;
	/**
	 * cdmaLat and cdmaLong are plain ints; no unit or scaling is applied in this class.
	 */
	private int cdmaLat;
	private int cdmaLong;

	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public int getNetworkType() {
		return networkType;
	}
	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public int getQualityGrade() {
		return qualityGrade;
	}
	public void setQualityGrade(int qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
	public byte getCellDataState() {
		return cellDataState;
	}
	public void setCellDataState(byte cellDataState) {
		this.cellDataState = cellDataState;
	}
	public byte getCellAround() {
		return cellAround;
	}
	public void setCellAround(byte cellAround) {
		this.cellAround = cellAround;
	}
	public String getCellId() {
		return cellId;
	}
	public void setCellId(String cellId) {
		this.cellId = cellId;
	}
	public String getLac() {
		return lac;
	}
	public void setLac(String lac) {
		this.lac = lac;
	}
	public int getPlmn() {
		return plmn;
	}
	public void setPlmn(int plmn) {
		this.plmn = plmn;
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
	public int getLteBandwidth() {
		return lteBandwidth;
	}
	public void setLteBandwidth(int lteBandwidth) {
		this.lteBandwidth = lteBandwidth;
	}
	/**
	 * Returns the stored array itself, not a copy, or null if never set.
	 */
	public int[] getLteBands() {
		return lteBands;
	}
	/**
	 * Keeps the caller's array as is; passing null clears it and toString then prints null.
	 */
	public void setLteBands(int[] lteBands) {
		this.lteBands = lteBands;
	}
	public int[] getNrBands() {
		return nrBands;
	}
	public void setNrBands(int[] nrBands) {
		this.nrBands = nrBands;
	}
	public int getNrArfcn() {
		return nrArfcn;
	}
	public void setNrArfcn(int nrArfcn) {
		this.nrArfcn = nrArfcn;
	}
	public int[] getCellBandwidths() {
		return cellBandwidths;
	}
	public void setCellBandwidths(int[] cellBandwidths) {
		this.cellBandwidths = cellBandwidths;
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
		// Arrays go through Arrays.toString so their elements print, e.g. [3, 7], instead of an
		// identity hash; a null array prints null and strings are wrapped in single quotes.
		return "CellData{" +
				"apn='" + apn + '\'' +
				", networkType=" + networkType +
				", signal=" + signal +
				", qualityGrade=" + qualityGrade +
				", cellDataState=" + cellDataState +
				", cellAround=" + cellAround +
				", cellId='" + cellId + '\'' +
				", lac='" + lac + '\'' +
				", plmn=" + plmn +
				", lteTac=" + lteTac +
				", lteCi=" + lteCi +
				", lteMcc=" + lteMcc +
				", lteMnc=" + lteMnc +
				", ltePci=" + ltePci +
				", lteRsrp=" + lteRsrp +
				", lteRsrq=" + lteRsrq +
				", lteRssnr=" + lteRssnr +
				", lteEarfcn=" + lteEarfcn +
				", lteBandwidth=" + lteBandwidth +
				", lteBands=" + Arrays.toString(lteBands) +
				", nrBands=" + Arrays.toString(nrBands) +
				", nrArfcn=" + nrArfcn +
				", cellBandwidths=" + Arrays.toString(cellBandwidths) +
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
				'}';
	}
}

/*
 * Serializable bean holding per-session values: call and SIP counters, API level, two
 * elapsed-realtime readings, an ad id, location provider, per-SIM carrier and display names, and
 * the network operator name. Numeric fields start at -1 and string fields at null until a setter
 * runs. Callers fill the fields through setters, then read them back through getters or flatten
 * them all into name/value pairs with asPairsList.
 */
package wefi.cl;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.os.factories.OsObjects;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

public class SessionData implements Serializable {
    /**
     * Fixed at 1, so Java serialization accepts stored instances as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
	public SessionData(){
		
	}
	/**
	 * All four counters default to -1, so a session whose setters never ran reports "-1" for each
	 * in asPairsList.
	 */
	private long callTime=-1,sipInitNum=-1,sipDropNum=-1,sipTotalNum=-1;
	private int apiLevel=-1;
	private long elapsedRealtime=-1;
	private long srvElapsedRealtime=-1;
	private String adId=null;
	private String encFields=null;
	private String locProviderName=null;
	/**
	 * Each pair holds the carrier name and display name for one SIM slot; the two slots are kept
	 * separately and never merged.
	 */
	private String mCarrierNameSim1=null,mDisplayNameSim1=null;
	private String mCarrierNameSim2=null,mDisplayNameSim2=null;
	private String networkOperatorName=null;
	public long getCallTime() {
		return callTime;
	}
	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}
	public long getSipInitNum() {
		return sipInitNum;
	}
	public void setSipInitNum(long sipInitNum) {
		this.sipInitNum = sipInitNum;
	}
	public long getSipDropNum() {
		return sipDropNum;
	}
	public void setSipDropNum(long sipDropNum) {
		this.sipDropNum = sipDropNum;
	}
	public long getSipTotalNum() {
		return sipTotalNum;
	}
	public void setSipTotalNum(long sipTotalNum) {
		this.sipTotalNum = sipTotalNum;
	}
	public int getApiLevel() {
		return apiLevel;
	}
	public void setApiLevel(int apiLevel) {
		this.apiLevel = apiLevel;
	}
	
	public long getElapsedRealtime() {
		return elapsedRealtime;
	}
	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}
	
	public long getSrvElapsedRealtime() {
		return srvElapsedRealtime;
	}
	
	public void setSrvElapsedRealtime(long srvElapsedRealtime) {
		this.srvElapsedRealtime = srvElapsedRealtime;
	}
	
	/**
	 * Does not read the adId field: it passes the advertising id stored in EnginePrefs to the OS
	 * factory and returns whatever that yields, so a value given to setAdId does not appear here.
	 */
	public String getAdId() {
		final String disabledAdId=EnginePrefs.getInstance().getAdvertisingId();
		return OsObjects.factory().getAdvertisingId(disabledAdId);
	}
	/**
	 * The stored value is read only by asPairsList, not by getAdId.
	 */
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getEncFields() {
		return encFields;
	}
	public void setEncFields(String encFields) {
		this.encFields = encFields;
	}
	public String getLocProviderName() {
		return locProviderName;
	}
	public void setLocProviderName(String locProviderName) {
		this.locProviderName = locProviderName;
	}
	
	public String getDisplayNameSim1() {
		return mDisplayNameSim1;
	}
	public void setDisplayNameSim1(String displayName) {
		this.mDisplayNameSim1 = displayName;
	}
	public String getCarrierNameSim1() {
		return mCarrierNameSim1;
	}
	public void setCarrierNameSim1(String carrierName) {
		this.mCarrierNameSim1 = carrierName;
	}
	public String getDisplayNameSim2() {
		return mDisplayNameSim2;
	}
	public void setDisplayNameSim2(String displayName) {
		this.mDisplayNameSim2 = displayName;
	}
	public String getCarrierNameSim2() {
		return mCarrierNameSim2;
	}
	public void setCarrierNameSim2(String carrierName) {
		this.mCarrierNameSim2 = carrierName;
	}
	public String getNetworkOperatorName() {
		return networkOperatorName;
	}
	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}
	/**
	 * Numeric entries carry their value as text, so every second element is a String. The list is
	 * fixed-size: add and remove throw. Entries follow field declaration order, and unset strings
	 * stay null.
	 */
	public List<Pair<String,String>> asPairsList()
	{
		// String.valueOf renders numbers in decimal, e.g. callTime -1 gives ("callTime","-1") and
		// apiLevel 29 gives ("apiLevel","29"). The adId entry uses the raw field, so it can differ
		// from what getAdId returns.
		return Arrays.asList(
				new Pair<>("callTime", String.valueOf(callTime)),
				new Pair<>("sipInitNum", String.valueOf(sipInitNum)),
				new Pair<>("sipDropNum", String.valueOf(sipDropNum)),
				new Pair<>("sipTotalNum", String.valueOf(sipTotalNum)),
				new Pair<>("apiLevel", String.valueOf(apiLevel)),
				new Pair<>("elapsedRealtime", String.valueOf(elapsedRealtime)),
				new Pair<>("srvElapsedRealtime", String.valueOf(srvElapsedRealtime)),
				new Pair<>("adId",adId),
				new Pair<>("encFields",encFields),
				new Pair<>("locProviderName",locProviderName),
				new Pair<>("mCarrierNameSim1",mCarrierNameSim1),
				new Pair<>("mDisplayNameSim1",mDisplayNameSim1),
				new Pair<>("mCarrierNameSim2",mCarrierNameSim2),
				new Pair<>("mDisplayNameSim2",mDisplayNameSim2),
				new Pair<>("networkOperatorName",networkOperatorName)
		);

	}

	
}

/*
 * Satisfies WfUxtItf with bodies that do nothing. Each void method is empty, ignores its arguments
 * and keeps no state, so any call order or repetition has no effect. Each method with a result
 * returns a fixed value: 0, or null for device data. Instances come only from Create, since the
 * constructor is private.
 */
package uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.TMotionType;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Map;

/**
 * This is a NULL implementation of WfUxtItf.
 * */
public class WfNoUxt  implements WfUxtItf
{
	public static WfNoUxt Create ()
	{
		return new WfNoUxt ();
	}

	private WfNoUxt ()
	{
	}

	@Override
	public void Activate_CALLSBACK() {
		
	}

	@Override
	public void Deactivate() {
	}

	@Override
	public void LaunchFileCreation_CALLSBACK(boolean forUpload,	boolean isForceCreation) {
		
	}

	@Override
	public void UploadAllFiles() {
		
	}

	@Override
	public void OnTimePolling() {
		
	}

	@Override
	public void OnConfigParamsChange() {
		
	}

	@Override
	public void OnIncomingCall(long currTimestamp) {
		
	}

	@Override
	public void OnOutgoingCall(long currTimestamp) {		
	}

	@Override
	public void OnEndedCall(long currTimestamp) {
		
	}

	@Override
	public void OnUnansweredCall(long currTimestamp) {
		
	}

	@Override
	public long OnCustomCounterOperation(long timestamp, final String org, final String name, TCounterOperation op, long param) {
		// Always 0, whatever the operation, counter name or parameter, so callers reading a
		// counter value through this object always see zero.
		return 0;
	}

	@Override
	public void OnUeidAvailabilityChance() {
		
	}

	@Override
	public void OnWifiAssociationEnded(long duration, boolean success, final AccessPointItf ap, long nTimeStamp) {		
	}

	@Override
	public void OnWifiDhcpEnded(long duration, boolean success,	final AccessPointItf ap, long nTimeStamp) {		
	}

	/**
	 * Connection data and the rx/tx reference counters are dropped; later OnWifiTraffic calls have
	 * no baseline to compare against.
	 */
	@Override
	public void OnWifiConnected(final AccessPointItf ap, long rx, long tx, long nTimeStamp) {
		
	}

	@Override
	public void OnWifiDisconnected(long currTime) {
		
	}

	@Override
	public void OnWifiLinkSpeedChanged(int currRate, long currTimestamp) {
		
	}

	@Override
	public void OnWifiRssiChanged(long currTimestamp, byte rssi) {
		
	}

	@Override
	public void OnWifiTraffic(long currRx, long currTx, long currTime) {		
	}

	@Override
	public void OnCellConnected(final WfCellItf celData, int downSpeed, long celRxInit, long celTxInit, long currTimestamp) {
	}

	@Override
	public void OnCellDisconnected(long currTime) {
	}

	@Override
	public void OnCellIdChange(final WfCellItf celData, long rxRef, long txRef, long timestamp) {
	}

	@Override
	public void OnCellTechChange(final WfCellItf celData, long rxRef, long txRef, long timestamp) {
	}

	@Override
	public void OnCellTraffic(long currRx, long currTx, long currTime) {
	}

	@Override
	public void OnCellRssiChanged(long currTimestamp, byte signalStrength) {
	}

	@Override
	public void setBarPressure(final int pressure, final long timestamp) {
	}
    @Override
    public void setMotionType(final TMotionType motionType, final byte confidence, final long timestamp) {
    }


	@Override
	public void OnCellEcioChanged(int Ecio, long timestamp) {
	}

	@Override
	public void OnCellBerChanged(int ber, long timestamp) {
	}

	@Override
	public void OnForegroundReport(long currTimestamp, final String appName, final String apiAppName) {
	}

	@Override
	public void OnCncUpdate(int currCnC) {
	}

	@Override
	public void SetAppCategories(Map<String, String> apps) {
	}

	@Override
	public void OnAppInstalled(long currTimestamp, final String appName, final String version) {
	}

	@Override
	public void OnAppUninstalled(long currTimestamp, final String appName, final String version) {	
	}

	@Override
	public void OnAppUpgraded(long currTimestamp, final String appName, final String version) {
	}

	@Override
	public void OnApplicationTraffic(long currTimestamp, ArrayList<ApplicationTraffic> lst) {
	}
	
	@Override
	public void OnAppSessionsStateChanged(boolean isEnabled) {
	}	
	
	@Override
	public void OnProfileChanged(long currTimestamp, boolean isRemoved, long uniqueId, Ssid ssid, TProfileModifier profileModifier){
	}	

	@Override
	public int UeidHash() {
		// Always 0 for every call.
		return 0;
	}
	
	@Override
	public void OnScanReceived(final ArrayList<AccessPointItf> scanList,	long nTimeStamp){		
	}

	@Override
	public WfDeviceAndOsItf GetDeviceAndOsData() {
		// Always null; code that dereferences the result throws NullPointerException.
		return null;
	}

	@Override
	public void OnInternetResult(final Ssid ssid, final Bssid bssid, boolean isInternet, long duration, long timestamp) {		
	}

	@Override
	public void OnLatency(long currentTime, TConnType connType, long latencyTimeMilli) {		
	}

	@Override
	public long GetFileStartTimestamp() {
		// Always 0, with no file ever started.
		return 0;
	}
}

/*
 * Declares the calls a UXT component accepts beyond WfUxtReadOnlyItf: device, network, call, app
 * and sensor events to record, plus lifecycle and file control. Most methods that report an event
 * carry the event's time as a long, and every method returns nothing except UeidHash and
 * OnCustomCounterOperation. File work starts through LaunchFileCreation_CALLSBACK and
 * UploadAllFiles, and collection is switched on and off with Activate_CALLSBACK and Deactivate.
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
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Map;

public interface WfUxtItf extends WfUxtReadOnlyItf
{

    public abstract void OnTimePolling();

    public abstract void OnCncUpdate(int cnc);

    public abstract void OnConfigParamsChange();

    public abstract void OnUeidAvailabilityChance();

    public abstract int UeidHash();

    public abstract void OnScanReceived(final ArrayList<AccessPointItf> scanResults, long timestamp);

    public abstract void OnWifiAssociationEnded(long timestamp, boolean associated, final AccessPointItf ap,
                                                long reason);

    public abstract void OnWifiConnected(final AccessPointItf ap, long timestamp, long addrMask, long reason);

    public abstract void OnWifiDisconnected(long timestamp);

    public abstract void OnWifiLinkSpeedChanged(int linkSpeed, long timestamp);

    /**
     * The timestamp comes first here but last in OnWifiLinkSpeedChanged; rssi is a Java byte, so
     * only values from -128 to 127 can be passed.
     */
    public abstract void OnWifiRssiChanged(long timestamp, byte rssi);

    /**
     * Argument order differs from OnCellIdChange and OnCellTechChange: here tech comes before the
     * timestamp, while there the timestamp follows the cell directly. The trailing ids and tech
     * values are all long, so a swapped call still compiles.
     */
    public abstract void OnCellConnected(final WfCellItf cI, int tech, long timestamp, long cellid,
                                         long regionid);

    public abstract void OnCellIdChange(final WfCellItf cI, long timestamp, long cellId, long regionId);

    public abstract void OnCellTechChange(final WfCellItf cI, long timestamp, long tech, long subtech);

    public abstract void OnCellDisconnected(long timestamp);

    public abstract void OnCellRssiChanged(long timestamp, byte rssi);

    public abstract void OnCellEcioChanged(int strength, long timestamp);

    public abstract void OnCellBerChanged(int ber, long timestamp);

    /**
     * bytesIn, bytesOut and timestamp are all long, so the compiler cannot catch arguments passed
     * in the wrong order; the same holds for OnCellTraffic.
     */
    public abstract void OnWifiTraffic(long bytesIn, long bytesOut, long timestamp);

    public abstract void OnCellTraffic(long bytesIn, long bytesOut, long timestamp);

    public abstract void OnLatency(long latency, TConnType connType, long timestamp);

    public abstract void OnOutgoingCall(long timestamp);

    public abstract void OnUnansweredCall(long timestamp);

    public abstract void OnEndedCall(long timestamp);

    public abstract void OnIncomingCall(long timestamp);

    public abstract void OnAppInstalled(long timestamp, final String appPackage, final String installingPackage);

    public abstract void OnAppUninstalled(long timestamp, final String appName, final String installingPackage);

    public abstract void OnAppUpgraded(long timestamp, final String appName, final String installingPackage);

    public abstract void OnForegroundReport(long timestamp, final String appPackage, final String appName);

    public abstract void OnProfileChanged(long timestamp, boolean secure, long profileId, Ssid profileSsid,
                                          TProfileModifier modifier);

    public abstract void OnWifiDhcpEnded(long timestamp, boolean connected, final AccessPointItf ap, long ipAddress);

    /**
     * This declaration has no public abstract modifiers, unlike the others, but interface methods
     * are public and abstract anyway, so implementers see no difference.
     */
    void OnInternetResult(final Ssid ssid, final Bssid bssid, boolean isMetered, long timestamp, long latency);

    public abstract void OnApplicationTraffic(long timestamp, ArrayList<ApplicationTraffic> appTraffics);

    public long OnCustomCounterOperation(long timestamp, final String counterName, final String groupName,
                                         TCounterOperation operation, long value);

    public abstract void LaunchFileCreation_CALLSBACK(boolean moment, boolean reallyDump);

    public abstract void UploadAllFiles();

    public abstract void Activate_CALLSBACK();

    public abstract void Deactivate();

    public abstract void OnAppSessionsStateChanged(boolean enabled);

    public abstract void setMotionType(TMotionType newMotionType, byte confidence, long timestamp);

    public abstract void setBarPressure(int pressure, long timestamp);

    public abstract void SetAppCategories(Map<String, String> categories);


}

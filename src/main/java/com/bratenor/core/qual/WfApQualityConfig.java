/*
 * Copies eleven WiFi policy settings from the configuration tree under /wefi/runtime/policy/wifi
 * into static fields of WfApQuality, and keeps them current. Create registers the instance as an
 * observer of each key first, then reads every current value, passing the matching getter from
 * conf.GetDefaults() as the last argument. Later create and change notifications go through
 * HandleConfigValue, which finds the key by its full path and overwrites the one matching static
 * field. Settings given in seconds are stored as milliseconds on both paths, so readers of
 * WfApQuality always see milliseconds.
 */
package com.bratenor.core.qual;

import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;

import conf.WfConfDefaultsItf;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

public class WfApQualityConfig implements WfConfigObserverItf {

    private final static String module = "WfApQualityConfig";

    /**
     * Returns nothing because every value it fills is a static field of WfApQuality, not state on
     * the created object.
     */
    public static void Create (WfConfigItf conf)
    {
        WfApQualityConfig config = new WfApQualityConfig();
        config.Construct(conf);
    }

    private WfApQualityConfig()
    {

    }

    private void Construct (WfConfigItf conf)
    {
        // These full paths must be spelled exactly like the ones rebuilt in HandleConfigValue,
        // because notifications are matched only by string equality on the full path.
        String rssi_min_for_connecting    = ApQualityFullPath("rssi_min_for_connecting");
        String rssi_min_to_remain_connected    = ApQualityFullPath("rssi_min_to_remain_connected");
        String opn_rssi_min_for_connecting    = ApQualityFullPath("opn_rssi_min_for_connecting");
        String opn_rssi_min_to_remain_connected    = ApQualityFullPath("opn_rssi_min_to_remain_connected");
        String count_min_rssi_scans    = ApQualityFullPath("count_min_rssi_scans");
        String count_bad_rssi_scans    = ApQualityFullPath("count_bad_rssi_scans");
        String count_better_wifi_scans    = ApQualityFullPath("count_better_wifi_scans");
        String signif_rssi_change_to_scan    = ApQualityFullPath("signif_rssi_change_to_scan");
        String conn_penalty_period    = ApQualityFullPath("conn_penalty_period_sec");
        String inet_penalty_period    = ApQualityFullPath("inet_penalty_period_sec");
        String tm_remove_from_blacklist    = ApQualityFullPath("tm_remove_from_blacklist_sec");

        // If any AddObserver call throws, the keys after it in this list are never registered and
        // will not follow later changes. Reading the current values below still runs.
        try {
            conf.AddObserver(rssi_min_for_connecting, this);
            conf.AddObserver(rssi_min_to_remain_connected, this);
            conf.AddObserver(opn_rssi_min_for_connecting, this);
            conf.AddObserver(opn_rssi_min_to_remain_connected, this);
            conf.AddObserver(count_min_rssi_scans, this);
            conf.AddObserver(count_bad_rssi_scans, this);
            conf.AddObserver(count_better_wifi_scans, this);
            conf.AddObserver(signif_rssi_change_to_scan, this);
            conf.AddObserver(inet_penalty_period, this);
            conf.AddObserver(conn_penalty_period, this);
            conf.AddObserver(tm_remove_from_blacklist, this);
        }
        catch (Exception e)
        {
            WfLog.Err(module, "Adding observer to WfConfig failed");
        }

        // Filling in current values
        String keyPath = ApQualityKeyPath();

        WfConfDefaultsItf defaults = conf.GetDefaults();

        // Each read uses the directory path and the bare key name, while the observers above were
        // registered with the combined full path.
        WfApQuality.mMinRssiForConnecting = conf.GetInt32(keyPath,"rssi_min_for_connecting", defaults.GetMinRssiForConnecting());
        WfApQuality.mMinRssiToRemainConnected = conf.GetInt32(keyPath,"rssi_min_to_remain_connected", defaults.GetMinRssiToRemainConnected());
        WfApQuality.mOpnMinRssiForConnecting = conf.GetInt32(keyPath,"opn_rssi_min_for_connecting", defaults.GetOpnMinRssiForConnecting());
        WfApQuality.mOpnMinRssiToRemainConnected = conf.GetInt32(keyPath,"opn_rssi_min_to_remain_connected", defaults.GetOpnMinRssiToRemainConnected());
        WfApQuality.mCountMinRssiScans = conf.GetInt32(keyPath,"count_min_rssi_scans", defaults.GetCountMinRssiScans());
        WfApQuality.mCountBadRssiScans = conf.GetInt32(keyPath,"count_bad_rssi_scans", defaults.GetCountBadRssiScans());
        WfApQuality.mCountBetterWifiScans = conf.GetInt32(keyPath,"count_better_wifi_scans", defaults.GetCountBetterWifiScans());
        WfApQuality.mSignifRssiChangeToScan = conf.GetInt32(keyPath,"signif_rssi_change_to_scan", defaults.GetSignifRssiChangeToScan());

        // Multiplying by 1000 turns seconds into milliseconds, e.g. 30 becomes 30000.
        WfApQuality.mInetPenaltyPeriodMillis = conf.GetInt64(keyPath,"inet_penalty_period_sec", defaults.GetInetPenaltyPeriodSec()) * 1000;
        WfApQuality.mConnPenaltyPeriodMillis = conf.GetInt64(keyPath,"conn_penalty_period_sec", defaults.GetConnPenaltyPeriodSec()) * 1000;
        WfApQuality.mTmRemoveFromBlacklistMillis = conf.GetInt64(keyPath,"tm_remove_from_blacklist_sec", defaults.GetTmRemoveFromBlacklistSec()) * 1000;
    }

    private String ApQualityFullPath (final String valKey)
    {
        String keyPath = ApQualityKeyPath();
        // For example, "count_bad_rssi_scans" gives
        // "/wefi/runtime/policy/wifi/count_bad_rssi_scans".
        return keyPath + '/' + valKey;
    }

    private String ApQualityKeyPath ()
    {
        return "/wefi/runtime" + '/' + "policy" + '/' + "wifi";
    }

    @Override
    public void WfConfig_OnValueCreated (final String fullPath, WfConfigValueItf value)
    {
        // A newly created value is handled exactly like a changed one, so a key added after
        // startup also takes effect.
        HandleConfigValue(fullPath, value);
    }

    @Override
    public void WfConfig_OnValueChanged  (final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
    {
        // Only the new value matters; the old one is ignored.
        HandleConfigValue(fullPath, newValue);
    }

    /**
     * When a key is removed, WfApQuality keeps the last value it was given rather than going back
     * to the default.
     */
    @Override
    public void WfConfig_OnValueRemoved  (final String fullPath, WfConfigValueItf oldValue)
    {
        // nothing to do
    }

    ///////////////////////////////////////////////////////
    //
    // Implementation
    //
    ///////////////////////////////////////////////////////

    private void HandleConfigValue (final String fullPath, WfConfigValueItf value)
    {
        // The paths are rebuilt on every notification. Any Throwable, such as a value of the wrong
        // type, becomes a crash report that names the path and does not reach the configuration
        // caller.
        try {
            String rssi_min_for_connecting    = ApQualityFullPath("rssi_min_for_connecting");
            String rssi_min_to_remain_connected    = ApQualityFullPath("rssi_min_to_remain_connected");
            String opn_rssi_min_for_connecting    = ApQualityFullPath("opn_rssi_min_for_connecting");
            String opn_rssi_min_to_remain_connected    = ApQualityFullPath("opn_rssi_min_to_remain_connected");
            String count_min_rssi_scans    = ApQualityFullPath("count_min_rssi_scans");
            String count_bad_rssi_scans    = ApQualityFullPath("count_bad_rssi_scans");
            String count_better_wifi_scans    = ApQualityFullPath("count_better_wifi_scans");
            String signif_rssi_change_to_scan    = ApQualityFullPath("signif_rssi_change_to_scan");
            String conn_penalty_period    = ApQualityFullPath("conn_penalty_period_sec");
            String inet_penalty_period    = ApQualityFullPath("inet_penalty_period_sec");
            String tm_remove_from_blacklist    = ApQualityFullPath("tm_remove_from_blacklist_sec");

            // A path that matches none of the branches is ignored.
            if (fullPath.equals(rssi_min_for_connecting)) {
                WfApQuality.mMinRssiForConnecting = value.GetInt32Prmtv();
            } else if (fullPath.equals(rssi_min_to_remain_connected)) {
                WfApQuality.mMinRssiToRemainConnected = value.GetInt32Prmtv();
            } else if (fullPath.equals(opn_rssi_min_for_connecting)) {
                WfApQuality.mOpnMinRssiForConnecting = value.GetInt32Prmtv();
            } else if (fullPath.equals(opn_rssi_min_to_remain_connected)) {
                WfApQuality.mOpnMinRssiToRemainConnected = value.GetInt32Prmtv();
            } else if (fullPath.equals(count_min_rssi_scans)) {
                WfApQuality.mCountMinRssiScans = value.GetInt32Prmtv();
            } else if (fullPath.equals(count_bad_rssi_scans)) {
                WfApQuality.mCountBadRssiScans = value.GetInt32Prmtv();
            } else if (fullPath.equals(count_better_wifi_scans)) {
                WfApQuality.mCountBetterWifiScans = value.GetInt32Prmtv();
            } else if (fullPath.equals(signif_rssi_change_to_scan)) {
                WfApQuality.mSignifRssiChangeToScan = value.GetInt32Prmtv();
            } else if (fullPath.equals(inet_penalty_period)) {
                // This applies the same seconds-to-milliseconds conversion as Construct, so values
                // from startup and from later updates use one unit.
                WfApQuality.mInetPenaltyPeriodMillis = value.GetInt64Prmtv() * 1000;
            } else if (fullPath.equals(conn_penalty_period)) {
                WfApQuality.mConnPenaltyPeriodMillis = value.GetInt64Prmtv() * 1000;
            } else if (fullPath.equals(tm_remove_from_blacklist)) {
                WfApQuality.mTmRemoveFromBlacklistMillis = value.GetInt64Prmtv() * 1000;
            }

        }
        catch (Throwable e)
        {
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to handle configuration value",e,"fullPath = "+fullPath);
        }
    }
}

/*
 * Static registry through which behaviour code reaches device and network services. Each setter
 * stores one provider in a static field, and the getters and _CALLSBACK methods forward to that
 * provider. No field is set by default, so each setter must run before its matching getters. Only
 * ActivePackageGroup, Groups, Cnc and GetCacheFiles check for a missing provider; they fall back
 * to -1, the null string, 0 or null. The other forwarding methods dereference their field directly
 * and throw NullPointerException when it is unset.
 */
package com.bratenor.behave.meta;

import com.bratenor.behave.BehaviorApProviderDataItf;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorCacheFileDataItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorFileUploadProviderItf;
import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.lang.WfStringUtils;

import java.util.ArrayList;

public class WfBehaveMeta {
    /**
     * Public and mutable, it starts empty and is not read by any method in this class.
     */
    public static String mServerHostname = "";
    /**
     * Each provider field is null until its setter runs, and a later setter call replaces it
     * whole.
     */
    private static BehaviorApProviderItf mAccessPointsProvider;
    private static WfCellDataSupplierItf mCellDataSupplier;
    private static WfWimaxDataSupplierItf mWimaxDataSupplier;
    private static BehaviorEngineStateProviderItf mEngineStateProvider;
    private static BehaviorCacheDataProviderItf mCacheDataProvider;
    private static WfDeviceAndOsItf mDeviceAndOsProvider;
    private static WfSystemStateMgrItf mSystemStateMgr;
    private static WfLocationMgrItf mLocationMgr;
    private static WfPermissionsInfoItf mPermissionsInfo;
    private static WefiSessionDataItf mSessionData;
    private static WfPackageSupplierItf mPackageSupplier;
    private static BehaviorFileUploadProviderItf mFileUploadProvider;
    private static WfCurrentConnectionsStatusItf mConnectionStatus;

    // CALLBACKS

    public static int ActivePackageGroup_CALLSBACK()
    {
        // -1 stands for no group when no cache provider is set.
        if (mCacheDataProvider != null)
            return mCacheDataProvider.BehaviorCacheDataProvider_GetGroupId();
        else
            return -1;
    }

    public static String Groups_CALLSBACK()
    {
        // Without an engine state provider the result is WfStringUtils.NullString() rather than a
        // plain null.
        if (mEngineStateProvider == null)
            return WfStringUtils.NullString();
        return mEngineStateProvider.BehaviorEngineStateProvider_GetGroups();
    }

    public static long Cnc_CALLSBACK()
    {
        // 0 is returned when no engine state provider is set.
        if (mEngineStateProvider == null)
            return 0;
        return mEngineStateProvider.BehaviorEngineStateProvider_GetCnc();
    }

    public static ArrayList<BehaviorCacheFileDataItf> GetCacheFiles_CALLSBACK(final String mCacheFolderPath)
    {
        // Returns null, not an empty list, when no cache provider is set, so callers must check
        // before iterating.
        if (mCacheDataProvider == null)
            return null;

        return mCacheDataProvider.BehaviorCacheDataProvider_GetCacheFiles(mCacheFolderPath);
    }

    public static int GetBatteryChargePercent_CALLSBACK()
    {
        // No null check: calling before SetSystemStateMgr throws NullPointerException. The same
        // holds for the other system state getters and observer methods below.
        return mSystemStateMgr.GetBatteryChargePercent();
    }

    public static TBatteryChargingState GetBatteryCharge_CALLSBACK()
    {
        return mSystemStateMgr.GetBatteryCharge();
    }

    public static TMobileHotspotState GetMobileHotspotState_CALLSBACK()
    {
        return mSystemStateMgr.GetMobileHotspotState();
    }

    public static TScreenLock GetScreenLock_CALLSBACK()
    {
        return mSystemStateMgr.GetScreenLock();
    }

    public static TScreenState GetScreenState_CALLSBACK()
    {
        return mSystemStateMgr.GetScreenState();
    }

    /**
     * The observer is registered on the manager current at call time. Replacing the manager later
     * through SetSystemStateMgr does not move existing observers to it.
     */
    public static void AddSystemStateObserver(final WfSystemStateMgrObserverItf systemStateMgrObserver)
    {
        mSystemStateMgr.AddObserver(systemStateMgrObserver);
    }

    public static void RemoveSystemStateObserver(final WfSystemStateMgrObserverItf systemStateMgrObserver)
    {
        mSystemStateMgr.RemoveObserver(systemStateMgrObserver);
    }

    /**
     * Returns the provider itself, which is null if SetDeviceAndOsProvider has not run.
     * GetPermissionsInfo and GetSessionData behave the same way.
     */
    public static WfDeviceAndOsItf GetDeviceAndOsData()
    {
        return mDeviceAndOsProvider;
    }

    public static WfPermissionsInfoItf GetPermissionsInfo()
    {
        return mPermissionsInfo;
    }

    public static WefiSessionDataItf GetSessionData()
    {
        return mSessionData;
    }

    /**
     * Unlike GetDeviceAndOsData, this and the device getters below dereference the provider, so
     * they throw if it is unset.
     */
    public static String GetHomeCarrier_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetHomeCarrier();
    }

    public static String GetSimOperatorId_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetSimOperatorId();
    }

    public static String GetHomeCarrierPlmn_CALLBACK()
    {
        return mDeviceAndOsProvider.GetCarrierPlmn();
    }

    public static String GetManufacturer_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetManufacturer();
    }

    public static String GetModel_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetModel();
    }

    public static TOsCode GetOsCode_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetOsCode();
    }

    public static String GetOsVersionString_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetOsVersionString();
    }

    public static String GetUeid_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetUeid();
    }

    public static String GetUuid_CALLSBACK()
    {
        return mDeviceAndOsProvider.GetUuid();
    }

    /**
     * Forwards to the package supplier, which must already be set.
     */
    public static ArrayList<WfPackageItf> GetPackages_CALLSBACK()
    {
        return mPackageSupplier.GetPackages();
    }

    /**
     * As with system state observers, registration goes to the location manager set at this
     * moment. A later SetLocationMgr leaves it on the old one.
     */
    public static void AddLocationObserver(final WfLocationMgrObserverItf iPolicyLocationObserver)
    {
        mLocationMgr.AddObserver(iPolicyLocationObserver);
    }

    public static void RemoveLocationObserver(final WfLocationMgrObserverItf iPolicyLocationObserver)
    {
        mLocationMgr.RemoveObserver(iPolicyLocationObserver);
    }

    /**
     * nAgeThresh is passed through unchanged; its unit and the freshness rule belong to the
     * location manager.
     */
    public static boolean HasFreshLocation(final long nAgeThresh)
    {
        return mLocationMgr.HasFreshLocation(nAgeThresh);
    }

    /**
     * Unlike Groups and Cnc, the conn-mode getters have no null check on the engine state
     * provider.
     */
    public static TConnMode GetConnMode_CALLSBACK()
    {
        return mEngineStateProvider.BehaviorEngineStateProvider_GetConnMode();
    }

    public static TConnModeReason GetConnModeReason_CALLSBACK()
    {
        return mEngineStateProvider.BehaviorEngineStateProvider_GetConnModeReason();
    }

    /**
     * All access point getters forward to the access point provider without a null check.
     */
    public static TConnFilter GetConnFilter_CALLSBACK()
    {
        return mAccessPointsProvider.BehaviorApProvider_GetConnFilter();
    }

    public static int GetConnectedGrade_CALLSBACK()
    {
        return mAccessPointsProvider.BehaviorApProvider_GetConnectedGrade();
    }

    public static double GetConnectedCapex_CALLSBACK()
    {
        return mAccessPointsProvider.BehaviorApProvider_GetConnectedCapex();
    }

    public static double GetConnectedOpex_CALLSBACK()
    {
        return mAccessPointsProvider.BehaviorApProvider_GetConnectedOpex();
    }

    public static int GetConnectedOpnNetworkId_CALLSBACK()
    {
        return mAccessPointsProvider.BehaviorApProvider_GetConnectedOpnNetworkId();
    }

    public static BehaviorApProviderDataItf GetAccessPointData_CALLSBACK(final boolean calledFromBehaviour)
    {
        // The flag is handed to the provider unchanged.
        return mAccessPointsProvider.BehaviorApProvider_GetAllData(calledFromBehaviour);
    }

    public static ArrayList<AccessPointItf> GetAccesPointList_CALLSBACK()
    {
        return mAccessPointsProvider.BehaviorApProvider_GetApList();
    }

    public static WfCellItf GetCellData_CALLSBACK()
    {
        // Cell and WiMAX getters forward to their suppliers without a null check.
        return mCellDataSupplier.GetCellData();
    }

    public static int GetCellQuality_CALLSBACK()
    {
        return mCellDataSupplier.GetCellQuality();
    }

    public static WfWimaxItf GetWimaxData_CALLSBACK()
    {
        return mWimaxDataSupplier.GetWimaxData();
    }

    public static void UploadFile(final String filePath, final String hostUrl, final BehaviorFileUploadStatusItf fileUploadStatusIf)
    {
        // Both the connection status and the upload provider must be set. The main connection type
        // is read at call time and handed to the upload, together with the path, URL and status
        // callback.
        TConnType type = mConnectionStatus.GetMainConnection();
        mFileUploadProvider.BehaviorFileUploadProvider_UploadFile(filePath, hostUrl, type, fileUploadStatusIf);
    }

    /**
     * Setters store the reference as given with no null check. Passing null clears a provider: the
     * four checked callbacks then fall back to their defaults, and the other forwarding methods
     * throw.
     */
    public static void SetCellDataSupplier(final WfCellDataSupplierItf cellDataSupplier)
    {
        mCellDataSupplier = cellDataSupplier;
    }

    public static void SetWimaxDataSupplier(final WfWimaxDataSupplierItf wimaxDataSupplier)
    {
        mWimaxDataSupplier = wimaxDataSupplier;
    }

    public static void SetAccessPointProvider(final BehaviorApProviderItf accessPointProvider)
    {
        mAccessPointsProvider = accessPointProvider;
    }

    public static void SetEngineStateProvider(final BehaviorEngineStateProviderItf engineStateProvider)
    {
        mEngineStateProvider = engineStateProvider;
    }

    public static void SetCacheDataProvider(final BehaviorCacheDataProviderItf cacheDataProvider)
    {
        mCacheDataProvider = cacheDataProvider;
    }

    public static void SetSystemStateMgr(final WfSystemStateMgrItf systemStateMgr)
    {
        mSystemStateMgr = systemStateMgr;
    }

    public static void SetDeviceAndOsProvider(final WfDeviceAndOsItf deviceAndOsProvider)
    {
        mDeviceAndOsProvider = deviceAndOsProvider;
    }

    public static void SetPackageSupplier(final WfPackageSupplierItf packageSupplier)
    {
        mPackageSupplier = packageSupplier;
    }

    public static void SetPermissionsInfo(final WfPermissionsInfoItf permissionsInfo)
    {
        mPermissionsInfo = permissionsInfo;
    }

    public static void SetSessionData(final WefiSessionDataItf sessionData)
    {
        mSessionData = sessionData;
    }

    public static void SetLocationMgr(final WfLocationMgrItf locationMgr)
    {
        mLocationMgr = locationMgr;
    }

    public static void SetFileUploadProvider(final BehaviorFileUploadProviderItf fileUploadProvider)
    {
        mFileUploadProvider = fileUploadProvider;
    }

    public static void SetCurrentConnectionStatus(final WfCurrentConnectionsStatusItf connectionStatus)
    {
        mConnectionStatus = connectionStatus;
    }

    public static WfPackageItf GetCurrnetPackage_CALLSBACK()
    {
        // Uses the same package supplier as GetPackages_CALLSBACK, so SetPackageSupplier must run
        // first.
        return mPackageSupplier.GetCurrentPackage();
    }

}

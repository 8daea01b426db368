/*
 * Fills the server talker's request objects through their setters. Topology data gets only the
 * local IP. Register and connect data both receive OS info from setOsInfo first, then their own
 * fields. Register adds identifiers, the device model, screen size, seconds since install and
 * campaign data from the engine preferences. Connect adds operator and SIM names, plus telephony
 * values as strings when the OS state has cell info.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bratenor.engine.EngineContext;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.util.base.WeFiTimeType;

import srvr.DataSetterConnectItf;
import srvr.DataSetterRegisterAndConnectItf;
import srvr.DataSetterRegisterItf;
import srvr.DataSetterTopologyItf;
import srvr.ServerTalkerDataSupplierItf;

/**
 * Fills the register, connect and topology requests of the server talker with what the device
 * and the engine know.
 */
public class ServerTalkerDataSupplierImpl implements ServerTalkerDataSupplierItf {

    private final EngineContext m_engnCtx;

    public ServerTalkerDataSupplierImpl(EngineContext engnCtx) {
        m_engnCtx = engnCtx;
    }

    @Override
    public TConnType GetConnectionType() {
        return OsObjects.factory().connectivityMngr().getActiveConnectionType();
    }

    @Override
    public TOsCode GetOsCode() {
        return TOsCode.OSC_ANDROID;
    }

    @Override
    public void GetTopologyData(DataSetterTopologyItf data) {
        // Topology data holds only the Wi-Fi IP as text.
        data.SetClientLocalIp(OsObjects.factory().wifiCmds().getIpAsStr());
    }

    @Override
    public void GetRegisterData(DataSetterRegisterItf data) {
        setOsInfo(data);
        EnginePrefs prefs = EnginePrefs.getInstance();
        // The advertising id is set only when the preference allows it; otherwise its setter is
        // never called.
        if (prefs.getSendAdvertisingId()) {
            data.SetAdvertisingId(prefs.getAdvertisingId());
        }
        data.SetMobileEquipmentId(OsObjects.factory().cellCmds().getDeviceId());
        data.SetUuid(OsObjects.factory().getUUID());
        data.SetUniqueId(OsObjects.factory().userId());
        data.SetPersistentDeviceId(OsObjects.factory().persistentDeviceId());
        data.SetManufacturer(Build.MANUFACTURER);
        data.SetModel(Build.MODEL);
        DisplayMetrics dm = SingleWeFiApp.getInstance().App().getResources().getDisplayMetrics();
        data.SetScreenResolution(dm.widthPixels, dm.heightPixels);
        long installTime = prefs.installTime();
        // An unset install time of 0 gives 0. Otherwise milliseconds become seconds, so 90,000 ms
        // since install gives 90.
        long sinceInstall = installTime > 0 ? (WeFiTimeType.currentTimeMillis() - installTime) / 1000 : 0;
        // Clamped to 0..Integer.MAX_VALUE before the cast, so a clock set back before the install
        // time sends 0 instead of a negative count.
        data.SetSecondsSinceInstallation((int) Math.max(0, Math.min(Integer.MAX_VALUE, sinceInstall)));
        // The literal zeros and null are fixed campaign values; the last server-talk stop time
        // comes from the service context.
        data.SetCampaign(prefs.getCampaignID(), prefs.getChannelID(), 0, 0, prefs.getInstallationTag(), 0,
                SingleServiceContext.getInstance().getLastStopServerTalkTime(), null);
    }

    @Override
    public void GetConnectData(DataSetterConnectItf data) {
        setOsInfo(data);
        CellCommands cell = OsObjects.factory().cellCmds();
        data.SetDeviceSupports5G(SingleWeFiApp.getInstance().isDeviceSupports5G());
        data.SetNetworkOperator(cell.getNetworkOperator());
        data.SetSimOperatorId(cell.getSimOperator());
        data.SetCellOperator(cell.getNetworkOperatorName());
        data.SetCarrierNameSim1(cell.getCarrierNameSim1());
        data.SetDisplayNameSim1(cell.getDisplayNameSim1());
        data.SetCarrierNameSim2(cell.getCarrierNameSim2());
        data.SetDisplayNameSim2(cell.getDisplayNameSim2());
        // Either osState or its cell info can be null; in both cases the telephony info is
        // skipped.
        WeFiCellInfoGetter ci = m_engnCtx.osState() != null ? m_engnCtx.osState().cellInfo() : null;
        if (ci != null) {
            data.SetTelephonyInfo(String.valueOf(ci.getCellPhoneType()), String.valueOf(ci.getCellType()),
                    String.valueOf(ci.getCellServiceState()), String.valueOf(ci.getCellServiceState()),
                    String.valueOf(ci.getCellRoamingType()), String.valueOf(ci.getCellDataState()));
        }
    }

    /**
     * The Android version split as major.minor.build, the SDK level, the kernel and whether the
     * device is 64-bit.
     */
    private void setOsInfo(DataSetterRegisterAndConnectItf data) {
        // Slots not present in the version string stay 0, so "11" gives 11.0.0.
        int[] ver = new int[3];
        String[] parts = String.valueOf(Build.VERSION.RELEASE).split("\\.");
        for (int i = 0; i < ver.length && i < parts.length; i++) {
            try {
                // Everything from the first non-digit is dropped, so "2-rc" gives 2. A part with
                // no leading digit becomes empty, and its parse failure leaves 0.
                ver[i] = Integer.parseInt(parts[i].replaceAll("[^0-9].*$", ""));
            } catch (NumberFormatException e) {
                ver[i] = 0;
            }
        }
        // Any 64-bit ABI reported by the device makes the architecture 64; otherwise it is 32.
        int arch = Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 64 : 32;
        // The minor version is narrowed to short for the setter, and the kernel string comes from
        // the os.version property.
        data.SetOsInfo(TOsCode.OSC_ANDROID.FromEnumToInt(), ver[0], (short) ver[1], ver[2], Build.VERSION.SDK_INT,
                System.getProperty("os.version"), arch);
    }
}

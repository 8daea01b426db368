package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bratenor.engine.profiles.accesspoints.BaseConnection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.wifi.WeFiWiFiData;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.WeFiUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Shared Wi-Fi access over the platform WifiManager. Adding and removing networks is a no-op here
 * and is left to API-specific subclasses.
 */
abstract class BaseWeFiMgr implements WiFiCoreMethods {

    final WifiManager m_wifiMngr;
    private static final String MAC_DIR = "WiFiData";
    private static final String MAC_File = "data.bin";

    public static File s_macFile;

    BaseWeFiMgr(Context Ctx) {
        m_wifiMngr = (WifiManager)Ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        setMacFile(Ctx);
    }

    private void setMacFile(Context ctx){
        // s_macFile is static, so the path is resolved only once per process. Later instances
        // reuse the home directory of the first context.
        if (s_macFile == null)
        {
            String mypath =  WeFiUtil.getHomeDir(ctx) + "/app_" + MAC_DIR;
            File myDir = new File(mypath );
            myDir.mkdirs();

            s_macFile = new File(myDir, MAC_File);
        }
    }

    public void addNetworks(List<BaseConnection> aps){
        // nothing here. should be implemented in supported Apis
    }

    public void removeNetworks(List<BaseConnection> aps){
        // nothing here. should be implemented in supported Apis
    }

    public WiFiData getConnectionInfo() {

        WeFiWiFiData info = null;

        // Returns null when Wi-Fi is off or the query throws, so callers must handle null.
        try {
            if (isWifiEnabled()){
                final WifiInfo wifiinfo = m_wifiMngr.getConnectionInfo();
                info = new WeFiWiFiData(wifiinfo);
            }

        }

        catch (Exception e) {
            SdkService.LOG.e("Failed to get connectivity info: ", e.getMessage());
        }
        return info;
    }

    public int getWifiState() {
        return m_wifiMngr.getWifiState();
    }

    public boolean isWifiEnabled() {
        return m_wifiMngr.isWifiEnabled();
    }

    public boolean startScan(){
        boolean ok = m_wifiMngr.startScan();
        // The counter is updated with every result, including a failed scan request.
        WiFiScanCounter.setStartScanCount(ok);
        SdkService.LOG.i("<S> startScan result= " + ok, " ", WeFiUtil.getStackTraceStr());
        return ok;
    }

    public DhcpInfo getDhcpInfo() {
        return this.m_wifiMngr.getDhcpInfo();
    }

    public TMobileHotspotState getWiFiHotspotStatus(){
        final TMobileHotspotState deactivated = TMobileHotspotState.MHS_DEACTIVATED;

        if (Global.apiLevel() < 8)
            return deactivated; // nothing to do if MobileHotspot is not supported

        Boolean wifiApEnabled = false;
        try {
            // isWifiApEnabled is looked up by reflection. Any failure is reported, and the state
            // then reads as deactivated.
            Method isWifiApEnabledMethod = m_wifiMngr.getClass().getMethod("isWifiApEnabled");
            wifiApEnabled = (Boolean) isWifiApEnabledMethod.invoke(m_wifiMngr);
        } catch (Exception ex) {ErrorReportsMngr.errorReport(ex);}

        return wifiApEnabled ? TMobileHotspotState.MHS_ACTIVATED : deactivated;
    }
}

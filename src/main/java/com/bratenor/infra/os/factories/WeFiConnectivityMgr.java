/*
 * Wraps the platform ConnectivityManager taken from the given context. Most network-info queries
 * pass straight through to it. Two non-public ConnectivityManager methods are looked up by
 * reflection once, in the constructor, and invoked later by their getters. Each of those getters
 * falls back to a default when the lookup failed or the call throws. getActiveConnectionType picks
 * its path by SDK level: on API 23 and up it reads the active network's interface name, and below
 * that it asks OsObjects' wifi and cell command objects.
 */
package com.bratenor.infra.os.factories;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.lang.reflect.Method;

public class WeFiConnectivityMgr implements ConnectivityMngrItf {
    private ConnectivityManager m_conMn;
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CONNECTIVITY_MGR);
    private Method mGetMobileDataEnabledMethod=null;
    private Method mGetRestrictBackgroundStatus=null;

    public WeFiConnectivityMgr(Context context) {
        m_conMn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try
        {
            // The lookup uses the runtime class of the service object, and getDeclaredMethod only
            // finds methods declared on that exact class, not inherited ones. setAccessible lets
            // invoke reach a non-public method. On any failure the field stays null, and
            // getMobileDataEnabled checks for that.
            mGetMobileDataEnabledMethod = Class.forName( m_conMn.getClass().getName()).getDeclaredMethod("getMobileDataEnabled"); 
            mGetMobileDataEnabledMethod.setAccessible(true);
        }
        catch (Exception ex)
        {
            LOG.w("getMobileDataEnabled not found. ", ex.getMessage());
        }

        try
        {
            mGetRestrictBackgroundStatus = Class.forName( m_conMn.getClass().getName()).getDeclaredMethod("getRestrictBackgroundStatus");
            mGetRestrictBackgroundStatus.setAccessible(true);
        }
        catch (Exception ex)
        {
            LOG.w( "getRestrictBackgroundStatus not found. ", ex.getMessage() );
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public NetworkInfo[] getAllNetworkInfo() {
        return m_conMn.getAllNetworkInfo();
    }

    @SuppressLint("MissingPermission")
    @Override
    public NetworkInfo getNetworkInfo(WeFiDataConnectionType conType) {
        return m_conMn.getNetworkInfo(conType.getValue());
    }

    @SuppressLint("MissingPermission")
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        return m_conMn.getActiveNetworkInfo();
    }

    @Override
    public boolean getMobileDataEnabled() {
        // True is returned both when the reflective method was not found and when invoking it
        // throws, so callers cannot tell those cases from a real "enabled".
        boolean mobileDataEnabled = true; // Assume enabled
        Object connectivityManager = null;
        if( mGetMobileDataEnabledMethod == null ){
            return mobileDataEnabled;
        }
        try {
            // A null result from invoke would throw on unboxing; the catch below handles it and
            // the default true is kept.
            connectivityManager = m_conMn;
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean)mGetMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Exception e) {
            // Some problem accessing the private API
            LOG.e("could not execute getMobileDataEnabled. ", e.getMessage() );
        }
        return mobileDataEnabled;
    }

    public int getRestrictBackgroundStatus()
    {
        // DISABLED is the fallback when the method is missing or the call fails.
        int restrictBackgroundStatus = ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED; // Assume disabled
        Object connectivityManager = null;
        if( mGetRestrictBackgroundStatus == null ){
            return restrictBackgroundStatus;
        }
        try {
            connectivityManager = m_conMn;
            // The (int) cast on an Object unboxes through Integer. A non-Integer or null result
            // throws, is logged, and the default is kept.
            restrictBackgroundStatus = (int)mGetRestrictBackgroundStatus.invoke(connectivityManager);
            LOG.d( "getRestrictBackgroundStatus: ", restrictBackgroundStatus );
        } catch (Exception e) {
            // Some problem accessing the private API
            LOG.e("could not execute getRestrictBackgroundStatus. ", e.getMessage() );
        }
        return restrictBackgroundStatus;

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    private TConnType getConnTypeApi23(){

        // With no active network the result is CNT_NONE, without looking at link properties.
        Network net = m_conMn.getActiveNetwork();
        if( net == null ){
            return TConnType.CNT_NONE;
        }
        LinkProperties linkProperties = m_conMn.getLinkProperties(net);
        if( linkProperties != null && linkProperties.getInterfaceName() != null ){

            LOG.d( "getConnTypeApi23 Interface is ", linkProperties.getInterfaceName() );
            // Any interface whose name contains "wlan" counts as wifi. Every other case reports
            // CNT_CELL, including null link properties or a null interface name. For example,
            // "wlan0" gives CNT_WIFI and "rmnet0" gives CNT_CELL.
            if (linkProperties.getInterfaceName().contains("wlan")) {
                return TConnType.CNT_WIFI;
            }
        }
        return TConnType.CNT_CELL;
    }

    @Override
    public TConnType getActiveConnectionType() {
        TConnType conType = TConnType.CNT_NONE;
        // CNT_NONE is kept as the result below API 23 unless the wifi or cell check succeeds.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            conType = getConnTypeApi23();
        }else {

            CellCommands cellCmds = OsObjects.factory().cellCmds();
            // A non-zero IP from the wifi commands is taken to mean wifi is connected, and it
            // takes precedence over cellular.
            int network = OsObjects.factory().wifiCmds().getIp();
            if( network != 0){
                conType=TConnType.CNT_WIFI;
            }else{
                WeFiCellDataState cds = cellCmds.getCellDataState( WeFiCellDataState.DISCONNECTED );

                // Cellular is reported only for the CONNECTED state; any other state leaves
                // CNT_NONE.
                if (cds == WeFiCellDataState.CONNECTED) {
                    conType=TConnType.CNT_CELL;
                }
            }
        }
        LOG.i( "Active Connection is ", conType );
        return conType;
    }

}

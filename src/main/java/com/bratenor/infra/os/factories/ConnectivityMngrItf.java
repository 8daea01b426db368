package com.bratenor.infra.os.factories;

import android.net.NetworkInfo;

import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.hes.TConnType;

/**
 * Android's ConnectivityManager, as the engine uses it. WeFiConnectivityMgr implements it.
 */
public interface ConnectivityMngrItf
{
    NetworkInfo[] getAllNetworkInfo();
    NetworkInfo getNetworkInfo(WeFiDataConnectionType conType);
    NetworkInfo getActiveNetworkInfo();
    boolean getMobileDataEnabled();
    TConnType getActiveConnectionType();
}

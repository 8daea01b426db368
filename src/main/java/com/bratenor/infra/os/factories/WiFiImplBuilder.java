/*
 * Lazily creates and caches one core-method object and one command object for the whole process,
 * picking the API 29+ classes when SDK_INT is at least 29.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.os.Build;

import com.bratenor.engine.wifi.WiFiCmdsImpl;
import com.bratenor.engine.wifi.WiFiCmdsImplApi29p;

public class WiFiImplBuilder {
    private static WiFiCoreMethods sWifiCoreMethods;
    private static WiFiCommands sWiFiCmds;

    public static WiFiCoreMethods getWiFiCoreMethods(Context ctx) {
        if (sWifiCoreMethods == null) {
            if (Build.VERSION.SDK_INT >= 29)
                sWifiCoreMethods = new WeFiWiFiMgrApi29p(ctx);
            else
                sWifiCoreMethods = new WeFiWiFiMgr(ctx);
        }
        return sWifiCoreMethods;
    }

    public static WiFiCommands getWiFiCommands(Context ctx){
        // The command object is built on the cached core object, so both share it, and the ctx
        // given on later calls is ignored once an instance exists.
        if (sWiFiCmds == null){
            if (Build.VERSION.SDK_INT >= 29)
                sWiFiCmds = new WiFiCmdsImplApi29p(getWiFiCoreMethods(ctx));
            else
                sWiFiCmds = new WiFiCmdsImpl(getWiFiCoreMethods(ctx));
        }
        return sWiFiCmds;
    }
}

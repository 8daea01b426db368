/*
 * Reads the Wi-Fi manager's DHCP info afresh on every getter call, so each value reflects the
 * lease at that moment and the three values may come from different reads.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.bratenor.engine.logic.SingleServiceContext;

import dtct.WfApRealTimeInfoItf;

/**
 * The gateway and DNS servers of the current Wi-Fi connection, from its DHCP lease, as the
 * little-endian ints Android gives; 0 when unknown.
 */
public class WfApRealTimeInfoImpl implements WfApRealTimeInfoItf {

    private DhcpInfo dhcp() {
        WifiManager wm = (WifiManager) SingleServiceContext.getInstance().App().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // A null manager gives null, which each getter maps to 0.
        return wm != null ? wm.getDhcpInfo() : null;
    }

    @Override
    public int GetGateway() {
        // Read once, so the null check and the field read use the same object.
        DhcpInfo d = dhcp();
        return d != null ? d.gateway : 0;
    }

    @Override
    public int GetDns1() {
        DhcpInfo d = dhcp();
        return d != null ? d.dns1 : 0;
    }

    @Override
    public int GetDns2() {
        DhcpInfo d = dhcp();
        return d != null ? d.dns2 : 0;
    }
}

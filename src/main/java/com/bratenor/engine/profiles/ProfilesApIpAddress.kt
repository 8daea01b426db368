/*
 * Stateless lazy singleton. The lookup falls back from the engine's access point list to the DHCP
 * gateway, and every failure along the way yields "" rather than an exception.
 */
package com.bratenor.engine.profiles

import android.content.Context
import android.net.wifi.WifiManager
import com.bratenor.engine.Engine
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.infra.os.factories.OsObjects
import com.bratenor.types.Bssid

/**
 * The IP address of an access point, by BSSID, for the behaviour reports: the one the engine's
 * access point list holds, else the gateway of the current connection when the BSSID is the
 * connected one; "" when neither is known.
 */
class ProfilesApIpAddress private constructor() {

    companion object {
        val instance: ProfilesApIpAddress by lazy { ProfilesApIpAddress() }
    }

    fun getApIpAddress(bssid: String): String {
        val ctx = Engine.EngineContext.getEngineContext()
        // A missing engine context, a BSSID that cannot be parsed or a failed lookup all end as
        // null, which moves on to the fallback.
        val ap = try {
            ctx?.apMan()?.GetAccessPointByBssid(Bssid.FromString(bssid))
        } catch (e: Exception) {
            null
        }
        val known = ap?.getApIpAddress()
        if (!known.isNullOrEmpty()) {
            return known
        }
        val connected = OsObjects.factory().wifiCmds().getConnectedBSSID()
        // The BSSIDs are compared case-insensitively, so a difference in letter case between the
        // two strings does not block the match.
        if (connected != null && connected.toString().equals(bssid, ignoreCase = true)) {
            return gatewayAddress()
        }
        return ""
    }

    @Suppress("DEPRECATION")
    private fun gatewayAddress(): String {
        val wm = SingleWeFiApp.getInstance()?.App()?.applicationContext
                ?.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ""
        val gw = wm.dhcpInfo?.gateway ?: 0
        if (gw == 0) {
            return ""
        }
        // DhcpInfo holds the address little-endian.
        return "${gw and 0xff}.${(gw shr 8) and 0xff}.${(gw shr 16) and 0xff}.${(gw shr 24) and 0xff}"
    }
}

/*
 * Static helpers over the platform and the JDK; the private constructor keeps the class from being
 * instantiated. getMacAddr never throws: a missing interface, an empty hardware address and any
 * exception all end in HIDDEN_MAC, so callers see one value for an unknown address. sha256 turns
 * its checked exception into an unchecked one, so callers have nothing to catch.
 */
package com.bratenor.util.infra;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bratenor.util.types.Ssid;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts and small helpers.
 */
public class Global
{
    /** the SSID of no network */
    public static final Ssid EMPTY_SSID = Ssid.FromString("");

    /** what Android reports when the MAC address is hidden from apps */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";
    /**
     * getMacAddr reads only the interface of this name, matched ignoring case, and skips every
     * other interface.
     */
    private static final String WIFI_INTERFACE = "wlan0";

    private Global()
    {
    }

    public static int apiLevel()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isEmpty(Ssid ssid)
    {
        // A null SSID counts as empty, so callers need no null check first.
        return ssid == null || ssid.Length() == 0;
    }

    /**
     * Unlike TextUtil.convertToQuotedString, a null str here becomes the word null inside quotes,
     * by Java string concatenation.
     */
    public static String quote(String str)
    {
        return "\"" + str + "\"";
    }

    /** the Wi-Fi interface's MAC address, "xx:xx:xx:xx:xx:xx", or Android's hidden-address value */
    public static String getMacAddr()
    {
        try
        {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (!WIFI_INTERFACE.equalsIgnoreCase(nif.getName()))
                {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0)
                {
                    // Leaving the loop here falls through to HIDDEN_MAC, just as when no interface
                    // has the name.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac)
                {
                    if (sb.length() > 0)
                    {
                        sb.append(':');
                    }
                    // Masking gives 0 to 255, so each byte prints as two hex digits (the byte -1
                    // prints as ff), and six bytes make 17 characters with the colons.
                    sb.append(String.format(Locale.US, "%02x", b & 0xff));
                }
                return sb.toString();
            }
        }
        catch (Exception e)
        {
            // Any exception while listing or reading the interfaces is logged only as a warning;
            // the method then returns HIDDEN_MAC.
            WeFiRunnable.LOG.w("getMacAddr: ", e.toString());
        }
        return HIDDEN_MAC;
    }

    /** the Java heap use of this process */
    public static String getMemoryState()
    {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long free = rt.freeMemory();
        // Integer division truncates to whole KB; for example, total 8,388,608 and free 2,097,152
        // give used=6144KB, free=2048KB, total=8192KB.
        return "Memory: used=" + ((total - free) / 1024) + "KB, free=" + (free / 1024) + "KB, total="
                + (total / 1024) + "KB, max=" + (rt.maxMemory() / 1024) + "KB";
    }

    public static String getAndroidID(Context ctx)
    {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** the SHA-256 of the UTF-8 bytes, in lower-case hex */
    public static String sha256(String str)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            // A 32-byte digest becomes 64 hex characters, which sets the capacity.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

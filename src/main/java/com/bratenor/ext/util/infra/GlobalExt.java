/*
 * Static helpers. fromString turns a WifiConfiguration-style SSID string into an Ssid.
 * createGenericData writes the device and product header of an error report, one line per value
 * through line.
 */
package com.bratenor.ext.util.infra;

import android.content.Context;
import android.os.Build;

import com.bratenor.util.types.Ssid;

import java.util.Locale;

/**
 * Conversions of Android values and the device part of error reports.
 */
public class GlobalExt
{
    private GlobalExt()
    {
    }

    /**
     * The SSID of a WifiConfiguration.SSID: "name" in quotes is the UTF-8 name, a string of hex
     * digits without quotes is the raw bytes. Null gives null.
     */
    public static Ssid fromString(String confSsid)
    {
        if (confSsid == null)
        {
            return null;
        }
        int len = confSsid.length();
        // The quoted form is tried first, so a quoted name made only of hex digits is still taken
        // as text: a quoted cafe gives the name cafe.
        if (len >= 2 && confSsid.charAt(0) == '"' && confSsid.charAt(len - 1) == '"')
        {
            return Ssid.FromString(confSsid.substring(1, len - 1));
        }
        // Without quotes, only an even-length run of hex digits is read as bytes; an odd length
        // such as abc falls through to the plain-text branch below.
        if (len > 0 && len % 2 == 0 && confSsid.matches("[0-9a-fA-F]+"))
        {
            byte[] bytes = new byte[len / 2];
            for (int i = 0; i < bytes.length; i++)
            {
                // Each two digits become one byte, so 0aff gives the bytes 10 and -1: parseInt
                // returns 255 for ff, and the cast to byte wraps it.
                bytes[i] = (byte) Integer.parseInt(confSsid.substring(2 * i, 2 * i + 2), 16);
            }
            return new Ssid(bytes, bytes.length);
        }
        return Ssid.FromString(confSsid);
    }

    /** the device and product lines of an error report, "Name: value" each */
    public static StringBuilder createGenericData(Context context, String simSerialSha, String productName,
                                                  String environmentName, String versionName, String versionCode,
                                                  String packageName, String crashServerUrl,
                                                  String connectivityServerUrl, String socialServerUrl,
                                                  Boolean approveOpenNetworksEnabled, Boolean automaticWiFiOnEnabled,
                                                  Boolean spocSettingEnabled)
    {
        StringBuilder sb = new StringBuilder();
        line(sb, "Product", productName);
        line(sb, "Environment", environmentName);
        line(sb, "Version", versionName);
        line(sb, "VersionCode", versionCode);
        line(sb, "Package", packageName);
        line(sb, "Manufacturer", Build.MANUFACTURER);
        line(sb, "Model", Build.MODEL);
        line(sb, "Device", Build.DEVICE);
        line(sb, "Android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        line(sb, "Fingerprint", Build.FINGERPRINT);
        line(sb, "Locale", Locale.getDefault().toString());
        line(sb, "SimSerialSha", simSerialSha);
        line(sb, "CrashServer", crashServerUrl);
        line(sb, "ConnectivityServer", connectivityServerUrl);
        line(sb, "SocialServer", socialServerUrl);
        line(sb, "ApproveOpenNetworks", approveOpenNetworksEnabled);
        line(sb, "AutomaticWiFiOn", automaticWiFiOnEnabled);
        line(sb, "SpocSetting", spocSettingEnabled);
        // A null context only drops the Process line; a null value anywhere else is written as
        // null by StringBuilder.append.
        if (context != null)
        {
            line(sb, "Process", context.getApplicationInfo().processName);
        }
        // The builder itself is returned so callers can append further lines in the same format.
        return sb;
    }

    private static void line(StringBuilder sb, String name, Object value)
    {
        // Each line ends with CR LF.
        sb.append(name).append(": ").append(value).append("\r\n");
    }
}

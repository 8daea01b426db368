package com.bratenor.cpb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Shared helpers for time formatting, Wi-Fi state, process network binding, log files and sharing.
 */
public class Cmn
{
    private static final long DAYS_MULTI = 1000 * 60 * 60 * 24;
    private static final long HOURS_MULTI = 1000 * 60 * 60;
    private static final long MINUTES_MULTI = 1000 * 60;
    private static final long SECONDS_MULTI = 1000;

    /**
     * Splits a duration in milliseconds into days, hours, minutes, seconds and millis, without
     * zero padding. Example: 90061001 gives "1.1:1:1.1".
     */
    public static String getTimeStamp(long days)
    {
        long millis, seconds, minutes, hours;
        long d = days;
        days = d / DAYS_MULTI;
        millis = d - (days * DAYS_MULTI);
        hours = millis / HOURS_MULTI;
        millis -= (hours * HOURS_MULTI);
        minutes = millis / MINUTES_MULTI;
        millis -= (minutes * MINUTES_MULTI);
        seconds = millis / SECONDS_MULTI;
        millis -= (seconds * SECONDS_MULTI);
        return "" + days + "." + hours + ":" + minutes + ":" + seconds + "." + millis;
    }

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyy/MM/dd HH:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyMMdd-HHmmss-SSS", Locale.US);

    public static String currTime()
    {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String currTimeFS()
    {
        return fileTimeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Cached on first use from the application context, so later calls ignore which context they
     * are given.
     */
    private static ConnectivityManager connectivityManager = null;
    private static WifiManager wifiManager = null;

    private static ConnectivityManager getConnectivityManager(Context context)
    {
        if (null == connectivityManager)
        {
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }

    private static WifiManager getWifiManager(Context context)
    {
        if (null == wifiManager)
        {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        return wifiManager;
    }

    public static String currSSID(Context context)
    {
        try
        {
            WifiInfo wi = getWifiManager(context).getConnectionInfo();

            if (wi != null)
            {
                String ssid = wi.getSSID();
                return ssid;
            }
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return "";
    }

    public static String currBSSID(Context context)
    {
        try
        {
            WifiInfo wi = getWifiManager(context).getConnectionInfo();

            if (wi != null)
            {
                String bssid = wi.getBSSID();
                return bssid;
            }
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return "";
    }

    public static boolean isWiFiConnected(Context context)
    {
        try
        {
            WifiInfo wi = getWifiManager(context).getConnectionInfo();

            if (wi != null)
            {
                // An IP address of 0 is treated as not connected.
                boolean hasIP = 0 != wi.getIpAddress();
                L.d("has IP: ", hasIP);
                return hasIP;
            }
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return true;
    }

    /**
     * Returns the first network whose type name mentions wifi or wlan, skipping Wi-Fi Direct
     * (p2p). Always null below API 23.
     */
    @SuppressLint("MissingPermission")
    public static Network getWiFiNetwork(Context context)
    {
        Network result = null;

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                for (Network network : getConnectivityManager(context).getAllNetworks())
                {
                    NetworkInfo networkInfo = getConnectivityManager(context).getNetworkInfo(network);

                    if (networkInfo != null
                            && (networkInfo.getTypeName().toLowerCase().contains("wifi")
                            || networkInfo.getTypeName().toLowerCase().contains("wlan"))
                            && !networkInfo.getTypeName().toLowerCase().contains("p2p"))
                    {
                        return network;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return result;
    }

    /**
     * Once bound, all sockets opened by this process use the Wi-Fi network even when another
     * network is the default. Below API 23 nothing is bound, yet true is returned.
     */
    public static boolean bindCurrProcessToWiFiNet(Context context)
    {
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }

            Network wifiNet = getWiFiNetwork(context);
            if (wifiNet != null)
            {
                getConnectivityManager(context).bindProcessToNetwork(wifiNet);
                L.i("bindCurrProcessToWiFiNet: Binded to WiFi Network");
                return true;
            }
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        L.i("bindCurrProcessToWiFiNet: Binding to WiFi Network failed");
        return false;
    }

    /**
     * False below API 23, when no Wi-Fi network is found, or when the lookup throws.
     */
    public static boolean isCaptive(Context context)
    {
        boolean result = false;
        NetworkCapabilities bindedCapabilities = null;

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network wifiNet = getWiFiNetwork(context);
                if (wifiNet != null)
                {
                    bindedCapabilities = getConnectivityManager(context).getNetworkCapabilities(wifiNet);

                    if (bindedCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL))
                    {
                        result = true;
                    }
                }
            }

            L.d(currSSID(context), " IsCaptive ", result, " Capabilities=", bindedCapabilities);
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return result;
    }

    public static void askOSToCheckIfCaptive(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            L.d("askOSToCheckIfCaptive called");

            Network wifiNet = getWiFiNetwork(context);
            // Passing true asks the system to re-evaluate the network's connectivity, which lets
            // it detect a captive portal.
            getConnectivityManager(context).reportNetworkConnectivity(wifiNet, true);
        }
    }

    /**
     * Email
     */
    public static void sendEmail(Context context, String emailTo, String[] emailCCList, String subject, ArrayList<Uri> filesURI, String message)
    {
        // Sends the message with optional attachments through a chooser
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("application/x-gzip");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        if ((null != emailCCList) && (emailCCList.length > 0))
        {
            emailIntent.putExtra(Intent.EXTRA_CC, emailCCList);
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        ArrayList<String> texts = new ArrayList<>();
        texts.add(message);
        emailIntent.putStringArrayListExtra(Intent.EXTRA_TEXT, texts);

        if (null != filesURI)
        {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesURI); // Attaching file
        }

        // Both intents need a new task because the chooser is started from the application
        // context, not an activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent mailer = Intent.createChooser(emailIntent, "Send mail...");
        mailer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(mailer);
    }

    /**
     * This path and its fallback both resolve to the app cache "logs" folder. mkdirs does nothing
     * if the folder already exists.
     */
    public static File getExternalLogsPath(Context context)
    {
        try
        {
            File baseDir = context.getCacheDir();
            if (null != baseDir)
            {
                File logDir = new File(baseDir, "logs");
                logDir.mkdirs();
                return logDir;
            }
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return getInternalLogsPath(context);
    }

    private static File getInternalLogsPath(Context context)
    {
        try
        {
            File baseDir = context.getCacheDir();
            File logDir = new File(baseDir, "logs");
            logDir.mkdirs();
            return logDir;
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return null;
    }

    /**
     * Overwrites any existing file of the same name, using the platform default charset. Returns
     * null on failure.
     */
    public static File stringToFile(Context context, String data, String folder, String fileName)
    {
        FileOutputStream fos = null;

        try
        {
            File file = new File(folder, fileName);
            fos = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
            myOutWriter.append(data);

            myOutWriter.flush();
            myOutWriter.close();
            fos.close();

            return file;
        }
        catch (Throwable e)
        {
            L.t(e);

            try
            {
                if (null != fos)
                {
                    fos.close();
                }
            }
            catch (Throwable th)
            {
                L.t(th);
            }
        }

        return null;
    }

    /**
     * Entries are named by file name alone, so the list must not hold two files with the same
     * name. Stops at the first file that fails, leaving a partial archive, and rethrows the error.
     */
    public static void zip(List<File> files, File zipFile) throws IOException
    {
        int BUFFER_SIZE = 2048;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try
        {
            BufferedInputStream origin;
            byte data[] = new byte[BUFFER_SIZE];

            for (File file : files)
            {
                FileInputStream fi = new FileInputStream(file);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try
                {
                    String absPath = file.getAbsolutePath();
                    ZipEntry entry = new ZipEntry(absPath.substring(absPath.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1)
                    {
                        out.write(data, 0, count);
                    }
                }
                finally
                {
                    origin.close();
                }
            }
        } finally
        {
            out.close();
        }
    }

    /**
     * The authority must match a FileProvider declared for the app, and the file must lie under
     * one of its paths. Otherwise getUriForFile throws and false is returned.
     */
    public static boolean shareFile(Context ctx, File file, String title, String mail, String body)
    {
        try
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // May be null for an unknown extension.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            shareIntent.setType(mimeType);
            Uri uri = FileProvider.getUriForFile(ctx, "com.bratenor.backbrowser.fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\n" + body);
            ctx.startActivity(Intent.createChooser(shareIntent, "Share File"));

            return true;
        }
        catch (Throwable e)
        {
            L.t(e);
        }

        return false;
    }
}

/*
 * Static helpers for scheduling the BootJobService job, a parity check on a UUID string, splitting
 * long text across several log lines, and formatting timestamps. scheduleJob and
 * BootJobService.onStartJob call each other, so each job run queues the next one.
 */
package com.bratenor;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFSearchResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    public static void scheduleJob(Context context) {
        Log.d("JS::", "scheduleJob()");

        if (Build.VERSION.SDK_INT >= 23) {
            ComponentName serviceName = new ComponentName(context, BootJobService.class);

            //TODO - should we kill before schedule? cancel all jobs.
            // TODO - allow work only when charging? - with extra-params?
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);

            // From API 24 a one-shot job runs between 30 and 60 seconds after scheduling; on API
            // 23 a periodic job with a 10 second interval is requested instead.
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setMinimumLatency(30000L);
                builder.setOverrideDeadline(60000L);
            } else {
                builder.setPeriodic(10000L);
            }
            builder.setPersisted(true); // TODO: PERSISTED FEATURE required PERMISSION RECEIVE_BOOT_COMPLETED

            JobScheduler js = context.getSystemService(JobScheduler.class);

            if (js != null) {
                try {
                    js.schedule(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("JS::", "scheduleJob() API < 23");
        }
    }

    public static String getDisplayName(WeANDSFSearchResponse obj) {
        return obj == null ? "" : obj.getSSID();
    }

    /**
     * Strips dashes, multiplies and sums all byte values, and returns whether the total modulo 2
     * is 1. Example: "13" has bytes 49 and 51, giving product 2499, sum 100 and total 2599, so the
     * result is true; an empty string gives 1 + 0, also true.
     */
    public static boolean uuidChecksum(String uuid) {
        String tmp = uuid.replace("-", "");
        int sum = 0;
        byte[] bytes = tmp.getBytes();
        int type = 1;

        for (int i = 0; i < bytes.length; i++) {
            type *= bytes[i];
            sum += bytes[i];
        }
        return (type + sum) % 2 == 1;
    }

    public static void logeSplit(String tag, String message_prefix, String strLog) {
        final int BIG_MESSAGE_LIMIT = 3500; // we don't know the real limitation

        // Example: 7001 characters give 3 chunks, covering 0-3499, 3500-6999 and the last
        // character; a length that is an exact multiple of 3500 ends with an empty chunk.
        final int chunkCount = strLog.length() / BIG_MESSAGE_LIMIT + 1;
        Log.e(tag, message_prefix + " - length = " + strLog.length() + " chunkCount = " + chunkCount);
        for (int i = 0; i < chunkCount; i++) {

            if (BIG_MESSAGE_LIMIT * (i + 1) >= strLog.length()) {
                Log.e(tag, message_prefix + " - " + strLog.substring(i * BIG_MESSAGE_LIMIT));
            } else {
                Log.e(tag, message_prefix + " - " + strLog.substring(i * BIG_MESSAGE_LIMIT, BIG_MESSAGE_LIMIT * (i + 1)));
            }

        }
    }

    /**
     * Same chunking as logeSplit, at debug level.
     */
    public static void logdSplit(String tag, String message_prefix, String strLog) {
        final int BIG_MESSAGE_LIMIT = 3500; // we don't know the real limitation

        final int chunkCount = strLog.length() / BIG_MESSAGE_LIMIT + 1;
        Log.d(tag, message_prefix + " - length = " + strLog.length() + " chunkCount = " + chunkCount);
        for (int i = 0; i < chunkCount; i++) {

            if (BIG_MESSAGE_LIMIT * (i + 1) >= strLog.length()) {
                Log.d(tag, message_prefix + " - " + strLog.substring(i * BIG_MESSAGE_LIMIT));
            } else {
                Log.d(tag, message_prefix + " - " + strLog.substring(i * BIG_MESSAGE_LIMIT, BIG_MESSAGE_LIMIT * (i + 1)));
            }

        }
    }

    /**
     * Uses the default locale and time zone; null gives an empty string.
     */
    public static String formatDate(Long time) {
        if (time == null) {
            return "";
        }
        Date result = new Date(time);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(result);
    }

    public static void logInetstate(String className, String function, String message) {
        logdSplit("Inetstate", className + " - " + function, message);
    }
}

/*
 * Keeps the engine alive. Each run reloads app state and preferences and checks the watchdog,
 * quit, dormant, EULA and pause flags. When all of them allow it, the run starts the engine
 * service and re-arms a 30-second alarm back to this receiver. It can also broadcast a EULA
 * reminder, or kill its own process once quit was pressed. Runs come from that alarm, through
 * onReceive, and from WeFiWatcherJobService's periodic job. Both paths share the synchronized
 * static lock, and the pause flag kept in the private file config.txt.
 */
package com.bratenor.engine.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.util.jobs.WeFiPeriodicWatcher;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.FlowLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class WeFiWatcherReceiver extends BroadcastReceiver {

    public static class WeFiWatcherReceiverImpl {

        /**
         * Synchronized on the class, so an alarm run and a job run never overlap. The SetAlarm
         * call inside takes the same lock again, which Java allows.
         */
        public synchronized static void onReceive(@NonNull final Context context, String method) {
            try {
                Context ctx = context.getApplicationContext();
                // The app and the preferences are set up again on each run, because a run may
                // start in a process where nothing is loaded yet.
                SingleWeFiApp.init(ctx, new SingleServiceContext(true));
                EnginePrefs.getInstance().loadPrefs(ctx);

                boolean isWatchDogEnabled = SingleServiceContext.settingChanger().getWatchDogEnabled();
                // Despite its name, isQuitPressed holds the negation, so it is true when the quit
                // button was not pressed.
                boolean isQuitPressed = !(EnginePrefs.getInstance().isQuitButtonWasPressed());
                boolean isQuitInProgress = (EnginePrefs.getInstance().getQuitInProgress());
                boolean isWeFiRunningAllowed = SingleServiceContext.getInstance().checkWeFiRunAllowed();
                boolean isStayInDormant = EnginePrefs.getInstance().isStayInDormant();

                boolean showEulaReminder = WeFiPrefsDefaults.getInstance().ui_ShowEulaReminder();
                boolean gsdkPPTPerformed = SingleWeFiApp.isEulaAlreadyApproved(context);
                boolean isEulaRequired = WeFiPrefsDefaults.getInstance().ui_getIsEulaRequired();
                boolean isEulaCancelled = SingleWeFiApp.isEulaRejected(context);
                boolean isPPCancelled = SingleWeFiApp.isPrivacyPolicyRejected(context);
                // The pause flag defaults to false, so a missing or unreadable config.txt counts
                // as not paused.
                boolean isPaused = getPauseState(context, false);
                boolean isPausedNot = !isPaused;

                StringBuilder sb = new StringBuilder("WWR ")
                        .append(method)
                        .append(", isWatchDogEnabled= ").append(isWatchDogEnabled)
                        .append(", !isQuitButtonPressed= ").append(isQuitPressed)
                        .append(", isQuitInProgress= ").append(isQuitInProgress)
                        .append(", isStayInDormant= ").append(isStayInDormant)
                        .append(", isWeFiRunningAllowed= ").append(isWeFiRunningAllowed)
                        .append(", showEulaReminder= ").append(showEulaReminder)
                        .append(", isEulaApproved= ").append(gsdkPPTPerformed)
                        .append(", isEulaRequired= ").append(isEulaRequired)
                        .append(", isEulaCancelled= ").append(isEulaCancelled)
                        .append(", isPPCancelled= ").append(isPPCancelled)
                        .append(", !pauseState= ").append(isPausedNot)
                        .append(" ==> ");
                Log.i("WeFiWD", "result is " + sb);

                // The EULA term reduces to !isEulaRequired || gsdkPPTPerformed. For example, if
                // the EULA is required but not approved, the term is false and nothing launches.
                // If the EULA is not required, approval does not matter.
                if (isWatchDogEnabled
                        && isQuitPressed
                        && isWeFiRunningAllowed
                        && !isStayInDormant
                        && (!isEulaRequired || isEulaRequired && gsdkPPTPerformed)
                        && isPausedNot ) {

                    // When a quit is in progress, the engine is not started, but the alarm is
                    // still re-armed, so the watchdog checks again in 30 seconds.
                    if (!isQuitInProgress) {
                        Log.i("WeFiWD", "SingleWeFiApp.startEngineService with false");
                        SingleWeFiApp.startEngineService(false, context, null);
                        sb.append("launching");
                    }
                    SetAlarm(context);
                } else {
                    sb.append("not launching");
                }

                // The reminder is sent only while the EULA is required, is unapproved, and neither
                // it nor the privacy policy was rejected.
                if ( showEulaReminder
                        && isQuitPressed
                        && !gsdkPPTPerformed
                        && isEulaRequired
                        && !isEulaCancelled
                        && !isPPCancelled ) {
                    Intent eulaReminderBroadcast = new Intent("eulaReminderAction");
                    Context cntxt = SingleServiceContext.getInstance().App().getApplicationContext();
                    cntxt.sendBroadcast(eulaReminderBroadcast);
                    sb.append(", eula reminder");
                }

                // After the user pressed quit, and with no quit procedure running, the process
                // kills itself. The log line is written first, because nothing after killProcess
                // runs.
                if(!isQuitPressed && !isQuitInProgress) {
                    FlowLogger.i(sb.append(", pk"));
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    FlowLogger.i(sb);
                }
            } catch (Throwable t) {
                ErrorReportsMngr.errorReport(t);
            }
        }

        /**
         * Joins every line of config.txt and parses the result. Only "true", in any letter case,
         * gives true. Other text, such as "yes", gives false.
         */
        private static boolean getPauseState(Context context, boolean defaultValue) {
            boolean state = defaultValue;
            try {
                InputStream inputStream = context.openFileInput("config.txt");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String receiveString;
                    while ((receiveString = bufferedReader.readLine()) != null) {
                         stringBuilder.append(receiveString);
                    }
                    inputStream.close();
                    state = Boolean.parseBoolean(stringBuilder.toString());
                }
            } catch (FileNotFoundException e) {
                Log.e("getPauseState() ", "File not found: " + e.toString());
                // A missing file is created with the default value, so later reads find it.
                setPauseState(state, context);
            } catch (IOException e) {
                // On a read error the default is returned, because state is assigned only after a
                // full read.
                Log.e("getPauseState() ", "Can not read file: " + e.toString());
            } catch (Exception e) {
                Log.e("getPauseState() ", "Exception: " + e.toString());
            }
            return state;
        }

        private static void setPauseState(boolean state, Context context) {
            Log.e("setPauseState() ", "<<< "+state);
            try {
                // MODE_PRIVATE overwrites the whole file, so it always holds exactly one boolean
                // string.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write(Boolean.toString(state));
                outputStreamWriter.close();
                Log.e("setPauseState() ", "<<< ok");
            }
            catch (Exception e) {
                Log.e("setPauseState() ", "Exception: " + e.toString());
            }
        }

        /**
         * Sets a one-shot alarm only when the watchdog alarm setting is on. Each run re-arms it,
         * so while the conditions hold the receiver fires about every 30 seconds.
         */
        public static synchronized void SetAlarm(Context context) {
            boolean wdTimerEnabled = SingleServiceContext.settingChanger().getWatchDogAlarmEnabled();
            if (wdTimerEnabled) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // This explicit intent has no action, so the resulting run passes a null method,
                // which is logged as "null".
                Intent i = new Intent(context, WeFiWatcherReceiver.class);
                PendingIntent pi;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 0 with this same intent matches any existing pending intent.
                    // Setting the alarm again replaces the previous alarm instead of adding a
                    // second one.
                    pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi = PendingIntent.getBroadcast(context, 0, i, 0);
                }
                // RTC_WAKEUP wakes the device at 30000 ms (30 s) past the current time.
                am.set(AlarmManager.RTC_WAKEUP, WeFiTimeType.currentTimeMillis() + 30000L, pi);
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("WeFiWD", BaseUtilExt.buildStr("WeFiWatcherReceiver - onReceive:", intent));
        // Makes sure the periodic job exists before the checks run, so the watchdog can continue
        // even if the alarm path stops.
        WeFiPeriodicWatcher.enqueuePeriodicWork(context);
        WeFiWatcherReceiverImpl.onReceive(context, intent.getAction());
    }

}

package com.bratenor.infra.os.factories;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.pm.ConfigurationInfo;
import android.os.Debug;

import java.util.List;

/**
 * Android's ActivityManager, as the engine uses it. WeFiActivityServiceMgr implements it.
 */
public interface ActivityManagerItf
{
    ConfigurationInfo getDeviceConfigurationInfo();
    int getMemoryClass();
    void getMemoryInfo(ActivityManager.MemoryInfo outInfo);
    boolean isUserAMonkey();
    void killBackgroundProcesses(String packageName);
    Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids);
    List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState();
    List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum, int flags);
    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses();
    PendingIntent getRunningServiceControlPanel(ComponentName service);
    List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum);
    void restartPackage(String packageName);
}

package com.bratenor.infra.os.factories;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Debug;
import android.text.TextUtils;

import com.bratenor.infra.pool.ObjectPool;
import com.bratenor.infra.pool.ObjectPoolMgr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps ActivityManager. The running-process list comes either from the API or from parsing ps
 * output, and that choice is made only once.
 */
public class WeFiActivityServiceMgr implements ActivityManagerItf {

    private final static int METHOD_UNKNOWN = 0;
    private final static int METHOD_ANDROID = 1;
    private final static int METHOD_UNIX    = 2;
    final static private LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);
    private ActivityManager m_activityMgr;

    private ObjectPool<ActivityManager.RunningAppProcessInfo> m_objectPool;

    private String m_myPackageName;

    /**
     * Decided on the first getRunningAppProcesses call and kept for the life of this instance.
     */
    private int m_runningProcessesFlag = METHOD_UNKNOWN;

    public WeFiActivityServiceMgr(Context Ctx) {
        m_activityMgr = (ActivityManager)Ctx.getSystemService(Context.ACTIVITY_SERVICE);
        m_myPackageName = Ctx.getApplicationContext().getPackageName();
        m_objectPool = ObjectPoolMgr.getRunAppPrcObjectPool();
    }

    @Override
    public ConfigurationInfo getDeviceConfigurationInfo()
    {
        return m_activityMgr.getDeviceConfigurationInfo();
    }

    @Override
    public int getMemoryClass()
    {
        return m_activityMgr.getMemoryClass();
    }

    @Override
    public void getMemoryInfo(ActivityManager.MemoryInfo outInfo)
    {
        m_activityMgr.getMemoryInfo(outInfo);
    }

    @Override
    public boolean isUserAMonkey()
    {
        // Always throws, so callers must not use it.
        throw new UnsupportedOperationException("This method not implemented because API8 minimum level required");
    }

    @Override
    public void killBackgroundProcesses(String packageName)
    {
        throw new UnsupportedOperationException("This method not implemented because API8 minimum level required");
    }

    @Override
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
    {
        return m_activityMgr.getProcessMemoryInfo(pids);
    }

    @Override
    @SuppressWarnings("deprecation")
    public List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState()
    {
        return m_activityMgr.getProcessesInErrorState();
    }

    @Override
    public List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum, int flags)
    {
        List<ActivityManager.RecentTaskInfo> list = null;
        // A failure returns null instead of throwing. The control panel and running services
        // methods behave the same way.
        try {
            list = m_activityMgr.getRecentTasks(maxNum, flags);
        } catch (Throwable th) {
        }
        return list;
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses()
    {
        List<ActivityManager.RunningAppProcessInfo> processList = null;
        switch (m_runningProcessesFlag) {
            case METHOD_ANDROID:
                // regular way, using APIs
                processList = m_activityMgr.getRunningAppProcesses();
                break;
            case METHOD_UNIX:
                processList = getRunningAppProcessesPs();
                break;
            case METHOD_UNKNOWN:
                // try android regular way ...
                processList = m_activityMgr.getRunningAppProcesses();
                // The API is judged unusable when it returns null or lists only processes named
                // after this package.
                if (processList == null || !isProcessListValid(processList)) {
                    // this means that android processes not exposed or only my self
                    // then use ps way
                    processList = getRunningAppProcessesPs();
                    m_runningProcessesFlag = METHOD_UNIX;
                } else {
                    // android getRunningAppProcesses returns data, so set method as ANDROID
                    m_runningProcessesFlag = METHOD_ANDROID;
                }
                LOG.d("Android running processes API ", (m_runningProcessesFlag == METHOD_UNIX) ? "not valid." : "valid");
                break;
            default:
                break;
        }

        return processList;
    }

    @Override
    public PendingIntent getRunningServiceControlPanel(ComponentName service)
    {
        PendingIntent pt = null;
        try {
            pt = m_activityMgr.getRunningServiceControlPanel(service);
        } catch (Throwable th) {
        }
        return pt;
    }

    @Override
    public List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum)
    {
        List<ActivityManager.RunningServiceInfo> runServices = null;
        try {
            runServices = m_activityMgr.getRunningServices(maxNum);
        } catch (Throwable th) {
        }
        return runServices;
    }

    @Override
    public void restartPackage(String packageName)
    {
        m_activityMgr.restartPackage(packageName);
    }

    private List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesPs() {
        List<ActivityManager.RunningAppProcessInfo> procList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        Process process = null;
        BufferedReader reader = null;
        try {
            // Lines are read to end of stream, skipping the header line. A line that fails to
            // parse is logged and skipped, so one bad line does not drop the list. On IOException,
            // whatever was parsed so far is returned, possibly empty but never null.
            process = Runtime.getRuntime().exec("ps");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            boolean firstLine = true;
            while ((line = reader.readLine()) != null) {
                if (firstLine) {
                    // skip the header line
                    firstLine = false;
                    continue;
                }
                try {
                    ActivityManager.RunningAppProcessInfo rapi = buildRunningAppProcessInfo(line);
                    if (rapi != null) {
                        procList.add(rapi);
                    }
                } catch (Exception e) {
                    LOG.d("Failed parsing line ", line);
                }
            }
        } catch (IOException e) {
            LOG.ex(e, "getRunningAppProcessesPs failed.");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.getOutputStream().close();
                    process.getErrorStream().close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }

        return procList;
    }

    private ActivityManager.RunningAppProcessInfo buildRunningAppProcessInfo(String line) throws Exception {

        // split into pieces
        String []arg = line.split("\\s+");

        // extract user name
        String user = arg[0];
        // Processes owned by root, system and shell are left out.
        if ("root".equals(user) || "system".equals(user) || "shell".equals(user)) {
            return null;
        }

        // extract uid
        int uid = android.os.Process.getUidForName(user);
        int pid = Integer.parseInt(arg[1]);
        String name = arg[arg.length - 1];

        // Names that are paths are skipped, and so is the ps process itself.
        if (name.startsWith("/") || "ps".equals(name)) {
            return null;
        }

        // Entries are borrowed from the shared pool rather than allocated. Only name, pid and uid
        // are set here.
        ActivityManager.RunningAppProcessInfo prci = m_objectPool.borrowObject();
        prci.processName = name;
        prci.pid = pid;
        prci.uid = uid;

        return prci;
    }

    private boolean isProcessListValid(List<ActivityManager.RunningAppProcessInfo> procList) {
        if (procList == null) return false;
        for (ActivityManager.RunningAppProcessInfo rapi : procList) {
            // This is a substring match, so "com.a:remote" also counts as this app when the
            // package is "com.a".
            if (!TextUtils.isEmpty(rapi.processName) && !rapi.processName.contains(m_myPackageName)) {
                return true;
            }
        }
        return false;
    }
}

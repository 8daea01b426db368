/*
 * Tracks per-application traffic for running processes, keyed by uid. Each
 * updateRunningAppsTraffic call takes the running processes from the activity manager and appends
 * a fixed media-server entry. For each uid not yet handled in that pass, it finds or creates a
 * lasting ApplicationTraffic entry, fills it through the shared measurer, and keeps it in the live
 * set if it is valid. Entries carry unique display names, with duplicates of a package suffixed
 * (1), (2) and so on, and once per validity interval a pass replaces entries whose uid now maps to
 * another package. Callers read results through deepCloneCurrentAppsTraffic.
 */
package com.bratenor.engine.statistics;

import android.app.ActivityManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.os.factories.ActivityManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.pool.ObjectPool;
import com.bratenor.infra.pool.ObjectPoolMgr;
import com.bratenor.sdk.common.ApplicationTraffic;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TrafficWatcher
{
   private static final LoggerWrapper LOG = LoggerWrapper.getLogger (LogSection.Statistics);
   /**
    * Static, so all instances share one measurer; every constructor call replaces it with a new
    * DefaultMeasurer, overriding any earlier setMeasurer.
    */
   private static ITrafficMeasurer s_measurer;
   
   /**
    * Lasting per-uid entries reused across passes; their counters are overwritten each time the
    * uid is measured.
    */
   private SparseArray<ApplicationTraffic> m_appsHistoryByUid;
   /**
    * Valid entries from the latest pass only; cleared at the start of each pass and also used to
    * spot a uid already handled within it.
    */
   private SparseArray<ApplicationTraffic> m_currentLiveAppsTraffic;  
   /**
    * Display names currently given to history entries, kept so that every new name is unique.
    */
   private HashSet<String> m_packageNames;
   private List<ActivityManager.RunningAppProcessInfo> m_systemProcesses;
   /**
    * Time of the last validity check; set to Integer.MIN_VALUE during a pass as a marker that this
    * pass performs the check.
    */
   private long m_lastValidityCheckTime;
   private static boolean needToSendReport = true;
   private ObjectPool<ActivityManager.RunningAppProcessInfo> m_objectPool;
   
   
   public TrafficWatcher ()
   {
      m_appsHistoryByUid = new SparseArray<ApplicationTraffic> ();
      m_packageNames = new HashSet<String> ();
      m_currentLiveAppsTraffic = new SparseArray<ApplicationTraffic> ();
      m_lastValidityCheckTime = WeFiTimeType.currentTimeMillis ();
      s_measurer = new DefaultMeasurer ();
      m_systemProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo> ();
      // Only AID_MEDIA becomes a pseudo process named after the constant, so its uid is measured
      // on every pass alongside the running apps.
      for (SystemServiceUid ssu : SystemServiceUid.values ())
      {
         if (ssu == SystemServiceUid.AID_MEDIA)
         {
            ActivityManager.RunningAppProcessInfo runningAppProcTrafficMBS = new ActivityManager.RunningAppProcessInfo (ssu.name (),
                  ssu.uid (), null);
            runningAppProcTrafficMBS.uid = ssu.uid ();
            m_systemProcesses.add (runningAppProcTrafficMBS);
         }
      }
      
      m_objectPool = ObjectPoolMgr.getRunAppPrcObjectPool ();
   }

   public void updateRunningAppsTraffic ()
   {
      ActivityManagerItf activityManager = OsObjects.factory ().activityManager ();
      List<ActivityManager.RunningAppProcessInfo> runningAppsProcess = activityManager.getRunningAppProcesses ();
      // The returned list is extended in place, so the activity manager wrapper must return a
      // mutable list.
      runningAppsProcess.addAll (m_systemProcesses);
      updateTrafficByProcesses (runningAppsProcess);
      // Process objects go back to the shared pool only when the pool reports some as checked out.
      if (m_objectPool.getNumActive () > 0)
         m_objectPool.returnObjects (runningAppsProcess);
   }

   private void updateTrafficByProcesses (List<ActivityManager.RunningAppProcessInfo> processes)
   {
      m_currentLiveAppsTraffic.clear ();
      if (processes == null || processes.size () == 0)
      {
         return;
      }

      // Once more than the measurer's interval has passed since the last check (7,200,000 ms, two
      // hours, with the default measurer), this pass becomes a validity check.
      if (WeFiTimeType.currentTimeMillis () - m_lastValidityCheckTime > s_measurer.getValidityCheckIntervalMillis ())
      {
         m_lastValidityCheckTime = Integer.MIN_VALUE;
      }

      for (ActivityManager.RunningAppProcessInfo processInfo : processes)
      {
         if (processInfo == null)
            continue;
         
         // Null means the uid was already handled in this pass, since processes can share a uid,
         // or that no package name could be derived.
         final ApplicationTraffic currProcTraffic = getTrafficByProcess (processInfo);
         if (currProcTraffic == null)
         {
            LOG.v ("TrafficCounter shared user id: ", processInfo.uid, " for process: ", processInfo.processName,
                  ". skipping traffic reading - traffic already handled");
            continue;
         }
         
         // Measures into the history entry itself, so the live set and the history hold the same
         // objects.
         s_measurer.setTrafficMeasurementByUID (processInfo.uid, currProcTraffic);
         if (currProcTraffic.isValid ())
         {
            m_currentLiveAppsTraffic.put (processInfo.uid, currProcTraffic);
         }
      }
      
      // The real time is restored only after the loop, so every process in this pass sees the
      // marker.
      if (m_lastValidityCheckTime == Integer.MIN_VALUE)
         m_lastValidityCheckTime = WeFiTimeType.currentTimeMillis ();
   }
   
   /**
    * Returns null for a uid already in the live set this pass or with no package name; otherwise
    * returns the uid's history entry, creating one on first sight.
    */
   private ApplicationTraffic getTrafficByProcess (ActivityManager.RunningAppProcessInfo processInfo)
   {
      ApplicationTraffic lastData = m_currentLiveAppsTraffic.get (processInfo.uid);
      if (lastData != null)
      {
         return null;
      }
      
      String packageName = null;
      lastData = m_appsHistoryByUid.get (processInfo.uid);
      packageName = getPackageName (processInfo);
      
      if (packageName == null)
         return null;
      
      if (lastData != null)
      {
         // on a validity check, a uid now owned by another package gets a fresh history entry
         if (lastData != null && m_lastValidityCheckTime == Integer.MIN_VALUE && !lastData.getPackage ().contains (packageName))
         {
            m_packageNames.remove (lastData.getPackage ());
            lastData = putNewData (processInfo, packageName);
         }
          
      }
      else
      {
         lastData = putNewData (processInfo, packageName);
      }

      return lastData;
   }

   /**
    * Picks a free name: com.a is used as is the first time; if taken, com.a(1) is tried, then
    * com.a(2), and so on. The new entry replaces any history kept for the uid.
    */
   private ApplicationTraffic putNewData (ActivityManager.RunningAppProcessInfo processInfo, String packageName)
   {
      String modifiedName = null;
      if (m_packageNames.contains (packageName))
      {
         int i = 1;
         do
         {
            modifiedName = BaseUtilExt.buildStr (packageName, "(", String.valueOf (i), ")");
            i++;
         } while (m_packageNames.contains (modifiedName));
      }
      else
      {
         modifiedName = packageName;
      }
      
      LOG.d ("TrafficCounter: Create new trafficData: uid=", processInfo.uid, " processName=" , processInfo.processName,", packageName=", packageName,", modifiedName=", modifiedName);
      ApplicationTraffic lastData = new ApplicationTraffic (modifiedName, new TrafficMeasurement ());
      m_packageNames.add (modifiedName);
      m_appsHistoryByUid.put (processInfo.uid, lastData);
      
      return lastData;
   }
   
   
   //package name is the process name up to its colon, or the joined pkgList when there is no process name.
   private String getPackageName (ActivityManager.RunningAppProcessInfo processInfo)
   {
      String packageName = null;
      if (processInfo.processName == null)
      {
         // Non-empty entries are joined with commas and the trailing comma is cut, so {"com.a",
         // "com.b"} gives "com.a,com.b"; if no entry is kept the name stays null.
         if (processInfo.pkgList != null && processInfo.pkgList.length > 0)
         {
            StringBuilder sb = new StringBuilder ();
            for (int i = 0; i < processInfo.pkgList.length; i++)
            {
               if (!TextUtils.isEmpty (processInfo.pkgList[i]))
               {
                  sb.append (processInfo.pkgList[i]).append (",");
               }
            }

            if (!TextUtils.isEmpty (sb))
            {
               packageName = sb.substring (0, sb.length () - 1);
               if (needToSendReport)
               {
                  needToSendReport = false;
               }
            }
         }
      }
      else
      {
         // For example "com.a:remote" gives "com.a", so an app's separate processes map to one
         // package.
         int colonIndex = processInfo.processName.indexOf (':');
         if (colonIndex != -1)
         {
            packageName = processInfo.processName.substring (0, colonIndex);
         }
         else
         {
            packageName = processInfo.processName;
         }
      }
      
      if (Logger.isLevelAllowed (LogSection.Statistics, 2))
      {
         LOG.v ("TrafficWatcher - processName=", processInfo.processName, ",packageName= ", packageName);
      }
      return packageName;
   }

   /**
    * Returns null rather than an empty array when the last pass stored nothing; each element is a
    * new ApplicationTraffic built from a live entry, so callers hold objects distinct from the
    * live set.
    */
   public ApplicationTraffic[] deepCloneCurrentAppsTraffic ()
   {
      ApplicationTraffic[] copy = null;

      if (m_currentLiveAppsTraffic != null && m_currentLiveAppsTraffic.size () > 0)
      {
         copy = new ApplicationTraffic[m_currentLiveAppsTraffic.size ()];

         for (int i = 0; i < m_currentLiveAppsTraffic.size (); i++)
         {
            copy[i] = new ApplicationTraffic (m_currentLiveAppsTraffic.valueAt (i));
         }

      }
      return copy;
   }

   /**
    * Applies to all instances, but a TrafficWatcher constructed later replaces it again.
    */
   public static void setMeasurer (ITrafficMeasurer newMeasurer)
   {
      TrafficWatcher.s_measurer = newMeasurer;
   }

   
   /**
    * Default measurer: reads per-uid counters through TrafficCounter and asks for a validity check
    * every two hours.
    */
   private class DefaultMeasurer implements ITrafficMeasurer 
   {
      private static final int VALIDITY_CHECK_INTERVAL_MILLIS = 2 * 60 * 60 * 1000;
      
      @Override
      public void setTrafficMeasurementByUID (int uid, ApplicationTraffic processCurrTraffic)
      {
         TrafficCounter.setTrafficMeasurementByUID (uid, processCurrTraffic);
      }

      @Override
      public int getValidityCheckIntervalMillis ()
      {
         return VALIDITY_CHECK_INTERVAL_MILLIS;
      }
      
   }

}

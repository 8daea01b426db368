/*
 * Produces network traffic snapshots, each a TrafficMeasurement holding received bytes, sent bytes
 * and the local time of the reading. Mobile and Wi-Fi interface readings are delegated to the
 * TrafficCounterData singleton, while per-uid readings come straight from Android's TrafficStats.
 * If class loading finds a two-column CSV of test values in external storage, those pairs are
 * served instead of real interface readings, one per call in file order, until they run out. A
 * separate routine, which runs only when verbose logging is allowed, dumps the kernel's
 * /proc/net/dev table and the TrafficStats totals to the log.
 */
package com.bratenor.engine.statistics;

import android.net.TrafficStats;
import android.util.Log;

import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TrafficCounter
{
   private static final LoggerWrapper LOG = LoggerWrapper.getLogger (LogSection.TRAFFIC_COUNTER);
   /**
    * Cleared before each real interface read and logged right after it, so what it shows belongs
    * to that one read.
    */
   private static final StringBuilder READ_INTERFACE_TRAFFIC_TRIED_CODE_LOG = new StringBuilder ();
   private static final String [] INTERFACE_TABLE_LINES_FOR_LOG = new String [30];
   
   /**
    * Uid of this process, looked up once at class load; if the lookup throws it stays -1, and
    * readHostAppTraffic then queries uid -1.
    */
   private static int s_wefiUid = -1; //wefi app uid

   private static int s_fileJniFailuresCounter = 0;  
   private static int s_fileJavaFailuresCounter = 0;
   /**
    * Queued rx/tx test pairs in file order; null means real measurements are used, and it returns
    * to null after the last pair is taken or when the file is malformed, empty or unreadable.
    */
   private static List<long[]> s_trafficTestVals;

   /**
    * Runs once, when the class is first used, so a test file placed later has no effect until the
    * process starts again.
    */
   static
   {
      try {
         s_wefiUid = android.os.Process.myUid ();
         
      } catch (Throwable t) {
         // The failure is reported, but class loading goes on and the test-file lookup below still
         // runs.
         ErrorReportsMngr.errorReport (t);
      }
      
      
      //insert traffic test vals while debugging
      {
         FileInputStream fis = null;
         InputStream in = null;
         BufferedReader br = null;

         try
         {
            String appExtDir = WeFiUtilExt.getExternalStorage ();

            if (appExtDir != null)
            {
               final File trafficTestFile = new File (appExtDir, "trafficTestVals.csv");
               if (trafficTestFile.exists ())
               {
                  LOG.d ("TrafficCounter: Test Traffic!!! Found trafficTestFile - ", trafficTestFile.getAbsolutePath ());
                  fis = new FileInputStream (trafficTestFile);
                  in = new DataInputStream (fis);
                  br = new BufferedReader (new InputStreamReader (in));
                  s_trafficTestVals = new ArrayList<long[]> ();
                  String line_data = null;

                  boolean errorFlag = false;
                  // Each non-blank line must hold exactly two comma-separated longs, rx first and
                  // then tx; for example "1500,200" queues rx=1500, tx=200.
                  while ((line_data = br.readLine ()) != null)
                  {
                     StringTokenizer st = new StringTokenizer (line_data, ",");
                     int tokensSize = st.countTokens ();
                     // StringTokenizer skips empty tokens, so an empty line, or one made only of
                     // commas, yields zero tokens and is skipped.
                     if (tokensSize == 0)
                        continue;
                     // Any other token count stops parsing, and the flag then discards every pair
                     // read so far.
                     if (tokensSize != 2)
                     {

                        LOG.e ("TrafficCounter: Test Traffic!!! Line should include 2 long values. tokensSize=", tokensSize);
                        errorFlag = true;
                        break;
                     }
                     long[] tmpVals = new long[2];
                     LOG.d ("TrafficCounter: Test Traffic!!! Copy traffic from line (", line_data,")");
                     // A token that is not a plain long, including one with surrounding spaces
                     // such as " 200", throws NumberFormatException, and the catch below drops the
                     // whole list.
                     tmpVals[0] = Long.valueOf (st.nextToken ());
                     tmpVals[1] = Long.valueOf (st.nextToken ());
                     s_trafficTestVals.add (tmpVals);
                  }

                  if (errorFlag || s_trafficTestVals.size () == 0)
                  {
                     s_trafficTestVals = null;
                  }
                  
                  if (s_trafficTestVals != null && s_trafficTestVals.size () > 0)
                  {
                     // The file is deleted only after a successful load, so the next process start
                     // does not replay the same values.
                     trafficTestFile.delete ();
                  }
                     
               }
            }
         } catch (Throwable e)
         {
            s_trafficTestVals = null;

            LOG.e ("TrafficCounter: Test Traffic!!! Got Exception: " + Log.getStackTraceString (e));
         } finally
         {
            // Each close is guarded on its own, so a failure closing one stream does not skip
            // closing the others.
            if (br != null)
            {
               try
               {
                  br.close ();
               } catch (IOException e)
               {
                  e.printStackTrace ();
               }
            }
            if (in != null)
            {
               try
               {
                  in.close ();
               } catch (IOException e)
               {
                  e.printStackTrace ();

               }
            }
            if (fis != null)
            {
               try
               {
                  fis.close ();
               } catch (IOException e)
               {
                  e.printStackTrace ();
               }
            }
         }
         
         m_ifaceFilesPath = null;
      }
      
      
   }   
   
   //reads traffic from different type interfaces. used only for Mobile and Wifi.
   public static TrafficMeasurement readInterfaceTraffic (WeFiDataConnectionType iface)
   {
      TrafficMeasurement data = new TrafficMeasurement ();
         
      // The timestamp is set before reading in both modes, so it marks the start of the
      // measurement rather than its end.
      data.setMeasureTimeMillis (WeFiTimeType.localTimeInMillis ());
      
      if (s_trafficTestVals == null)
      {
         READ_INTERFACE_TRAFFIC_TRIED_CODE_LOG.delete (0, READ_INTERFACE_TRAFFIC_TRIED_CODE_LOG.length ());

         // The private overload fills data in place and returns which reading method produced the
         // values.
         ETrafficUsedApi usedMethod =  readInterfaceTraffic (iface,data);
         
         LOG.d ("TrafficCounter Measured traffic on ", iface, " data=", data, ", usedCode=", usedMethod.name (),", AlsoTriedCode=(", READ_INTERFACE_TRAFFIC_TRIED_CODE_LOG, ")");
      }
      else
      {
         // Test mode ignores iface: each call takes the next queued pair whatever the interface,
         // so mobile and Wi-Fi calls draw from one shared sequence.
         long[] tmpVals = s_trafficTestVals.remove (0);
         
         if (s_trafficTestVals.size () == 0)
         {
            // Dropping the emptied list switches every later call back to real readings.
            s_trafficTestVals = null;
            
            LOG.d ("TrafficCounter: Test Traffic!!! Last test traffic vals");        
         }  
         
         long rxBytes = 0, txBytes = 0;
         if (tmpVals != null)
         {
            rxBytes = tmpVals[0];
            txBytes = tmpVals[1];
         }
         data.setRxBytes (rxBytes);
         data.setTxBytes (txBytes);
            
         LOG.d ("TrafficCounter: Test Traffic!!! on ", iface, ", data=[", data, "]");
      }
      
      return data;
   }
   
   //reads traffic from different type interfaces. used only for Mobile and Wifi.
   private static ETrafficUsedApi readInterfaceTraffic (WeFiDataConnectionType iface, TrafficMeasurement data)
   {
      ETrafficUsedApi res = null;

      // Only MOBILE and WIFI are read; any other type is logged and yields null, leaving data with
      // its default byte counts.
      switch (iface)
      {
         case MOBILE:
            res = TrafficCounterData.getInstance ().readJavaInterfaceTableMobile (data);
            break;
         case WIFI:
            res = TrafficCounterData.getInstance ().readJavaInterfaceTableWifi (data);
            break;
         default:
            LOG.i ("readInterfaceTraffic() ", "interface is different than mobile and wifi, interface received: " , iface.name ());
      }
      
      return res;
   }

   
   /**
    * Fills tm in place with the byte counts TrafficStats reports for the uid, then stamps the time
    * after reading; it is package-private so TrafficWatcher's default measurer can apply it to
    * ApplicationTraffic entries.
    */
   static void setTrafficMeasurementByUID (int uid, TrafficMeasurement tm)
   {
      tm.setRxBytes (TrafficStats.getUidRxBytes (uid));
      tm.setTxBytes (TrafficStats.getUidTxBytes (uid));
      tm.setMeasureTimeMillis (WeFiTimeType.localTimeInMillis ());

      // The level check avoids building the log arguments, String.valueOf(uid) included, when
      // verbose output for this section is off.
      if (Logger.isLevelAllowed (LogSection.TRAFFIC_COUNTER, 2))
      {
         LOG.v ("TrafficCounter Measured traffic uid ", String.valueOf(uid), " rx=", tm.getRxBytes (), ", tx=", tm.getTxBytes ());
      }
   }
   
   public static TrafficMeasurement readHostAppTraffic ()
   {
      TrafficMeasurement data = new TrafficMeasurement ();
            
      setTrafficMeasurementByUID (s_wefiUid, data);
 
      return data;
   }
   
   ///////// Interface Table Debugging /////////////////////////////////////////
   public static void logAllInterfaceTable ()
   {
      // Returns without reading anything unless the minimum log level lets level-2 (verbose)
      // messages through, which matches the LOG.v calls below.
      if (LoggerWrapper.getMinLogLevel () > 2)
      {
         return;
      }
      
      FileInputStream fis = null;
      InputStream in = null;
      BufferedReader br = null;
      try
      {
         // Linux per-interface counter table; if it is absent the method returns early and the
         // TrafficStats lines below are skipped too.
         File interfaceTableFile = new File ("/proc/net/dev");

         if (!interfaceTableFile.exists ())
         {
            return;
         }

         fis = new FileInputStream (interfaceTableFile);
         in = new DataInputStream (fis);
         br = new BufferedReader (new InputStreamReader (in));

         LOG.v ("InterfaceTable DebugInfo: =========================================================== ");
         LOG.v ("InterfaceTable DebugInfo: All table info:");
         String line_data = null;
         while ((line_data = br.readLine ()) != null)
         {
            line_data = line_data.trim ();
            LOG.v ("InterfaceTable DebugInfo: ", line_data);
            if (line_data == null)
               break;
         }

      } catch (Throwable e)
      {
      } finally
      {
         if (br != null)
         {
            try
            {
               br.close ();
            } catch (IOException e)
            {
            }
         }
         if (in != null)
         {
            try
            {
               in.close ();
            } catch (IOException e)
            {
            }

         }
         if (fis != null)
         {
            try
            {
               fis.close ();
            } catch (IOException e)
            {
            }
         }
      }

      // Reached whenever the table file exists, even if reading it failed partway, because read
      // errors are swallowed above.
      long mobileRxBytes = TrafficStats.getMobileRxBytes ();
      long mobileTxBytes = TrafficStats.getMobileTxBytes ();
      LOG.v ("InterfaceTable DebugInfo: TrafficStats mobile traffic --> rx=", mobileRxBytes, ", tx=", mobileTxBytes);

      long totalRxBytes = TrafficStats.getTotalRxBytes ();
      long totalTxBytes = TrafficStats.getTotalTxBytes ();
      LOG.v ("InterfaceTable DebugInfo: TrafficStats total traffic --> rx=", totalRxBytes, ", tx=", totalTxBytes);
      LOG.v ("InterfaceTable DebugInfo: =========================================================== ");
   }
   
   private static List<TrafficFilesPath> m_ifaceFilesPath;
}

/*
 * Keeps per-application traffic state for a configured set of application names and reports each
 * one's weighted average receive throughput. SetOpaAppList replaces the set with fresh WfOpaApp
 * trackers. OnApplicationTraffic feeds each matching record to its tracker, and GetAppsThroughput
 * or GetAppThroughput read the results back. Nothing is tracked until the list has been set. The
 * synchronized methods share the map under this object's lock.
 */
package opa.traffic;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;

import java.util.ArrayList;
import java.util.Map;

public class WfOpaTrafficAccumulator
{
    private Map <String, WfOpaApp> mAppsTraffic;

    public static WfOpaTrafficAccumulator Create ()
    {
        WfOpaTrafficAccumulator i = new WfOpaTrafficAccumulator ();
        i.Construct ();
        return i;
    }

    private void Construct ()
    {
        mAppsTraffic = BaseUtilExt.createMap (0);
    }

    private WfOpaTrafficAccumulator ()
    {
    }

    public void OnApplicationTraffic (long timestamp, ArrayList<ApplicationTraffic> appsTraffic)
    {
        final int N = appsTraffic.size ();


        synchronized (this)
        {
            if (! mAppsTraffic.isEmpty ())
            {
                for (int i = 0; i < N; i++)
                {
                    final ApplicationTraffic traffic = appsTraffic.get (i);

                    final String appName = traffic.ApplicationName ();
                    // Records for names outside the configured list are dropped. A name that
                    // appears twice in one batch is applied twice, so the second record is diffed
                    // against the first with the same timestamp.
                    if (mAppsTraffic.containsKey (appName))
                    {
                        final WfOpaApp app = mAppsTraffic.get (appName);
                        app.OnTraffic (timestamp, traffic.Rx (), traffic.Tx ());
                        mAppsTraffic.put (appName, app);
                    }
                }
            }
        }
    }

    public Map<String, Long> GetAppsThroughput ()
    {
        Map<String, Long> ret = BaseUtilExt.createMap (0);

        synchronized (this)
        {
            WfHashMapIterator <String, WfOpaApp> it = new WfHashMapIterator <String, WfOpaApp> (mAppsTraffic);
            while (it.hasNext ())
            {
                Map.Entry<String, WfOpaApp> current = it.next ();
                final Long throuhtPut =  ExtractAppThroughput (current.getValue ());
                ret.put (current.getKey (), throuhtPut);
            }
        }

        return ret;
    }

    private Long ExtractAppThroughput (WfOpaApp app)
    {
        ThroughputCalculator thr = app.GetThroughput ();
        final Long throuhtPut = thr.WAvgRxThrpt ();
        return throuhtPut;
    }

    public Long GetAppThroughput (final String app)
    {
        // Names that are not tracked yield 0 rather than null.
        Long ret = 0l;

        final WfOpaApp opaApp = mAppsTraffic.get (app);
        if (opaApp != null)
        {
            ret = ExtractAppThroughput (opaApp);
        }

        return ret;
    }

    public void SetOpaAppList (ArrayList<String> appsList)
    {
        synchronized (this)
        {
            // Clearing discards all earlier samples, so every listed application starts again with
            // an unseeded tracker. A name listed twice keeps only one tracker.
            mAppsTraffic.clear ();

            final int N = appsList.size ();
            for (int i=0; i<N; i++)
            {
                final String app = appsList.get (i);
                final WfOpaApp opaApp = WfOpaApp.Create ();
                mAppsTraffic.put (app, opaApp);
            }
        }
    }
}

/*
 * Runs a network speed test for one client: it times a TCP connect as latency, samples transmit
 * bytes while an upload load runs, then samples receive bytes while 30 staggered downloads run,
 * attaching signal readings to each sample. Control goes from activate to checkLatency and
 * MeasureRxTX; the Tx executor's stop action starts the Rx executor, and the Rx stop action
 * finishes the run. Meanwhile generateData drives the upload and then starts generateRXData. All
 * results build up in the shared SpeedTestData, which goes out through the client callback after
 * each delta, on cancel and at the end, after calcNetworkScore fills device, location and cell
 * fields and posts it for a score. A connectivity broadcast or a missing network calls
 * shutDownAll, which stops the pools once and reports the data as canceled.
 */
package com.bratenor.engine.sdk.callback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.action.SdkDirectRunnable;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.ftp.GcsFileSender;
import com.bratenor.ftp.GcsPathGenerator;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.support.cell_identity.WfCellSupportItf;
import com.bratenor.types.netscore.MeasurementReply;
import com.bratenor.util.base.WeFiTimeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Speed Test Impl
 * 
 * Measures latency, upload and download throughput together with signal data, then requests a network score.
 */

public class GetSpeedTestResultsRunnable extends SdkDirectRunnable {

    /**
     * Number of Tx deltas taken before the Tx executor stops; the expression evaluates to 10. Also
     * passed to GcsFileSender.doMemTask as its count.
     */
    private static final int              RUN_LIMIT_TX=Math.min(10,10);
    /**
     * Milliseconds after which the download pool is shut down; each download is also cut close to
     * this long after the pool starts, see generateRXData.
     */
    private static final int              POOL_SHUT_DOWN_DELAY_RX=9000;
    /**
     * Used three ways: the number of Rx deltas before the run ends, the number of download tasks
     * and pool threads, and the stagger in milliseconds between download starts.
     */
    private static final int              RUN_LIMIT_RX=30;
    private static final int              MAX_THREADS=10;
    /**
     * Longest wait, in milliseconds, for the latency thread in checkLatency(true).
     */
    private static final int              MAX_LATENCY_TIMEOUT=5000;//5sec
    /**
     * Largest frequency gap in MHz at which another access point counts as interfering; 2412 and
     * 2417 differ by 5, so they interfere.
     */
    private static final int              WIFI_INTERFERENCE_RANGE=10;

    /**
     * Pace given to the upload sender and the fixed interval that toKbPs divides by; the sampling
     * executors use a literal 300 ms, which matches it.
     */
    public static final int               TX_RX_SAMPLE_RATE_MILI_SEC=300;//300ms
    public static final int               RX_TX_SPLIT=4;
    private static final int              THREAD_NUMBER=40;
    /**
     * Starting value for the strongest interferer level in getWifiRssnr, so with no interferer the
     * result is the connected level minus -100.
     */
    private static final int              NOISE_MIN_VALUE=-100;

    /**
     * Score endpoint that calcNetworkScore posts to.
     */
    private static final String           HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE="https://reports.example/ProvideScoreByQOS";
    private static final String           HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG="https://qa-reports.example/ProvideScoreByQOS";

    private static final String           module = "SpeedTest";

    /**
     * State from the events handler; calcNetworkScore reads the visible access points and the
     * active cell or access point from it.
     */
    private final WeFiExtendedState m_state;

    private final ConnectivityManager m_connectivityManager;
    private final Context m_context;
    /**
     * Single result object shared by every thread of the run; each stage writes into it and each
     * callback sends it.
     */
    private SpeedTestData m_speedTestData;
    /**
     * Held by each sampling run, so start-time setup, byte baselines and the sample counter are
     * changed by one run at a time.
     */
    private final Object mLock = new Object();
    /**
     * Held while the latency socket is timed and while the final done report is sent, so that
     * report waits for a latency measurement still in progress.
     */
    private final Object mLatencyLock = new Object();

    /**
     * Pool running the staggered downloads; created in generateRXData.
     */
    private ScheduledExecutorService genRXdataPool;
    /**
     * Executors that take one sample every 300 ms for the upload and download phases; replaced
     * whenever a phase starts.
     */
    private ScheduledExecutorService poolMeasureTx;
    private ScheduledExecutorService poolMeasureRx;
    /**
     * Byte counter read in the current sample; it becomes the baseline for the next one.
     */
    private long lastRxTxBytes=0;
    /**
     * Counter reading from the previous sample; 0 means no baseline yet, so the next run only
     * records one.
     */
    private volatile long prevRxTxBytes=0;
    /**
     * Deltas taken in the current phase; reset to 0 at Tx stop so the Rx phase counts from zero.
     */
    private int threadNumber;
    /**
     * Phase start times, set by the first run of each phase and used for the phase durations.
     */
    private long StartTimeRx;
    private long StartTimeTx;
    /**
     * Time of the previous sample, giving each delta its elapsed milliseconds.
     */
    private long lastTimeRx;
    private long lastTimeTx;
    /**
     * Listens for connectivity changes during the run; unregistered by shutDownAll or by the final
     * Rx stop.
     */
    private StatefulBroadcastReceiver networkChangeReceiver;
    /**
     * Set once the run has ended or was canceled; it makes shutDownAll act only once and makes
     * activate return before sampling.
     */
    private volatile boolean m_isShutDown = false;
    /**
     * Latest signal readings from updateSignalStrengthData, copied into each sample.
     */
    private int rssi;
    private int ber;
    private int rssnr;
    private int rsrq;
    private int cellType;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;

    /**
     * Stamps the event time in UTC and the local clock time when the runnable is created, and
     * fetches the connectivity, telephony and Wi-Fi services that sampling uses.
     */
    public GetSpeedTestResultsRunnable(WeFiSdkClientIdentity clntId, SdkEventsHandler clntsColl) {
        super(clntId, clntsColl);
        m_state = clntsColl.state();
        m_speedTestData=new SpeedTestData();
        m_speedTestData.setEventTimeUtc0((WeFiTimeType.currentTimeMillis()));
        m_speedTestData.setLocTimeMillis(new GregorianCalendar().getTime().getTime());
        m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        m_context = SingleWeFiApp.getInstance().App();
        networkChangeReceiver = new StatefulBroadcastReceiver();
        Context appContext=SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Connectivity receiver that carries the cancel action set in activate.
     */
    private class StatefulBroadcastReceiver extends BroadcastReceiver {
        private StopPoolIntf stopPoolIntfBroadcastReceiver;

        public void setStopPoolIntfBroadcastReceiver(StopPoolIntf stopPoolIntfBroadcastReceiver) {
            this.stopPoolIntfBroadcastReceiver = stopPoolIntfBroadcastReceiver;
        }

        public StopPoolIntf getStopPoolIntfBroadcastReceiver() {
            return stopPoolIntfBroadcastReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION delivers the current sticky broadcast at once;
            // skipping it keeps registration itself from canceling the test, so only a later
            // change does.
            if(!isInitialStickyBroadcast()) {
                WfLog.Debug(module,"Network connectivity change");
                shutDownAll(stopPoolIntfBroadcastReceiver);
            }
        }
    }

    /**
     * Returns false; the run reports only through clnt.callback().
     */
    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }

    /**
     * Starts the test. The receiver is registered first and then given the cancel action, which
     * marks the data canceled and reports it. checkLatency starts the latency thread without
     * waiting, or shuts everything down when there is no network. MeasureRxTX returns once the Tx
     * executor is scheduled, and generateData then starts the upload load.
     */
    @Override
    public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_context.registerReceiver(networkChangeReceiver, intentFilter);
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestDone(m_speedTestData);
            }
        });
        checkLatency();
        // True here only if checkLatency found no network and shutDownAll ran; sampling is then
        // skipped.
        if (m_isShutDown) return;
        MeasureRxTX(clnt);
        generateData();
    }

    /**
     * A null info counts as no network.
     */
    private boolean isNetworkAvailable(NetworkInfo activeNetworkInfo) {
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Stops both sampling executors if they exist; shutdown lets a sample already running finish,
     * but no further periodic runs start.
     */
    private void shotDownMeasure(){
        if(poolMeasureTx!=null)
            if(!poolMeasureTx.isShutdown())
                poolMeasureTx.shutdown();
        if(poolMeasureRx!=null)
            if(!poolMeasureRx.isShutdown())
                poolMeasureRx.shutdown();
    }

    /**
     * Shuts down the download pool if it exists and is still running.
     */
    private void shotDownRXpool(){
        if(genRXdataPool!=null)
            if(!genRXdataPool.isShutdown())
                genRXdataPool.shutdown();
    }

    /**
     * Starts 30 download tasks, task i after i*30 ms. Each task reads the body and discards it
     * until its timer disconnects the connection 9000 - i*30 ms after it was opened. For example,
     * i=10 starts at 300 ms and is cut about 8700 ms later, near 9000 ms from pool start. The
     * disconnect ends the read loop, usually with an exception that is only logged.
     */
    private void generateRXData() {
        genRXdataPool=Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int threadIndex = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        Random rand = new Random();
                        String randomValue = String.valueOf(rand.nextInt());
                        // The random query value gives each request a different URL.
                        final HttpURLConnection conn = (HttpURLConnection)new URL("https://storage.googleapis.com/example-bucket/Public/SpdTst.bin" + "?stsm=rand" + randomValue).openConnection();
                        final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        Timer timer = new Timer();
                        // Each task gets its own Timer, which closes the connection from outside
                        // while readLine is blocked.
                        timer.schedule(new java.util.TimerTask() {
                            @Override
                            public void run() {
                                WfLog.Debug(module,"shotDownRXThread:"+threadIndex);
                                conn.disconnect();
                            }
                        }, POOL_SHUT_DOWN_DELAY_RX - (threadIndex * RUN_LIMIT_RX));
                        // Drain the download until the timer disconnects it
                        while ((line = rd.readLine()) != null) {
                        }
                    } catch (final Exception ex) {
                        WfLog.Debug(module,"shotDownRXThread:"+threadIndex+" "+ex.getMessage());
                    }
                }
            }, i * RUN_LIMIT_RX, TimeUnit.MILLISECONDS);
        }
        // A separate timer shuts the pool down 9000 ms after scheduling; tasks still reading keep
        // going until their own timers cut them.
        new Timer().schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                shotDownRXpool();
            }
        },POOL_SHUT_DOWN_DELAY_RX);
    }

    /**
     * Starts the upload load through GcsFileSender with the 300 ms rate and the Tx sample count;
     * when it reports done, the download load begins. Any Throwable is printed and swallowed, so a
     * failure here leaves the downloads unstarted while sampling goes on.
     */
    private void generateData(){
        try {
            GcsPathGenerator pth = new GcsPathGenerator("TA/TxConsumers");
            (new GcsFileSender(pth.getPath(), 2097152, pth))
                    .doMemTask(TX_RX_SAMPLE_RATE_MILI_SEC, RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                        @Override
                        public void onDone() throws InterruptedException {
                            WfLog.Debug(module,"generateRXData");
                            generateRXData();
                        }
                    });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Form that does not wait; used at start and once in the middle of each phase.
     */
    private void checkLatency()
    {
        checkLatency(false);
    }

    /**
     * Measures latency as the time to open a TCP connection to port 80 on a fixed host, on a new
     * thread; without a network it calls shutDownAll instead. Example: a connect starting at 1000
     * ms and returning at 1045 ms stores 45. An IOException leaves any earlier latency in place.
     * Only the final call waits, up to 5000 ms; the others return at once.
     */
    @SuppressLint("MissingPermission")
    private void checkLatency(boolean latencyWaitForFinalTest)
    {
        if(!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())){
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        Thread mBoundThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Holding the lock keeps this write from overlapping the final done report.
                    synchronized (mLatencyLock) {
                        long t1 = System.currentTimeMillis();
                        Socket sock = new Socket("speedtest-cdn.example", 80);
                        long t2 = System.currentTimeMillis();
                        long latency = (t2 - t1);
                        sock.close();
                        m_speedTestData.setLatency(latency);
                        WfLog.Debug(module, "latency milisec :" + latency);
                    }
                }
                catch (IOException e)
                {
                    WfLog.Err(module, e.getMessage());
                }
            }
        });
        mBoundThread.start();
        try {
            // The timed join returns after 5000 ms even if the connect is still pending; the
            // thread then keeps running on its own.
            if(latencyWaitForFinalTest)mBoundThread.join(MAX_LATENCY_TIMEOUT);
        } catch (InterruptedException e) {
            WfLog.Err(module, e.getMessage());
        }
    }

    /**
     * Starts Tx sampling on a helper thread and joins it; that thread only schedules the executor,
     * so the join returns quickly and sampling goes on every 300 ms on the executor. When the Tx
     * limit is reached, the stop action ends Tx, records its duration and starts Rx sampling the
     * same way; the Rx stop action then finishes the whole run.
     */
    @SuppressLint("MissingPermission")
    private void MeasureRxTX (final SdkClient clnt){

        if(!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())){
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        Thread RxTxThread=new Thread(new Runnable() {
            @Override
            public void run() {
                WfLog.Debug(module,"MeasureRxTX - run");
                // Clears executors left over from an earlier call before creating new ones.
                shotDownMeasure();
                poolMeasureTx=Executors.newSingleThreadScheduledExecutor();
                // The Thread from createRxTxMeasureThread serves only as a Runnable; the executor
                // calls its run method, and the thread itself is never started.
                poolMeasureTx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, false, RUN_LIMIT_TX, new StopPoolIntf() {
                    @Override
                    public void stop() {
                        if(poolMeasureTx!=null&&!poolMeasureTx.isShutdown())poolMeasureTx.shutdown();
                        // Reset so the Rx phase starts with a fresh counter and takes a new byte
                        // baseline on its first run instead of diffing Rx against the Tx counter.
                        threadNumber=0;
                        prevRxTxBytes=0;
                        // Replaces the start time stored as a marker with the Tx duration; 11 runs
                        // 300 ms apart give about 3000 ms.
                        m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis()-StartTimeTx);
                        if (poolMeasureRx!=null)
                            poolMeasureRx.shutdown();
                        poolMeasureRx=Executors.newSingleThreadScheduledExecutor();
                        poolMeasureRx.scheduleAtFixedRate(createRxTxMeasureThread(clnt, true, RUN_LIMIT_RX, new StopPoolIntf() {
                            @Override
                            public void stop() {
                                if (poolMeasureRx!=null&&!poolMeasureRx.isShutdown())poolMeasureRx.shutdown();
                                m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis() - StartTimeRx);
                                // Set before unregistering, so a later shutDownAll, for example
                                // from calcNetworkScore finding no network, returns at once and
                                // does not unregister the receiver a second time.
                                m_isShutDown = true;
                                m_context.unregisterReceiver((networkChangeReceiver));
                                // Final latency, waiting up to 5000 ms.
                                checkLatency(true);
                                Gson gson = new GsonBuilder().create();
                                // Saves a JSON snapshot before scoring, in a file named after the
                                // current milliseconds.
                                writeFileOnInternalStorage(m_context, "json" + System.currentTimeMillis(), gson.toJson(m_speedTestData));
                                // Fills the remaining fields and posts them for a score; this runs
                                // on the Rx executor thread and holds it during the request.
                                calcNetworkScore(m_state);
                                // Waits for a latency thread that still holds the lock, so the
                                // done report comes after that measurement.
                                synchronized (mLatencyLock) {
                                    try {
                                        m_speedTestData.setIsDone(true);
                                        clnt.callback().OnSpeedTestDone(m_speedTestData);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }), 0, 300, TimeUnit.MILLISECONDS);
                    }
                }), 0, 300, TimeUnit.MILLISECONDS);
            }
        });
        RxTxThread.start();
        try {
            RxTxThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one sampling step for a phase. Under mLock, the first run of a phase stores its start
     * time, and each run reads Wi-Fi or mobile interface counters by the active network type and
     * refreshes signal data. With no baseline the run only stores one. Otherwise it records the
     * delta since the previous run, updates the phase average speed, reports, counts the delta,
     * and calls stopPool once runLimit deltas exist. Example: Tx counters of 5000 and then 35000
     * give 30000 bytes, which toKbPs turns into 800 kbps.
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt,final boolean isRx,final int runLimit,final StopPoolIntf stopPool){
        return new Thread(new Runnable()
        {
            @SuppressLint("MissingPermission")
            @Override
            public void run()
            {
                // One sample per run: traffic delta and signal data are stored and reported,
                // the pool is stopped once runLimit samples were taken.
                synchronized (mLock) {
                    // Phase totals are 0 before the phase starts, so 0 marks the first run; the
                    // start time is stored there until the stop action replaces it with the
                    // duration.
                    if(isRx&&m_speedTestData.getTotalRxTestMillisec()==0){
                        StartTimeRx=lastTimeRx=System.currentTimeMillis();
                        m_speedTestData.setTotalRxTestMillisec(StartTimeRx);
                    }
                    if(!isRx&&m_speedTestData.getTotalTxTestMillisec()==0){
                        StartTimeTx=lastTimeTx=System.currentTimeMillis();
                        m_speedTestData.setTotalTxTestMillisec(StartTimeTx);
                    }
                    boolean isWifi = false;
                    TrafficMeasurement currentMeasurmentData;
                    if (m_connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        currentMeasurmentData = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                        isWifi = true;
                    } else {
                        currentMeasurmentData = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                    }
                    updateSignalStrengthData(isWifi);
                    // The first run of a phase only sets the baseline; it adds no sample and sends
                    // no callback.
                    if(prevRxTxBytes==0) {
                        if(isRx)prevRxTxBytes=currentMeasurmentData.getRxBytes();
                        else prevRxTxBytes=currentMeasurmentData.getTxBytes();
                    }else{
                        if(isRx)lastRxTxBytes=currentMeasurmentData.getRxBytes();
                        else lastRxTxBytes=currentMeasurmentData.getTxBytes();
                        if(isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes + " diff:" + findDiff(prevRxTxBytes, lastRxTxBytes) + " threadNumber:" + (threadNumber));
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, findDiff(prevRxTxBytes, lastRxTxBytes), System.currentTimeMillis() - lastTimeRx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        }else{
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes + " diff:" + findDiff(prevRxTxBytes, lastRxTxBytes) + " threadNumber:" + (threadNumber));
                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, findDiff(prevRxTxBytes, lastRxTxBytes), System.currentTimeMillis() - lastTimeTx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }
                        prevRxTxBytes=lastRxTxBytes;
                        // Both previous-sample times move together; only the one for the current
                        // phase is read.
                        lastTimeRx=lastTimeTx=System.currentTimeMillis();
                        try {
                            // Reports progress after each delta.
                            clnt.callback().OnSpeedTestDone(m_speedTestData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        threadNumber++;
                        // With runLimit 10 the stop comes on the eleventh run, which takes the
                        // tenth delta.
                        if(runLimit<=threadNumber){
                            try {
                                stopPool.stop();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }//synchronized (mLock)
                // Outside the lock, a latency check that does not wait runs in the single run
                // where the count reaches half the limit, at 5 Tx or 15 Rx deltas. At Tx stop the
                // count is reset before this test, so that run does not match.
                if(runLimit/2==threadNumber) {
                    checkLatency();
                }
            }
        });
    }


    /**
     * Extracts the byte deltas from the samples, in order.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> list){
        List<Long> lst=new ArrayList<>();
        for (SpeedTestData.DataListPojo pojo : list){
            lst.add(pojo.getBytes());
        }
        return  lst;
    }

    /**
     * Completes the result and posts it. Without a network it calls shutDownAll, which returns at
     * once after the Rx stop has set m_isShutDown. It computes optimal, average and total figures
     * from the sample lists and copies app and device info, the last known passive location,
     * visible access points and cell details. Any exception in that block is logged and ends the
     * method with no request. Carrier names come from SIM slot 0 when available.
     */
    @SuppressLint("MissingPermission")
    private void calcNetworkScore(final WeFiExtendedState m_currState) {
        WifiManager wMgr=null;
        TelephonyMngrItf tm;
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            if(!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }
            WfLog.Debug(module,"calcNetworkScore");
            // An empty Rx list makes calcOptimalSpeed throw, which the catch below handles.
            m_speedTestData.setOptimalSpeed(toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setPkg(WeFiVersionManager.getPackageName());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setAppVer(WeFiPrefsDefaults.getInstance().engine_getProductName());
            m_speedTestData.setAndroid_OS_SDK_INT(sdkInt);
            m_speedTestData.setOSMajor(WeFiVersionManager.getMajor());
            m_speedTestData.setOSMinor(WeFiVersionManager.getMinor());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setOSStr(WeFiVersionManager.getAppVersionName());
            m_speedTestData.setDeviceManufacturer(Build.MANUFACTURER);
            m_speedTestData.setDeviceModel(Build.MODEL);
            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
            m_speedTestData.setTotalRxBytes(findSum(getBytesList(m_speedTestData.getRxList())));
            m_speedTestData.setTotalTxBytes(findSum(getBytesList(m_speedTestData.getTxList())));
            // The last known location may be null; the location fields then stay unset.
            Location loc = OsObjects.factory().locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (loc != null) {
                double lat = loc.getLatitude();
                m_speedTestData.setLat(lat);
                m_speedTestData.setHorzAcc((double) loc.getAccuracy());
                if(sdkInt>= Build.VERSION_CODES.O)m_speedTestData.setVertAcc ((double) loc.getVerticalAccuracyMeters());
                m_speedTestData.getSpeedMetersSec(loc.getSpeed());
                m_speedTestData.setLng(loc.getLongitude());
                m_speedTestData.setAltitude(loc.getAltitude());
            }
            // Reads m_state directly; the caller passes that same object as m_currState.
            for(WeFiAPInfo info : m_state.getVisibleAPList()){
                m_speedTestData.addScanlistItem(info);
            }
            WfCellSupportItf ss=OsObjects.factory().getSupportCellIdentity();
            tm=OsObjects.factory().telephonyMgr();
            List<CellInfo> cons=tm.getAllCellInfo();
            wMgr = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            sdkInt = android.os.Build.VERSION.SDK_INT;
            m_speedTestData.setRsrq(ss.getRsrq(cons));
            m_speedTestData.setRssnrCalc(ss.getRssnr(cons));
            if (m_currState.isCellOn() && m_currState.isCellConnected()) {
                m_speedTestData.setMeasuredNetwork("Cellular");
                m_speedTestData.setQuality(m_currState.getActiveCell().getQuality());
                m_speedTestData.setBer(m_currState.getActiveCell().getBer());
            }
            // Checked after the cellular block, so when both are connected the Wi-Fi measured
            // network and quality win.
            if (m_currState.isWiFiConnected() && m_currState.isWiFiOn()) {
                m_speedTestData.setMeasuredNetwork("Wi-Fi");
                m_speedTestData.setQuality(m_currState.getActiveAP().getWiFiQuality());
                m_speedTestData.setCNC(m_currState.getWeFiDeviceId());
                m_speedTestData.setSsid(m_currState.getActiveAP().getSSID());
                // The BSSID bytes are formatted by getMac.
                m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));
            }
            ss.getEarfcn(cons);
            ss.getRssnr(cons);
            ss.getRsrq(cons);
            m_speedTestData.setDataTechCalc(String.valueOf(tm.getNetworkType()));
            if (sdkInt >= Build.VERSION_CODES.N) {
                m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }
            // writeCellInfo overwrites the id fields, so the last cell in the list with a known
            // MCC sets them.
            if (cons != null && !cons.isEmpty()) {
                for (CellInfo cInfo : cons) {
                    writeCellInfo(cInfo);
                }
            }
            int measureFreqMinSdk = Build.VERSION_CODES.LOLLIPOP;
            // Frequency in MHz of the connected Wi-Fi link, read from API 21 on.
            if (sdkInt >= measureFreqMinSdk) {
                WifiInfo wInfo = wMgr.getConnectionInfo();
                m_speedTestData.setFrequency(wInfo.getFrequency());
            }

        }catch (Exception e){
            WfLog.Err(module, e.getMessage());
            return;
        }

        // Carrier lookups have their own try: if slot 0 has no active subscription, the chained
        // calls throw, the fields stay empty and the score request still goes out.
        if(sdkInt>= Build.VERSION_CODES.LOLLIPOP_MR1){
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                m_speedTestData.setActiveHomeCarrierCalc(subscriptionManager.getActiveSubscriptionInfo(subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId()).getCarrierName().toString());
                m_speedTestData.setActiveSimCarrierCalc(tm.getSimOperatorName());
                m_speedTestData.setActiveSimDisplayNameCalc(tm.getNetworkOperatorName());
            }catch (Exception e){
                //do nothing leave field empty sim not connected
            }
        }

        WfLog.Debug(module,"httpsSpeedTestScoreRequest");
        // Uses the Wi-Fi Network from the service context when there is one, otherwise the default
        // route.
        httpsSpeedTestScoreRequest(SingleServiceContext.getInstance().getWiFiNetwork(),HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);
    }

    /**
     * Peak Rx delta smoothed with its neighbours. The first largest value is found, since strict >
     * keeps the earliest of equal values. If it sits at either end of the list it is returned
     * alone; otherwise the result is the mean of it and its two neighbours. Example: [10, 50, 30,
     * 20] gives index 1 and (10+50+30)/3 = 30; [10, 20, 50] returns 50. An empty list throws from
     * get(0).
     */
    private long calcOptimalSpeed(final List<Long> rxList){
        WfLog.Debug(module,"calcOptimalSpeed called");
        int maxIndex=0;
        for (int i=0;i<rxList.size();i++){
            if(rxList.get(i)>rxList.get(maxIndex))
                maxIndex=i;
        }
        if(maxIndex==0 || maxIndex==rxList.size()-1)return rxList.get(maxIndex);
        {
            final int maxCopy=maxIndex;
            return findAverage(new ArrayList<Long>() {{
                add(rxList.get(maxCopy - 1));
                add(rxList.get(maxCopy));
                add(rxList.get(maxCopy + 1));
            }});
        }
    }

    /**
     * Long sum of the list; 0 for an empty list.
     */
    public long findSum(List<Long> array) {
        long sum = 0;
        for(long l : array) sum += l;
        return sum;
    }

    /**
     * Integer mean, truncated, so [1, 2] gives 1; an empty list throws ArithmeticException from
     * division by zero.
     */
    private long findAverage(List<Long> array){
        return findSum(array) / array.size();
    }

    /**
     * Two uppercase hex digits per byte joined by '-', e.g. {0x0A, 0xFF} gives "0A-FF"; Formatter
     * prints a negative Byte in hex as its unsigned value, so 0xFF stays FF.
     */
    private String getMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        return sb.toString();
    }


    /**
     * Posts the result as UTF-8 JSON and reads the reply, with 5000 ms connect and read timeouts,
     * through the given Network on API 21 and up when one is supplied. On 200 or 204 the body is
     * parsed as MeasurementReply. For codes of 400 and above, HttpURLConnection throws from
     * getInputStream, which lands in the catch. If a connection was opened, finally disconnects
     * and stores the reply, which stays null on failure or on any code other than 200 and 204.
     */
    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(Network m_wifiNetwork,String urlStr) {
        Gson gson = new GsonBuilder().create();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        MeasurementReply mesRealy = null;

        try {

            URL url = new URL(urlStr);

            System.out.println("doHttpsGetOverNet Original str=" + urlStr + " url=" + url);

            if (m_wifiNetwork != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                urlConnection = (HttpURLConnection) m_wifiNetwork.openConnection(url);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            System.out.println("doHttpsGetOverNet openConnection url=" + urlConnection.getURL());

            int statusCode;
            String responseMessage;

            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setRequestMethod("POST");

            // Writing the body connects the request, so the explicit connect below has no further
            // effect.
            try(OutputStream os = urlConnection.getOutputStream()) {
                byte[] input = gson.toJson(m_speedTestData).toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            System.out.println("doHttpsGetOverNet calling connect");

            urlConnection.connect();

            System.out.println("doHttpsGetOverNet After connect url=" + urlConnection.getURL());

            statusCode = urlConnection.getResponseCode();

            System.out.println("doHttpsGetOverNet After get response code url=" + urlConnection.getURL());

            responseMessage = urlConnection.getResponseMessage();

            System.out.println("doHttpsGetOverNet After get response msg url=" + urlConnection.getURL());

            // Just report code and msg
            if ((statusCode != 200) && (statusCode != 204)) {
                System.out.println("doHttpsGetOverNet: Code= " + statusCode + ", Msg= " + responseMessage);
            }
            // For codes of 400 and above this throws IOException, which skips the rest of the
            // block.
            InputStream is = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder responseTxt = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                responseTxt.append(line);
            }

            if (statusCode == 200 || statusCode == 204) {
                mesRealy = gson.fromJson(responseTxt.toString(), MeasurementReply.class);
                //network score request success
                WfLog.Debug(module,"Json Speed test=" + gson.toJson(m_speedTestData));
                System.out.println("doHttpsGetOverNet: Code= " + statusCode + ", Msg= " + responseMessage);
            } else {
                WfLog.Debug(module,"doHttpsGetOverNet: " + responseTxt.toString());
            }
            System.out.println("doHttpsGetOverNet: Code= " + statusCode + ", Msg= " + responseMessage);

        } catch (final Throwable ex) {
            WfLog.Err(module, ex.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
                m_speedTestData.setSpeedScores(mesRealy);
            }
        }
    }

    /**
     * Copies identity fields from a GSM, LTE or WCDMA cell with a known MCC; other cell types and
     * an unknown MCC are ignored. PLMN combines MCC and MNC as mcc*1000+mnc, e.g. 310 and 260 give
     * 310260. For GSM and WCDMA the cell id is also cut to its low 16 bits, and LAC or TAC is set
     * only for WCDMA and LTE.
     */
    private void writeCellInfo(CellInfo cInfo) {
        if (cInfo instanceof CellInfoGsm) {
            CellInfoGsm temp = (CellInfoGsm)cInfo;
            CellIdentityGsm id = temp.getCellIdentity();
            if(id != null && (id.getMcc() != CellInfo.UNAVAILABLE)) {
                m_speedTestData.setCidCalc(id.getCid() & 0xffff);
                m_speedTestData.setPlmnCalc((id.getMcc() * 1000 + id.getMnc()));
            }
        } else if (cInfo instanceof CellInfoLte) {
            CellInfoLte temp = (CellInfoLte)cInfo;
            CellIdentityLte id = temp.getCellIdentity();
            if(id != null && (id.getMcc() != CellInfo.UNAVAILABLE)) {
                m_speedTestData.setCidCalc(id.getCi() & 0xffff);                               // Only the lower 16 bits of the LTE cell id are kept
                m_speedTestData.setPlmnCalc((id.getMcc() * 1000 + id.getMnc()));
                m_speedTestData.setLacTacCalc((int)id.getTac());
            }
        } else if (cInfo instanceof CellInfoWcdma) {
            CellInfoWcdma temp = (CellInfoWcdma)cInfo;
            CellIdentityWcdma id = temp.getCellIdentity();
            if(id != null && (id.getMcc() != CellInfo.UNAVAILABLE)) {
                m_speedTestData.setCidCalc(id.getCid() & 0xffff);
                m_speedTestData.setPlmnCalc((id.getMcc() * 1000 + id.getMnc()));
                m_speedTestData.setLacTacCalc((int)id.getLac());
            }
        }
    }

    /**
     * Ends the run once; later calls return at once. It stops the download and sampling pools,
     * unregisters the receiver and runs the given cancel action if there is one, which marks the
     * data canceled and reports it. The receiver's action is null only until activate sets it.
     */
    private void shutDownAll(StopPoolIntf stopPoolIntfBroadcastReceiver) {
        if (m_isShutDown) return;
        m_isShutDown = true;
        shotDownRXpool();
        shotDownMeasure();
        m_context.unregisterReceiver((networkChangeReceiver));
        if(stopPoolIntfBroadcastReceiver!=null){
            try {
                stopPoolIntfBroadcastReceiver.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the text to a file under speedTstJson in the app's files directory, creating that
     * folder when it is absent; write errors are printed and dropped.
     */
    private void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody){
        File dir = new File(mcoContext.getFilesDir(), "speedTstJson");
        if(!dir.exists()){
            dir.mkdir();
        }
        try {
            File gpxfile = new File(dir, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears all readings, then fills them for the active link. For Wi-Fi it stores the connected
     * RSSI, cellType -1 and the interference margin from getWifiRssnr. For cellular it stores the
     * data network type from API 24 and readings from the first registered cell only. GSM adds the
     * bit error rate from API 28; LTE adds RSSNR and RSRQ from API 26, using RSRP in the rssnr
     * field when RSSNR is unavailable.
     */
    @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(boolean isWifi){
        rssi=ber=rssnr=rsrq=cellType=0;
        if (isWifi) {
            rssi = wifiManager.getConnectionInfo().getRssi();
            cellType = -1;
            rssnr = getWifiRssnr();
        } else {

            int sdkInt = android.os.Build.VERSION.SDK_INT;

            if (sdkInt >= android.os.Build.VERSION_CODES.N) {
                cellType = telephonyManager.getDataNetworkType();
            }

            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (int i = 0; i < cellInfoList.size(); i++) {
                    if (cellInfoList.get(i).isRegistered()) {
                        if (cellInfoList.get(i) instanceof CellInfoGsm) {
                            rssi = ((CellInfoGsm) cellInfoList.get(i)).getCellSignalStrength().getDbm();
                            if (sdkInt >= android.os.Build.VERSION_CODES.P) {
                                ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                            }
                        } else if (cellInfoList.get(i) instanceof CellInfoLte) {
                            CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfoList.get(i)).getCellSignalStrength();
                            rssi = cellSignalStrengthLte.getDbm();
                            if (sdkInt >= android.os.Build.VERSION_CODES.O) {
                                rssnr = cellSignalStrengthLte.getRssnr();
                                // Integer.MAX_VALUE is the value of CellInfo.UNAVAILABLE, which
                                // the platform reports when RSSNR is unknown.
                                int rssnrIsUnavailable = 2147483647;
                                if (rssnr == rssnrIsUnavailable) {
                                    rssnr =cellSignalStrengthLte.getRsrp();
                                }
                                rsrq =cellSignalStrengthLte.getRsrq();
                            }
                        } else if (cellInfoList.get(i) instanceof CellInfoCdma) {
                            rssi = ((CellInfoCdma) cellInfoList.get(i)).getCellSignalStrength().getDbm();
                        }
                        // A separate if, but a WCDMA cell matches none of the branches above, so
                        // the effect is the same as else if.
                        if (cellInfoList.get(i) instanceof CellInfoWcdma) {
                            rssi =((CellInfoWcdma) cellInfoList.get(i)).getCellSignalStrength().getDbm();
                        }
                        // Only the first registered cell is read.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Margin in dB between the connected access point and the strongest other one within 10 MHz,
     * taken from the latest scan results. Example: a connected level of -50 and a strongest
     * interferer of -70 give 20; with no interferer the result is -50 - (-100) = 50. Returns 0
     * when the connected BSSID is not in the scan list.
     */
    private int getWifiRssnr() {
        int rssnr = 0;
        int maxInterferenceRssi = NOISE_MIN_VALUE;
        List<ScanResult> results = wifiManager.getScanResults();
        String currentMac = wifiManager.getConnectionInfo().getBSSID();
        ScanResult currentConnection = findNetwork(currentMac);

        if (currentConnection == null) {
            return rssnr;
        }

        for (ScanResult otherNetwork : results) {
            if (!currentMac.equalsIgnoreCase(otherNetwork.BSSID) && isInterfering(currentConnection, otherNetwork)) {
                int otherNetworkRssi = otherNetwork.level;
                if (otherNetworkRssi > maxInterferenceRssi) {
                    maxInterferenceRssi = otherNetworkRssi;
                }
            }
        }
        int currentWifiRssi = currentConnection.level;
        rssnr = currentWifiRssi - maxInterferenceRssi;
        return rssnr;
    }

    /**
     * Case-insensitive BSSID match in a fresh scan list; null when there is no match.
     */
    private ScanResult findNetwork(final String macAddress) {
        List<ScanResult> networks = wifiManager.getScanResults();
        for (ScanResult network : networks) {
            if (macAddress.equalsIgnoreCase(network.BSSID)) {
                return network;
            }
        }
        return null;
    }

    private boolean isInterfering(ScanResult currentConnection, ScanResult otherNetwork) {
        return Math.abs(currentConnection.frequency - otherNetwork.frequency) <= WIFI_INTERFERENCE_RANGE;
    }



    /**
     * Turns bytes per sample into kilobits per second for a 300 ms sample: bits/1000 times
     * 1000/300. Example: 30000 bytes give 240 × 3.333 = 800. The elapsed time stored in each
     * sample does not enter this figure.
     */
    private float toKbPs(long curTxBytes){
        return (curTxBytes*8/1000f) * (1000f/ TX_RX_SAMPLE_RATE_MILI_SEC);
    }

    /**
     * Same conversion in megabits per second; 30000 bytes give 0.8.
     */
    private float toMbPs(long curTxBytes){
        return (curTxBytes*8/1000000f) * (1000f/ TX_RX_SAMPLE_RATE_MILI_SEC);
    }

    /**
     * Action run when a phase or the whole run must stop; stop may throw RemoteException because
     * its implementations call the client callback.
     */
    interface StopPoolIntf{
        void stop() throws RemoteException;
    }

   /**
    * Signed delta toValue - fromValue; going from 5000 to 35000 gives 30000.
    */
   public long findDiff(long fromValue,long toValue){
        return toValue-fromValue;
    }
}

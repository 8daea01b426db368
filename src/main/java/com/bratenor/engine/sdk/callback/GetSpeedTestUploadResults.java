/*
 * Runs a network speed test for an SDK client and reports the results through its onSpeedTestDone
 * callback. Activation registers for connectivity changes, measures TCP connect latency, and then
 * samples the TX byte counter every 300 ms while an upload load runs. A download load and RX
 * sampling follow. Each sample is appended to one shared SpeedTestData, and the client receives
 * the running result after every sample. When RX sampling ends, the data gets device, location,
 * Wi-Fi and cell details, is saved as JSON, is posted to a score server, and is delivered with the
 * done flag set. A connectivity change or a missing network stops all pools and reports a canceled
 * result through the stop callback installed in activate.
 */
package com.bratenor.engine.sdk.callback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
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
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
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
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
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
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Each instance owns one SpeedTestData, created in the constructor. Every sample, the cancel path
 * and the final result all write into that object and report it.
 */
public class GetSpeedTestUploadResults  extends BroadcastRunnable {

    public static  final  int RX_TX_SPLIT = 4;
    /**
     * Period of both sampling pools. toKbPs and toMbPs multiply by 3.3333333 samples per second,
     * which matches only this 300 ms period.
     */
    public static  final  int TX_RX_SAMPLE_RATE_MILI_SEC= 300;

    /**
     * Length of the download phase. Download thread i starts at i*30 ms and is disconnected 9000 -
     * i*30 ms after its stream opens, so every thread ends near the 9000 ms mark. For example,
     * thread 29 starts at 870 ms and stops 8130 ms later. The download pool is shut down 9000 ms
     * after it is scheduled.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9000;
    /**
     * Latest interface byte-counter reading in the current phase. It becomes the next baseline
     * after each sample.
     */
    private long lastRxTxBytes=0;
    /**
     * Number of samples taken in the current phase, counting from 0. Reaching the phase's run
     * limit stops the phase, and the TX stop callback resets it to 0 before RX starts.
     */
    private int threadNumber;
    /**
     * Start timestamps are set by the first tick of a phase. lastTime* marks the previous sample,
     * so each sample's duration is now minus lastTime*.
     */
    private long StartTimeRx;
    private long lastTimeRx;
    private long StartTimeTx;
    private long lastTimeTx;
    /**
     * Previous byte-counter reading. The value 0 means no baseline yet, so the first tick of each
     * phase (and any tick that reads a zero counter) only records a baseline and produces no
     * sample.
     */
    private volatile long prevRxTxBytes=0;

    /**
     * Network state that calcNetworkScore reads for the visible AP list and for the active cell or
     * Wi-Fi details.
     */
    private final WeFiExtendedState m_state;
    private SpeedTestData m_speedTestData;
    private final ConnectivityManager m_connectivityManager;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    private final Context m_context;
    private StatefulBroadcastReceiver networkChangeReceiver;
    /**
     * True from registration in activate until releaseNetworkChangeReceiver flips it. activate
     * reads it after the first latency check to learn whether the test was already canceled.
     */
    private volatile boolean m_receiverRegistered;
    /**
     * Signal values that updateSignalStrengthData refreshes before every sample and that are
     * copied into each sample record. cellType is -1 on Wi-Fi; otherwise it is the data network
     * type, or 0 below Android N.
     */
    private int rssi;
    private int ber;
    private int rssnr;
    private int rsrq;
    private int cellType;

     /**
      * Called when a phase or the whole test must end. It may throw RemoteException because
      * implementations call the client's callback.
      */
     interface StopPoolIntf{
         public void stop() throws RemoteException;
     }

    /**
     * Connectivity receiver that carries the stop callback set in activate. Until that callback is
     * set, shutDownAll receives null and only stops pools and unregisters.
     */
    private class StatefulBroadcastReceiver extends BroadcastReceiver {
        private GetSpeedTestUploadResults.StopPoolIntf stopPoolIntfBroadcastReceiver;

        public void setStopPoolIntfBroadcastReceiver(GetSpeedTestUploadResults.StopPoolIntf stopPoolIntf) {
            this.stopPoolIntfBroadcastReceiver = stopPoolIntf;
        }

        public GetSpeedTestUploadResults.StopPoolIntf getStopPoolIntfBroadcastReceiver() {
            return stopPoolIntfBroadcastReceiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignore the sticky broadcast delivered on registration; any real change stops the test.
            if(!isInitialStickyBroadcast()){
                WfLog.Debug(module,"Network connectivity change");
                        shutDownAll(stopPoolIntfBroadcastReceiver);
                    }
                    }
                    }

    /**
     * A null NetworkInfo means there is no active network, which counts as unavailable.
     */
    private boolean isNetworkAvailable(NetworkInfo activeNetworkInfo) {

        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Stops both sampling executors. A scheduled executor's shutdown cancels later periodic runs
     * but lets a tick in progress finish. The null checks cover calls made before MeasureRxTX
     * creates the pools.
     */
    private void shotDownMeasure() {
        if (poolMeasureTx != null && !poolMeasureTx.isShutdown()){
        poolMeasureTx.shutdown();
        }
        if (poolMeasureRx != null && !poolMeasureRx.isShutdown()){
        poolMeasureRx.shutdown();
        }
    }

    /**
     * By default, shutdown still runs download tasks that are already scheduled and does not
     * interrupt running ones. Each download's own timer is what ends its connection.
     */
    private void shotDownRXpool() {
        if(genRXdataPool != null && !genRXdataPool.isShutdown()){
        genRXdataPool.shutdown();
        }
    }

    private ScheduledExecutorService poolMeasureRx;
    private ScheduledExecutorService poolMeasureTx;
    private ScheduledExecutorService genRXdataPool;
    /**
     * Floor, in dBm, for the Wi-Fi noise estimate in getWifiRssnr.
     */
    private static final int NOISE_MIN_VALUE = -100;
    /**
     * Two scan results count as interfering when their centre frequencies differ by at most this
     * many MHz.
     */
    private static final int WIFI_INTERFERENCE_RANGE = 10;
    private static final int THREAD_NUMBER= 40;
    /**
     * Used both as the number of download threads and as the number of RX samples. 30 samples at
     * 300 ms is 9 s, which matches POOL_SHUT_DOWN_DELAY_RX.
     */
    private static final int RUN_LIMIT_RX = 30;
    /**
     * Number of TX samples, about 3 s at 300 ms. It is also the count passed to the upload
     * sender's doMemTask.
     */
    private static final int RUN_LIMIT_TX = Math.min(10, 10);
    private static final int MAX_THREADS = 10;
    /**
     * Milliseconds to wait for the final latency thread, and the connect and read timeout for the
     * score request.
     */
    private static final int MAX_LATENCY_TIMEOUT =5000;
    /**
     * Serializes the sample ticks of both pools. Phase stop callbacks run inside a tick, so they
     * also hold this lock.
     */
    private final Object mLock = new Object();
    /**
     * Held while a latency measurement runs and while the final done callback is sent. The final
     * result therefore waits for any latency measurement in progress to store its value.
     */
    private final Object mLatencyLock=new Object();


    /**
     * Score server endpoints. Only the release endpoint is passed to httpsSpeedTestScoreRequest.
     */
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG =
            "https://score-qa.example/ProvideScoreByQOS";
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE =
            "https://score.example/ProvideScoreByQOS";

    private static final String module = "SpeedTest";

    /**
     * Stamps the event time when the object is built and gets the system services used for
     * sampling. Nothing is registered or started until activate.
     */
    public GetSpeedTestUploadResults(SdkEventsHandler clntsColl) {
        super(clntsColl.sdkClnts());

        this.m_state = clntsColl.state();
        /** @param m_speedTestData - the var with the actual data through out the calculation lifetime*/
        m_speedTestData=new SpeedTestData();
        m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        m_speedTestData.setLocTimeMillis(new GregorianCalendar().getTime().getTime());
         m_connectivityManager= SingleWeFiApp.getInstance().ConnMgr();
         m_context = SingleWeFiApp.getInstance().App();
        // Created here but registered only in activate.
        networkChangeReceiver=new StatefulBroadcastReceiver();
        Context context = SingleWeFiApp.getInstance().App().getApplicationContext();
        telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    }

    /**
     * Ties this runnable to the onSpeedtestDone callback bit.
     */
    @Override
    protected WeFiCallbackBitFlags matchingCallback() {
        return WeFiCallbackBitFlags.onSpeedtestDone;
    }

    /**
     * Steps run in this order: register the receiver, install the cancel callback, check latency,
     * confirm the test was not canceled, start sampling, then start the upload load.
     */
    @Override
    public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
        IntentFilter networkChangeFilter = new IntentFilter();
        networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering for CONNECTIVITY_ACTION immediately delivers the current sticky broadcast.
        // The receiver ignores it, so registration alone does not cancel the test.
        m_context.registerReceiver(networkChangeReceiver, networkChangeFilter);
        // The flag is set before the stop callback exists. A change that arrives in between
        // reaches shutDownAll with null, which unregisters without reporting a cancellation.
        m_receiverRegistered = true;
        // The cancel path marks the data as canceled and sends it to the client as the final
        // result.
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new GetSpeedTestUploadResults.StopPoolIntf() {
          @Override
          public void stop() throws RemoteException {
              m_speedTestData.setIsCanceled(true);
              clnt.callback().OnSpeedTestDone(m_speedTestData);
          }
      });
        /**first check latency next measure the speed*/
        checkLatency();
        // checkLatency with no network calls shutDownAll, which releases the receiver and clears
        // the flag. The test then ends here before any pool starts.
        if (!m_receiverRegistered) {
            return;
        }
    // Returns as soon as TX sampling is scheduled. The samples themselves run later on the pool
    // thread.
    MeasureRxTX(clnt);
    // Starts the upload load. The download load follows when the upload finishes.
    generateData();

    }

    /**
     * generates RX traffic by downloading a test file on several staggered threads
     */
    private void generateRXData() {
        /*create a pool of 30 download threads*/
        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);

        // Thread i is delayed by i*30 ms, so the 30 downloads start over 870 ms instead of all at
        // once.
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int finalI = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                 try {
                     // this thread keeps the connection until the timer disconnects it
                     String randNumber = String.valueOf(new Random().nextInt());
                     // A random query value makes every request URL different.
                     String txString = "https://speedtest-files.example/SpdTst.bin?stsm=rand"+randNumber;
                     // getInputStream blocks until the server answers. Connection or response
                     // errors land in the catch block below.
                     final HttpURLConnection conn = (HttpURLConnection) new URL(txString).openConnection();
                     BufferedReader reader = new BufferedReader(
                             new InputStreamReader(conn.getInputStream()));
                     // The disconnect delay shrinks by 30 ms per thread index, which offsets the
                     // staggered start so that every thread stops near the same moment.
                     // Disconnecting ends the read loop below.
                     new Timer().schedule(new TimerTask() {
                         @Override
                         public void run() {
                             /* release the http connection*/
                             WfLog.Debug(module, "shotDownRXThread:"+finalI);
                            conn.disconnect();
                         }
                     }, POOL_SHUT_DOWN_DELAY_RX-(finalI*30));
                     /* reading ends at the end of the stream or when the timer disconnects*/
                     String quechen = reader.readLine();
                     // Lines are read and discarded only to keep data flowing. The loop ends at
                     // end of stream, or when a disconnect or error breaks the read.
                     while (quechen != null) {
                             /*do nothing - just load the network with traffic*/
                         quechen = reader.readLine();
                             }
                  } catch (Exception e) {
                     // Failures, including the one caused by the timed disconnect, are only
                     // logged.
                     WfLog.Debug(module, "shotDownRXThread:" + finalI+" "+e.getMessage());
                     }

                }
            }, i * 30, TimeUnit.MILLISECONDS);
        }
        /*shut the download pool down after the delay*/
        new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                     // Runs 9000 ms after scheduling and prevents any download thread that has not
                     // started yet from starting.
                     shotDownRXpool();
                        }
                }, POOL_SHUT_DOWN_DELAY_RX);
    }

    /**
     * triggers TX and, once it is done, the generation of RX
     */
    private void generateData() {
        GcsPathGenerator pathGenerator;
        try {
            // Builds the upload destination path from this prefix. The sender then uploads in runs
            // timed by the sampling period.
            pathGenerator = new GcsPathGenerator("TA/TxConsumers");
            GcsFileSender gcsFileSender = new GcsFileSender(pathGenerator.getPath(), 2 * 1024 * 1024, pathGenerator);
            // Uses the same 300 ms period and sample count as TX sampling. The DoneCallback starts
            // the download load, so downloads follow the upload.
            gcsFileSender.doMemTask(TX_RX_SAMPLE_RATE_MILI_SEC, RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    WfLog.Debug(module,"generateRXData");
                    generateRXData();

                }
            });
        } catch (Throwable throwable) {
            // A failure before doMemTask registers its callback leaves the download load
            // unstarted. Only the stack trace is printed.
            throwable.printStackTrace();
        }
    }

    /**
     * Form that does not wait, used at the start of the test and at the halfway sample of each
     * phase.
     */
    private void checkLatency(){
        checkLatency(false);
    }
    /**
     * @param isNeedToJoin whether to wait (up to MAX_LATENCY_TIMEOUT) for the measurement to finish
     */

    @SuppressLint("MissingPermission") private void checkLatency(boolean isNeedToJoin) {

        // Without an active network, the whole test is canceled through the stop callback stored
        // in the receiver.
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        // The measurement runs on its own thread, so callers continue at once unless isNeedToJoin
        // asks them to wait.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mLatencyLock){
                    /*latency is the time needed to open a TCP connection*/
                    long startLatencyTime = System.currentTimeMillis();
                    // Latency is the time needed to construct a connected socket to port 80. This
                    // includes the host name lookup.
                    Socket socket = new Socket("latency-test.example", 80);
                    long endLatencyTime = System.currentTimeMillis() - startLatencyTime;
                    socket.close();
                    // Each measurement overwrites the previous one, so the reported latency comes
                    // from the last run to finish.
                    m_speedTestData.setLatency(endLatencyTime);
                    WfLog.Debug(module, "latency milisec :" + endLatencyTime);
                    }
                } catch (IOException ex) {
                    // On failure, latency keeps its previous value.
                    WfLog.Err(module, ex.getMessage());
                }
            }
        });

        myThread.start();
        // Waits at most 5000 ms. After that, the caller continues while the measurement thread
        // keeps running and may still update latency later.
        if (isNeedToJoin){
        try {
            myThread.join(MAX_LATENCY_TIMEOUT);
        } catch (InterruptedException ie) {
            WfLog.Err(module,ie.getMessage());
        }
        }

    }

    /**
     * Schedules TX sampling from a helper thread and joins it. The join waits only for scheduling,
     * not for the samples.
     */
    @SuppressLint("MissingPermission")
    private void MeasureRxTX(final  SdkClient clnt) {

        // With no active network, the test is canceled before any pool is created.
        if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                WfLog.Debug(module, "MeasureRxTX - run");
                // Stops sampling pools left over from an earlier run before new ones replace them.
                shotDownMeasure();
                /*measure TX*/
                poolMeasureTx = Executors.newSingleThreadScheduledExecutor();
                // TX ticks start immediately and repeat every 300 ms. The stop callback passed
                // here chains into the RX phase.
                poolMeasureTx.scheduleAtFixedRate(createRxTxMeasureThread(clnt,false, RUN_LIMIT_TX,new StopPoolIntf(){
                    @Override
                    public void stop() {
                        if (poolMeasureTx != null && !poolMeasureTx.isShutdown()) {
                         poolMeasureTx.shutdown();
                        }
                        // RX starts from sample 0 with no baseline. Its first tick therefore only
                        // records the RX counter instead of diffing it against the last TX
                        // reading.
                        threadNumber=0;
                        prevRxTxBytes=0;
                        // During the phase this field holds the start timestamp set by the first
                        // tick. Here it is replaced by the duration. For example, a first tick at
                        // 1000 and a stop at 4000 leave 3000.
                        m_speedTestData.setTotalTxTestMillisec(System.currentTimeMillis()-StartTimeTx);

                        /*measure RX*/
                        if (poolMeasureRx != null) {
                            // Shuts down an earlier RX pool, if any, before it is replaced.
                            poolMeasureRx.shutdown();
                        }
                        poolMeasureRx = Executors.newSingleThreadScheduledExecutor();
                        // RX ticks start immediately. This stop callback holds the final sequence
                        // of the test.
                        poolMeasureRx.scheduleAtFixedRate(createRxTxMeasureThread(clnt,true, RUN_LIMIT_RX, new StopPoolIntf() {
                            @Override
                            public void stop() {
                                 if (poolMeasureRx != null && !poolMeasureRx.isShutdown()) {
                                 poolMeasureRx.shutdown();
                                           }

                                 // Replaces the RX start timestamp with the RX duration, as is
                                 // done for TX.
                                 m_speedTestData.setTotalRxTestMillisec(System.currentTimeMillis()-StartTimeRx);
                                 // Unregistering here means later connectivity changes no longer
                                 // cancel the test. calcNetworkScore's shutDownAll then only stops
                                 // pools and does not report a cancellation.
                                 releaseNetworkChangeReceiver();
                                /**latency test at the end of the test measure*/
                                checkLatency(true);
                                Gson gson = new GsonBuilder()
                                        .create();
                                // Saves a snapshot of the data under the app's files directory, in
                                // speedTstJson, with a timestamped name.
                                writeFileOnInternalStorage(m_context,"json"+System.currentTimeMillis(), gson.toJson(m_speedTestData));
                                /* calculate network score*/
                                calcNetworkScore(m_state);
                                // Waits for any latency thread still holding the lock, so the
                                // final result carries its value.
                                synchronized (mLatencyLock){
                                try {
                                  // If calcNetworkScore returned early, the done result is still
                                  // sent without the enrichment data.
                                  m_speedTestData.setIsDone(true);
                                  clnt.callback().OnSpeedTestDone(m_speedTestData);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                        }
                                    }
                                }
                            }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
                            }
                            }), 0, TX_RX_SAMPLE_RATE_MILI_SEC, TimeUnit.MILLISECONDS);
                            }
                        });

                        myThread.start();
        try {
            // Returns once the helper thread has scheduled TX sampling.
            myThread.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * The returned Thread is only used as a Runnable. The executor calls run() on its own thread,
     * and the Thread itself is never started.
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt,final boolean isRx, final int runLimit, final StopPoolIntf stopPool) {
        return new Thread(new Runnable() {
            @SuppressLint("MissingPermission") @Override
            public void run() {
                // The first tick of a phase stores its start time in the phase's total field. A
                // zero total is how a tick recognises that it is the first one.
                synchronized (mLock){  if (isRx && m_speedTestData.getTotalRxTestMillisec() == 0){ lastTimeRx = StartTimeRx = System.currentTimeMillis();
                                m_speedTestData.setTotalRxTestMillisec(StartTimeRx); }
                        if (!isRx && m_speedTestData.getTotalTxTestMillisec()==0){ lastTimeTx = StartTimeTx = System.currentTimeMillis();
                                    m_speedTestData.setTotalTxTestMillisec(StartTimeTx); }
                            boolean isWiFi = false;
                            TrafficMeasurement tm;

                            // The counter is read from the interface that matches the active
                            // network's type at that moment.
                            if(m_connectivityManager.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_WIFI ){
                            tm = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                            isWiFi = true;
                            }else{
                              tm = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                            }
                          /**refresh the signal values stored with each sample*/
                          updateSignalStrengthData(isWiFi);
                          // A zero baseline makes this tick a baseline-only reading: no sample is
                          // stored and the count does not advance.
                          if (prevRxTxBytes == 0) {
                          if(isRx){
                            prevRxTxBytes = tm.getRxBytes();
                                   }else{
                            prevRxTxBytes = tm.getTxBytes();
                            }
                              }else{
                            if(isRx){
                            lastRxTxBytes = tm.getRxBytes();
                                      }else{
                                     lastRxTxBytes = tm.getTxBytes();
                                          }
                             if(isRx){
                        WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " prevRxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes)+" threadNumber:"+threadNumber);
                        // The record holds a 1-based sample index, the bytes moved since the
                        // previous reading, the milliseconds since then, and the current signal
                        // values.
                        m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber+1, (lastRxTxBytes- prevRxTxBytes),System.currentTimeMillis()-lastTimeRx,rssi,rssnr,rsrq,ber,String.valueOf(cellType)));
                           /*find Average here */
                         m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                              }else{
                        WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " prevTxBytes:" + prevRxTxBytes + " diff:" + (lastRxTxBytes - prevRxTxBytes)+" threadNumber:"+threadNumber);
                        m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber+1, (lastRxTxBytes- prevRxTxBytes),System.currentTimeMillis()-lastTimeTx ,rssi,rssnr,rsrq,ber,String.valueOf(cellType)));
                         m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                         }
                            // The current reading and time become the baseline for the next
                            // sample.
                            prevRxTxBytes = lastRxTxBytes;
                            lastTimeTx = lastTimeRx = System.currentTimeMillis();
                            try {
                            // Every sample sends the partial data to the client. The done flag is
                            // set only by the final RX stop.
                            clnt.callback().OnSpeedTestDone(m_speedTestData);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                }
                                // With the baseline tick included, a phase takes runLimit + 1
                                // ticks. TX, for example, ends on the 11th tick, about 3000 ms
                                // after the first.
                                threadNumber++;
                            /**checked if RX or TX finished and shot down the thread*/
                            if (runLimit<=threadNumber){
                                try {
                                   stopPool.stop();
                                } catch (RemoteException e) {
                                e.printStackTrace();
                                }
                            }
                        }
            }
                            /**halfway through the run, measure the latency again*/
                            if (runLimit/2==threadNumber) {
                                checkLatency();
                            }
            }
        });
    }

    /**
     * Returns each sample's byte delta in sample order.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> dataList) {
        List<Long> byteList = new ArrayList<Long>();
        for (SpeedTestData.DataListPojo d:dataList){
         byteList.add(d.getBytes());
        }
        return byteList;
    }

    /**
     * Fills the speed test data with device, location and network details
     * and requests a score for the measurement from the server.
     */

    @SuppressLint("MissingPermission")
    private void calcNetworkScore(WeFiExtendedState m_currState) {
        TelephonyMngrItf itf1;
        int sdkInt;
        try {
            // On the normal path the receiver is already released, so shutDownAll here only stops
            // pools. This method returns early, and the caller still sends the done result.
            if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }
            WfLog.Debug(module, "calcNetworkScore");
            /**calculate optimal speed*/
            m_speedTestData.setOptimalSpeed(toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setPkg(WeFiVersionManager.getPackageName());
            m_speedTestData.setSdkVer(String.valueOf(WeFiVersionManager.versionCode()));
            m_speedTestData.setAppVer(WeFiPrefsDefaults.getInstance().engine_getProductName());
            m_speedTestData.setAndroid_OS_SDK_INT(Build.VERSION.SDK_INT);
            m_speedTestData.setOSMajor(WeFiVersionManager.getMajor());
            m_speedTestData.setOSMinor(WeFiVersionManager.getMinor());
            m_speedTestData.setSdkVer(String.valueOf(WeFiVersionManager.versionCode()));
            m_speedTestData.setOSStr(WeFiVersionManager.getAppVersionName());
            m_speedTestData.setDeviceManufacturer(Build.MANUFACTURER);
            m_speedTestData.setDeviceModel(Build.MODEL);
            // Speeds and totals are recomputed over the complete lists. The totals sum the sample
            // deltas, so traffic before each phase's baseline tick is not counted.
            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
            m_speedTestData.setTotalRxBytes(findSum(getBytesList(m_speedTestData.getRxList())));
            m_speedTestData.setTotalTxBytes(findSum(getBytesList(m_speedTestData.getTxList())));

           /* set location latitude longitude here*/
                Location location = OsObjects.factory().locationManager().getLastKnownLocation("passive");
                // Without a last known location the location fields are left unset.
                if (location != null) {
                m_speedTestData.setLat(location.getLatitude());
                m_speedTestData.setHorzAcc(location.getAccuracy());
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                m_speedTestData.setVertAcc(location.getVerticalAccuracyMeters());
                m_speedTestData.getSpeedMetersSec(location.getSpeed());
                m_speedTestData.setLng(location.getLongitude());
                m_speedTestData.setAltitude(location.getAltitude());
                }
                    /**add the visible AP list*/

                     List<WeFiAPInfo> apLst = m_state.getVisibleAPList();
                     // Copies every AP from the state's visible list into the scan list of the
                     // data.
                     for (WeFiAPInfo ap:apLst){
			           m_speedTestData.addScanlistItem(ap);}

             WfCellSupportItf itf=OsObjects.factory().getSupportCellIdentity();
             itf1 = OsObjects.factory().telephonyMgr();
             List<CellInfo> cellLst=itf1.getAllCellInfo();
             WifiManager wifiManager = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
             int osVer=Build.VERSION.SDK_INT;

		    	m_speedTestData.setRsrq(itf.getRsrq(cellLst));
		    	m_speedTestData.setRssnrCalc(itf.getRssnr(cellLst));
			/**add cell quality here*/
                    if (m_currState.isCellOn() && m_currState.isCellConnected()){
                        // Cellular values are written first. The Wi-Fi block below overwrites the
                        // measured network and quality when Wi-Fi is connected.
                        m_speedTestData.setMeasuredNetwork("Cellular");
                        m_speedTestData.setQuality(m_currState.getActiveCell().getQuality());
                        m_speedTestData.setBer(m_currState.getActiveCell().getBer());
                    }
				/**if WiFi is connected, its AP info overrides the cell info*/
            if(m_currState.isWiFiConnected() && m_currState.isWiFiOn()) {
                m_speedTestData.setMeasuredNetwork("Wi-Fi");
                m_speedTestData.setQuality(m_currState.getActiveAP().getWiFiQuality());
                m_speedTestData.setCNC(m_currState.getWeFiDeviceId());
                m_speedTestData.setSsid(m_currState.getActiveAP().getSSID());
                // The BSSID bytes are formatted as hyphen-separated hex by getMac.
                m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));
            }
			itf.getEarfcn(cellLst);
			itf.getRssnr(cellLst);
            itf.getRsrq(cellLst);
			// The network type reported by the telephony wrapper is stored as its numeric string.
			m_speedTestData.setDataTechCalc(String.valueOf(itf1.getNetworkType()));

				/**detailed data network type*/
            if (osVer>=Build.VERSION_CODES.N){
            // The data network type needs API 24 or later. It uses the TelephonyManager obtained
            // in the constructor.
            m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }

            if (cellLst!=null  && !cellLst.isEmpty()) {

                // Each recognised cell overwrites the cell id and PLMN, so the last cell in the
                // list with a known MCC wins.
                for (CellInfo ci : cellLst) {
                    writeCellInfo(ci);
                }
            }
            sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo reports the frequency of the current connection in MHz.
                m_speedTestData.setFrequency(wifiInfo.getFrequency());
                    }
            }catch (Exception e){
                // Any exception ends the enrichment here and skips the carrier lookup and the
                // score request.
                WfLog.Err(module,e.getMessage());
                return;
        }

            // Carrier details are read from the subscription in SIM slot 0. Any failure, such as
            // an empty slot, is swallowed.
            if(sdkInt>=Build.VERSION_CODES.LOLLIPOP_MR1){
                try{
                 SubscriptionManager subscriptionManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
				   m_speedTestData.setActiveHomeCarrierCalc(subscriptionManager.getActiveSubscriptionInfo(subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0).getSubscriptionId()).getCarrierName().toString());
                   m_speedTestData.setActiveSimCarrierCalc(itf1.getSimOperatorName());
                   m_speedTestData.setActiveSimDisplayNameCalc(itf1.getNetworkOperatorName());
                }catch (Exception e){
                /* carrier details are optional */
                }

        }
            WfLog.Debug(module, "httpsSpeedTestScoreRequest");
            /**send the measurement data to the server and get the score*/
		 httpsSpeedTestScoreRequest(SingleServiceContext.getInstance().getWiFiNetwork(), HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);
    }

    /**
     * Finds the highest sample and returns the average of it and its two neighbours,
     * or the highest sample itself when it is the first or the last one.
     * @param rxList
     * @return Average
     */
    private long calcOptimalSpeed(final List<Long> rxList) {
        WfLog.Debug(module,"calcOptimalSpeed called");
        // Scans for the largest sample. The strict comparison keeps the earliest index when values
        // tie. An empty list makes get(0) throw, and calcNetworkScore catches it.
        int maxInArrayIndex = 0;
        for (int i = 0; i <rxList.size() ; i++) {
            if(rxList.get(i) > rxList.get(maxInArrayIndex)) {
                maxInArrayIndex = i;
            }
        }
        // A peak at either end has only one neighbour, so it is returned alone. For [10,40,30,20]
        // the peak is at index 1, giving (10+40+30)/3 = 26.
        if (maxInArrayIndex==0 || maxInArrayIndex==(rxList.size()-1)){
            return rxList.get(maxInArrayIndex);
        }

        int finalMaxInArrayIndex = maxInArrayIndex;
        // Builds the three-value window around the peak for findAverage.
        List<Long> lstOfAvg= new ArrayList<Long>(){{
            add(rxList.get(finalMaxInArrayIndex -1));
            add(rxList.get(finalMaxInArrayIndex));
            add(rxList.get(finalMaxInArrayIndex +1));
        }};
          return findAverage(lstOfAvg);
    }


    /**
     * Adds the values in a long, in list order.
     */
    public long findSum(List<Long> array) {
        long sum=0;
        for(long i : array) {
            sum += i;
        }
        return sum;
    }
    /**
     * Integer division truncates; for example, [10,11] gives 10. An empty list throws
     * ArithmeticException.
     */
    private long findAverage(List<Long> array) {

        return (findSum(array)/array.size());
    }


    /**
     * Formats each byte as two uppercase hex digits separated by hyphens. Formatter treats a
     * negative byte as unsigned, so 0xF0 prints F0 and {0x1A,0x2B} becomes 1A-2B.
     */
    private String getMac(byte[] macArray) {
        StringBuilder mac = new StringBuilder();
        for(int i=0;i<macArray.length;i++){
            mac.append(String.format("%02X%s",macArray[i],(i<macArray.length-1)?"-":""));
        }
        return mac.toString();
    }

    /**
     * Posts the speed test data as JSON to the score server and stores the returned scores.
     *
     * @param wiFiNetwork network to send the request over, if available
     * @param httpsUrl
     */
    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(Network wiFiNetwork, String httpsUrl) {
         Gson gson = new GsonBuilder()
                .create();
        HttpURLConnection connection=null;
        MeasurementReply replyObj = null;

        try {
            URL str= new URL(httpsUrl);
            System.out.println("doHttpsGetOverNet Original str=" + httpsUrl + " url=" + str);
            // Binding to the given network needs API 21. Otherwise the connection uses the default
            // route.
            if ((null != wiFiNetwork) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                connection = (HttpURLConnection) wiFiNetwork.openConnection(str);
            } else {
                connection = (HttpURLConnection) str.openConnection();
            }
            System.out.println("doHttpsGetOverNet openConnection url=" + connection.getURL());
            connection.setUseCaches(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Both the connect and the read wait are limited to 5000 ms.
            connection.setConnectTimeout(MAX_LATENCY_TIMEOUT);
            connection.setReadTimeout(MAX_LATENCY_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestMethod("POST");



            // Getting the output stream connects and sends the JSON body. The later connect() call
            // then has no further effect.
            try(OutputStream os = connection.getOutputStream()) {
                String convertedToJson = gson.toJson(m_speedTestData).toString();
                byte[] input = convertedToJson.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            System.out.println("doHttpsGetOverNet calling connect");
            connection.connect();
            System.out.println("doHttpsGetOverNet After connect url=" + connection.getURL());
            // Reading the response code completes the request.
            final int respCode = connection.getResponseCode();
            System.out.println("doHttpsGetOverNet After get response code url=" + connection.getURL());
            final String respMsg = connection.getResponseMessage();
            System.out.println("doHttpsGetOverNet After get response msg url=" + connection.getURL());

            // Other status codes are only logged at this point. getInputStream below throws on
            // error statuses, which sends control to the catch block.
            if ((HttpURLConnection.HTTP_OK != respCode) && (HttpURLConnection.HTTP_NO_CONTENT != respCode)) {
                System.out.println("doHttpsGetOverNet: Code= " + respCode + ", Msg= " + respMsg);
            }
            InputStream is = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            StringBuilder respTxt = new StringBuilder();
            String readIn = br.readLine();
            while (readIn != null) {
                respTxt.append(readIn);
                readIn = br.readLine();
            }

            // Only 200 and 204 are parsed. An empty 204 body makes Gson return null.
            if ((respCode != 200) && (respCode != 204)) {
                WfLog.Debug(module, "doHttpsGetOverNet:  + responseTxt.toString()");
            } else {
                 replyObj = gson.fromJson(respTxt.toString(), MeasurementReply.class);
                 WfLog.Debug(module, "Json Speed test="+gson.toJson(m_speedTestData));
                 System.out.println("doHttpsGetOverNet: Code= " + respCode + ", Msg= " + respMsg);
            }

            System.out.println("doHttpsGetOverNet: Code= " + respCode + ", Msg= " + respMsg);

        }catch(Throwable te){
            WfLog.Err(module,te.getMessage());

        } finally {
               // The scores are stored whenever a connection object exists. A failed or
               // non-success request therefore stores null.
               if (connection != null)
            {
                connection.disconnect();
                    m_speedTestData.setSpeedScores(replyObj);
            }
        }
    }


    /**
     * Converts bytes per 300 ms sample to kbps. For example, 1000 bytes is 8 kb per sample, times
     * 3.333 samples per second, which is about 26.7 kbps.
     */
    private float toKbPs(long data){
        return ((data*8L)/1000f)* 3.3333333F;// bytes per 300 ms sample -> kbps
    }

    private float toMbPs(long data){
        return ((data*8L)/1000000f)* 3.3333333F;// bytes per 300 ms sample -> mbps
    }

    public long findDiff(long first, long second) {
        return second - first;
    }

    private void writeCellInfo(CellInfo cellInfo) {
    /* Stores cell id, PLMN and LAC/TAC of the given cell when its identity is known. */
        if (cellInfo instanceof CellInfoGsm) {
            final CellIdentityGsm cell = ((CellInfoGsm) cellInfo).getCellIdentity();
            if (cell != null) {
                final int mcc = cell.getMcc();
                final int mnc = cell.getMnc();
                // Integer.MAX_VALUE is the platform's marker for an unknown MCC, so cells without
                // a known identity are skipped.
                if (mcc != Integer.MAX_VALUE) {
                   // Keeps only the low 16 bits of the cell id. For example, 0x12345 becomes
                   // 0x2345.
                   m_speedTestData.setCidCalc(cell.getCid()& 0xFFFF);
                   // Packs the PLMN as mcc*1000+mnc. For example, mcc 123 and mnc 45 give 123045.
                   m_speedTestData.setPlmnCalc(mcc*1000+mnc);
                }
            }
        } else if (cellInfo instanceof CellInfoLte) {
            final CellIdentityLte cell = ((CellInfoLte) cellInfo).getCellIdentity();
            if (cell != null) {
                final int mcc = cell.getMcc();
                final int mnc = cell.getMnc();
                if (mcc != Integer.MAX_VALUE) {
                   m_speedTestData.setCidCalc(cell.getCi()& 0xFFFF);
                   m_speedTestData.setPlmnCalc(mcc*1000+mnc);
                   m_speedTestData.setLacTacCalc(cell.getTac());
                }
            }
        } else if (cellInfo instanceof CellInfoWcdma) {
            final CellIdentityWcdma cell = ((CellInfoWcdma) cellInfo).getCellIdentity();
            if (cell != null) {
                final int mcc = cell.getMcc();
                final int mnc = cell.getMnc();
                if (mcc != Integer.MAX_VALUE) {
                  m_speedTestData.setCidCalc(cell.getCid()& 0xFFFF);
                   m_speedTestData.setPlmnCalc(mcc*1000+mnc);
                   m_speedTestData.setLacTacCalc(cell.getLac());
                }
            }
        }
    }

    /**
     * Pools are stopped before the receiver is removed and before the stop callback reports
     * cancellation. A null callback only stops the pools and unregisters. Once the receiver is
     * removed, later calls only stop the pools.
     */
    private void shutDownAll(StopPoolIntf stopPoolIntf){
        // Pools are stopped first, so no further samples or downloads start during cancellation.
        shotDownRXpool();
        shotDownMeasure();
        // Only the call that actually unregisters goes on to report the cancellation. Repeated or
        // late calls stop at this point.
        if (!releaseNetworkChangeReceiver()) {
            return;
        }
            if (stopPoolIntf !=null){
                try {
                    stopPoolIntf.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                        }
                    }
    }
    /**
     * The method is synchronized, so when two callers race only one unregisters and gets true.
     */
    private synchronized boolean releaseNetworkChangeReceiver() {
        if (!m_receiverRegistered) {
            return false;
        }
        m_receiverRegistered = false;
        m_context.unregisterReceiver(networkChangeReceiver);
        return true;
    }
    private void writeFileOnInternalStorage(Context mcoContext,String fileName, String data){
        File dir = new File(mcoContext.getFilesDir(), "speedTstJson");
        if(!dir.exists()){
            // The result of mkdir is not checked. A failure surfaces as an exception from the
            // FileWriter below, which is caught.
            dir.mkdir();
        }
        try {
            File gpxfile = new File(dir, fileName);
            // The writer is closed only when writing succeeds.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(data);
            writer.flush();
            writer.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


  @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(boolean isWifi) {
        // All values are cleared first, so a reading that fails or is unavailable shows 0 instead
        // of the previous sample's value.
        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq=0;
        cellType=0;
        if(isWifi) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            rssi = wifiInfo.getRssi();
            // -1 marks a Wi-Fi sample in place of a network type.
            cellType=-1;
            rssnr = getWifiRssnr();
        }
        else {

            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                // The data network type needs API 24 or later. Below that, cellType stays 0.
                cellType=telephonyManager.getDataNetworkType();}

                List<CellInfo> infos = telephonyManager.getAllCellInfo();
                if (infos != null) {
                    for (int i = 0; i < infos.size(); i++) {

                        CellInfo info = infos.get(i);

                        // only the first registered cell is used
                        if (info.isRegistered()) {
                            if (info instanceof CellInfoGsm) {
                                CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) info).getCellSignalStrength();
                                this.rssi = cellSignalStrengthGsm.getDbm();
                                // The GSM bit error rate is read only on API 28 and later.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                    this.ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                            } else if (info instanceof CellInfoLte) {
                                CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) info).getCellSignalStrength();
                                this.rssi = cellSignalStrengthLte.getDbm();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    this.rssnr = cellSignalStrengthLte.getRssnr();
                                    // When RSSNR is unavailable, RSRP is stored in its place.
                                    if (this.rssnr == CellInfo.UNAVAILABLE)
                                        this.rssnr = cellSignalStrengthLte.getRsrp();
                                    this.rsrq = cellSignalStrengthLte.getRsrq();
                                }
                            } else if (info instanceof CellInfoCdma) {
                                CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) info).getCellSignalStrength();
                                this.rssi = cellSignalStrengthCdma.getDbm();
                            }

                            // WCDMA is checked separately and sets only the dBm value.
                            if (info instanceof CellInfoWcdma) {
                                CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                                this.rssi = cellSignalStrengthWcdma.getDbm();
                            }

                            // Returns after the first registered cell, so any later cells in the
                            // list are ignored.
                            return;
                        }
                    }
                }
            }
        }


    /**
     * Estimates the SNR as the connected AP's level minus the strongest other AP within 10 MHz.
     * For example, -50 against an interferer at -70 gives 20. With no interferer, the -100 floor
     * gives 50.
     */
    private int getWifiRssnr() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        String macAddress = wifiManager.getConnectionInfo().getBSSID();

        ScanResult currentConnection = findNetwork(macAddress);

        // Returns 0 when the connected BSSID is not found in the scan results.
        if (currentConnection == null) {
            return 0;
        }

        int noise = NOISE_MIN_VALUE; // minimum wifi noise has value -100

        for (ScanResult network : scanResults) {
            // The connected AP itself is excluded from the noise estimate.
            if (!macAddress.equalsIgnoreCase(network.BSSID) && isInterfering(currentConnection, network)) {
                int otherNetworkSignal = network.level;
                if (otherNetworkSignal > noise) {
                    noise = otherNetworkSignal;
                }
            }
        }
        return currentConnection.level - noise;
    }

     /**
      * Matches the BSSID without regard to case. It uses a fresh scan-results list and returns the
      * first match, or null.
      */
     private ScanResult findNetwork(String macAddress) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult network : scanResults) {
            if (macAddress.equalsIgnoreCase(network.BSSID)) {
                return network;
            }
        }

        return null;
    }



   /**
    * Compares centre frequencies. For example, 2437 and 2442 MHz differ by 5 and interfere, while
    * 2412 and 2437 differ by 25 and do not.
    */
   private boolean isInterfering(ScanResult currentConnection, ScanResult network) {
        int frequencyDiff = Math.abs(currentConnection.frequency - network.frequency);
        return frequencyDiff <= WIFI_INTERFERENCE_RANGE;
    }


    /**
     * Reports that this runnable cannot be used without a client callback.
     */
    @Override
    public boolean nullCallbackAllowed() {
        return false;
    }

}

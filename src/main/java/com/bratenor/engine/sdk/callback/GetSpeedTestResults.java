/*
 * Runs a network speed test for an SDK client and reports progress and the final result through
 * the client's OnSpeedTestDone callback. activate registers a connectivity receiver, starts a
 * latency probe, then schedules a TX sampler followed by an RX sampler that read the interface
 * byte counters every 300 ms, and starts a GcsFileSender task whose done callback launches the
 * download threads. One SpeedTestData object is shared by all threads and collects samples,
 * latency, device, location, radio and scan data. When the RX phase ends the data is written to a
 * JSON file, filled in and POSTed for scores, and delivered with the done flag set. A connectivity
 * change or a missing network ends every pool through shutDownAll and delivers the data with the
 * cancel flag set.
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
import android.telephony.CellSignalStrengthLte;
import android.telephony.SubscriptionInfo;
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
import java.io.Writer;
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
 * Holds the state of one test run: the byte counters, start times, sample index and SpeedTestData
 * are set in the constructor or during sampling, and activate does not reset them.
 */
public class GetSpeedTestResults extends BroadcastRunnable {

    private static final String module = "SpeedTest";
    /**
     * Only used to derive RUN_LIMIT_TX: 40 / 4 = 10, and min(10, 10) = 10.
     */
    private static final int THREAD_NUMBER = 40;
    private static final int MAX_THREADS = 10;
    /**
     * Used both as the join limit for the final latency probe and as the connect and read timeouts
     * of the score request.
     */
    private static final int MAX_LATENCY_TIMEOUT = 5000;//in millisecond
    /**
     * Period of both sampling executors; toKbPs scales each sample by 1000 / 300 to reach a
     * per-second rate.
     */
    public static final int TX_RX_SAMPLE_RATE_MILI_SEC = 300;//in millisecond
    public static final int RX_TX_SPLIT = 4;
    /**
     * Serves three roles: the number of RX samples before the test finishes, the number of
     * download tasks, and the stagger in milliseconds between their start times.
     */
    private static final int RUN_LIMIT_RX = 30;
    /**
     * Both the delay before the download pool is shut down and the base of each download's own
     * disconnect delay.
     */
    private static final int POOL_SHUT_DOWN_DELAY_RX = 9000;//in millisecond
    /**
     * Number of recorded TX samples before the TX phase hands over to RX; also passed to the
     * GcsFileSender task.
     */
    private static final int RUN_LIMIT_TX = Math.min((THREAD_NUMBER / RX_TX_SPLIT), MAX_THREADS);
    private final WeFiExtendedState m_state;
    private final Context m_context;
    private final ConnectivityManager m_connectivityManager;
    /**
     * Serializes the sampler runs so the counters, start times and sample index are read and
     * written by one run at a time.
     */
    private final Object mLock = new Object();
    /**
     * Held while a latency probe connects and while the final result is delivered, so a probe that
     * is still connecting finishes before OnSpeedTestDone is called with the done flag.
     */
    private final Object mLatencyLock = new Object();

    private ScheduledExecutorService poolMeasureRx;
    private ScheduledExecutorService poolMeasureTx;
    private ScheduledExecutorService genRXdataPool;




    /**
     * Last cumulative interface counter reading; the difference from prevRxTxBytes is the bytes
     * moved during one sample period.
     */
    private long lastRxTxBytes = 0;
    /**
     * Previous cumulative reading; 0 means no baseline has been taken yet in the current phase,
     * and it is reset to 0 when TX hands over to RX.
     */
    private volatile long prevRxTxBytes = 0;
    /**
     * Wall-clock start of each phase, set by the first sampler run of that phase.
     */
    private long StartTimeTx;
    private long StartTimeRx;
    /**
     * Time of the previous sample, so each recorded sample carries the real elapsed milliseconds
     * rather than the nominal 300.
     */
    private long lastTimeRx;
    private long lastTimeTx;
    private SpeedTestData m_speedTestData;
    /**
     * Count of samples recorded in the current phase, not a count of threads; it sets the sample
     * index and decides when the phase stops.
     */
    private int threadNumber;
    private StatefulBroadcastReceiver networkChangeReceiver;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;

    /**
     * Noise floor in dBm assumed by getWifiRssnr when no interfering access point is heard.
     */
    private static final int NOISE_MIN_VALUE = -100;
    /**
     * Maximum frequency distance in MHz at which another access point counts as interfering.
     */
    private static final int WIFI_INTERFERENCE_RANGE = 10;

    /**
     * Latest radio readings, copied into every recorded sample; updateSignalStrengthData resets
     * them on each sample before refilling them.
     */
    private int rssi;
    private int ber;
    private int rssnr;
    private int rsrq;
    private int cellType;


    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_DEBUG =
            "https://mobile-reports-qa.example/ProvideScoreByQOS";

    /**
     * Endpoint that calcNetworkScore passes to httpsSpeedTestScoreRequest for the JSON POST.
     */
    private static final String HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE =
            "https://mobile-reports.example/ProvideScoreByQOS";


    /**
     * Takes the client list and the shared state from the handler; the receiver is only created
     * here and is registered later in activate.
     */
    public GetSpeedTestResults(SdkEventsHandler clntsColl) {
        super (clntsColl.sdkClnts());
        this.m_state = clntsColl.state();
        this.m_speedTestData = new SpeedTestData();
        // Event time from the engine's clock, followed by the local device clock time, both taken
        // when the object is built.
        this.m_speedTestData.setEventTimeUtc0(WeFiTimeType.currentTimeMillis());
        this.m_speedTestData.setLocTimeMillis((new GregorianCalendar()).getTime().getTime());
        this.m_connectivityManager = SingleWeFiApp.getInstance().ConnMgr();
        this.m_context = SingleWeFiApp.getInstance().App();
        this.networkChangeReceiver = new StatefulBroadcastReceiver();
        Context context = SingleWeFiApp.getInstance().App().getApplicationContext();
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A null NetworkInfo counts as no network, so every caller treats it the same as a
     * disconnected one.
     */
    private boolean isNetworkAvailable(NetworkInfo activeNetworkInfo) {
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stops both sampling executors; a scheduled executor's periodic task is not run again after
     * shutdown, and a run already in progress completes.
     */
    private void shotDownMeasure() {
        if (poolMeasureTx != null && !poolMeasureTx.isShutdown())
            poolMeasureTx.shutdown();
        if (poolMeasureRx != null && !poolMeasureRx.isShutdown())
            poolMeasureRx.shutdown();
    }

    /**
     * Stops the download pool; open downloads are closed by their own disconnect timers.
     */
    private void shotDownRXpool() {
        if (genRXdataPool != null && !genRXdataPool.isShutdown())
            genRXdataPool.shutdown();
    }

    @Override
    protected WeFiCallbackBitFlags matchingCallback() {
        return WeFiCallbackBitFlags.onSpeedtestDone;
    }

    @Override
    public boolean nullCallbackAllowed() {
        return false; //to prevent this call back to be fired for clients which did not set callback flag
    }

    @Override
    public void activate (final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
        //network change observer
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering a receiver for a sticky action delivers the current sticky broadcast at
        // once; onReceive ignores that first delivery.
        m_context.registerReceiver(networkChangeReceiver, intentFilter);
        // Cancel path shared by shutDownAll: it marks the data as cancelled and sends it to this
        // client.
        networkChangeReceiver.setStopPoolIntfBroadcastReceiver(new StopPoolIntf() {
            @Override
            public void stop() throws RemoteException {
                m_speedTestData.setIsCanceled(true);
                clnt.callback().OnSpeedTestDone(m_speedTestData);
            }
        });
        if(!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())){
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }
        checkLatency();
        MeasureRxTX(clnt);
        generateData();

    }

    /**
     * Starts 30 delayed tasks, task i after i * 30 ms, each downloading the same object and
     * discarding the body; the RX sampler measures them only through the interface byte counters.
     */
    private void generateRXData()
    {
        genRXdataPool = Executors.newScheduledThreadPool(RUN_LIMIT_RX);
        for (int i = 0; i < RUN_LIMIT_RX; i++) {
            final int finalI = i;
            genRXdataPool.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        Random random = new Random();
                        String randomInt = String.valueOf(random.nextInt());
                        final HttpURLConnection conn;
                        // The random query value gives each request a distinct URL.
                        URL url = new URL("https://storage.googleapis.com/speedtest_bucket/Public/SpdTst.bin?stsm=" + "rand" + randomInt);
                        conn = (HttpURLConnection) url.openConnection();
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        // Each download gets its own timer that disconnects it, which makes the
                        // blocked readLine below end with an exception.
                        Timer disconnectTimer = new java.util.Timer();
                        disconnectTimer.schedule(new java.util.TimerTask() {
                            @Override
                            public void run() {
                                WfLog.Debug(module, "shotDownRXThread:" + finalI);
                                conn.disconnect();
                            }
                        }, POOL_SHUT_DOWN_DELAY_RX- finalI*RUN_LIMIT_RX);
                        // Reads until end of stream or until the disconnect breaks the read; the
                        // lines are only consumed, never kept.
                        String inputLine = in.readLine();
                        while (inputLine != null) {
                            inputLine = in.readLine();
                        }
                    } catch (Exception e) {
                        // The disconnect from the timer arrives here too, so this log line is also
                        // the normal end of a long download.
                        WfLog.Debug(module, "shotDownRXThread:" + finalI + " " + e.getMessage());
                    }
                }
            }, i * RUN_LIMIT_RX, TimeUnit.MILLISECONDS);
        }
        // Shuts the pool 9000 ms after the tasks were scheduled, matching the per-download
        // disconnect delays.
        Timer disconnectTimer = new java.util.Timer();
        disconnectTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                shotDownRXpool();
            }
        }, POOL_SHUT_DOWN_DELAY_RX);

    }


    /**
     * Builds a GcsFileSender from the generated path and a size of 2 * 1024 * 1024 = 2097152, runs
     * doMemTask with 300 and RUN_LIMIT_TX, and starts the downloads only from its done callback.
     * If anything throws here the stack trace is printed and generateRXData is never called from
     * this path.
     */
    private void generateData() {
        try
        {
            GcsPathGenerator pathGenerator = new GcsPathGenerator("TA/TxConsumers");
            GcsFileSender gcsFileSender = new GcsFileSender(pathGenerator.getPath(), 2 * 1024 * 1024, pathGenerator);
            gcsFileSender.doMemTask(300,RUN_LIMIT_TX, new GcsFileSender.DoneCallback() {
                @Override
                public void onDone() throws InterruptedException {
                    WfLog.Debug(module,"generateRXData");
                    generateRXData();
                }
            });
        }
        catch (Throwable cause)
        {
            cause.printStackTrace();
        }
    }

    private void checkLatency(){
        checkLatency(false);
    }

    @SuppressLint("MissingPermission")
    private void checkLatency(boolean isNeedToJoin) {
        if(!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())){
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the latency lock while connecting makes the final delivery wait for
                    // this probe rather than sending a half-updated value.
                    synchronized (mLatencyLock) {
                        long before = System.currentTimeMillis();
                        Socket socket = new Socket("latency-test.example",80);
                        long after = System.currentTimeMillis();
                        long latencyTime = after-before;
                        socket.close();
                        m_speedTestData.setLatency(latencyTime);
                        WfLog.Debug(module, "latency milisec :" + latencyTime);
                    }
                } catch(IOException e) {
                    WfLog.Err(module, e.getMessage());
                }
            }

        });
        thread.start();
        // A timed join: after 5000 ms the caller goes on even if the connect has not finished.
        if(isNeedToJoin)
            try {
                thread.join(MAX_LATENCY_TIMEOUT);
            } catch (InterruptedException e) {
                WfLog.Err(module, e.getMessage());
            }
    }

    @SuppressLint("MissingPermission")
    private void MeasureRxTX(final SdkClient clnt) {
        if(!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())){
            shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
            return;
        }

        Thread thread = new Thread(new Runnable(){
            public void run(){
                WfLog.Debug(module,"MeasureRxTX - run");
                // Any executors left from an earlier call are shut down before new ones are
                // created and assigned to the same fields.
                shotDownMeasure();
                poolMeasureTx =  Executors.newSingleThreadScheduledExecutor();
                poolMeasureTx.scheduleAtFixedRate(createRxTxMeasureThread(clnt,false, RUN_LIMIT_TX, new StopPoolIntf() {
                    @Override
                    public void stop() {
                        // shot down the pool and start new one for RX
                        if (poolMeasureTx != null && !poolMeasureTx.isShutdown())
                            poolMeasureTx.shutdown();
                        // Reset so the RX sampler takes a fresh baseline and counts its samples
                        // from 0; without it the first RX sample would hold the TX counter as its
                        // baseline.
                        threadNumber = 0;
                        prevRxTxBytes = 0;
                        //find diff
                        long currtentTime = System.currentTimeMillis();
                        // The total field held the start timestamp as a started marker; it is
                        // replaced by the elapsed time, for example start 1000 and end 4300 give
                        // 3300.
                        m_speedTestData.setTotalTxTestMillisec(findDiff(StartTimeTx, currtentTime));
                        if(poolMeasureRx !=null)
                            poolMeasureRx.shutdown();
                        poolMeasureRx =  Executors.newSingleThreadScheduledExecutor();
                        poolMeasureRx.scheduleAtFixedRate(createRxTxMeasureThread(clnt,true,RUN_LIMIT_RX, new StopPoolIntf() {
                            @Override
                            public void stop() {
                                if (poolMeasureRx != null && !poolMeasureRx.isShutdown())
                                    poolMeasureRx.shutdown();
                                long currtentTime = System.currentTimeMillis();
                                m_speedTestData.setTotalRxTestMillisec(findDiff(StartTimeRx, currtentTime));
                                // Unregistered before the slow finishing steps, so a connectivity
                                // change after sampling no longer cancels; shutDownAll catches the
                                // exception from a second unregister.
                                m_context.unregisterReceiver(networkChangeReceiver);
                                // Waits up to 5000 ms for a final latency measure so the stored
                                // and POSTed values include it.
                                checkLatency(true);
                                Gson gson = new GsonBuilder().create();
                                // Stores a copy of the JSON before scoring under a name of "json"
                                // plus the current milliseconds, in the folder made by
                                // writeFileOnInternalStorage.
                                writeFileOnInternalStorage(m_context, "json" + System.currentTimeMillis(), gson.toJson(m_speedTestData));
                                calcNetworkScore(m_state);
                                // The done flag and the final callback happen under the latency
                                // lock so no probe writes latency while the client receives the
                                // result.
                                synchronized (mLatencyLock) {
                                    try {
                                        m_speedTestData.setIsDone(true);
                                        clnt.callback().OnSpeedTestDone(m_speedTestData);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }),0,TX_RX_SAMPLE_RATE_MILI_SEC,TimeUnit.MILLISECONDS);
                    }
                }),0,TX_RX_SAMPLE_RATE_MILI_SEC,TimeUnit.MILLISECONDS);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a phase reaches its sample limit or when the test is cancelled; it may make a
     * remote callback, hence the RemoteException.
     */
    interface StopPoolIntf {
        void stop() throws RemoteException;
    }

    /**
     * The returned Thread is only handed to an executor as a Runnable, so run is called on the
     * executor's thread. The first run of a phase records the start time and a baseline counter
     * reading; each later run records the bytes since the previous reading, updates the average
     * speed and sends a progress callback. Example: baseline 1000000 and next reading 1150000 give
     * a 150000 byte sample, which toKbPs turns into 4000 kbps.
     */
    private Thread createRxTxMeasureThread(final SdkClient clnt, final boolean isRx, final int runLimit, final StopPoolIntf stopPool){
        return new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run()  {
                synchronized (mLock) {
                    // A total of 0 means the phase has not started; the start timestamp is stored
                    // there as a marker until the stop callback replaces it with the duration.
                    if (isRx && m_speedTestData.getTotalRxTestMillisec() == 0) {
                        StartTimeRx = System.currentTimeMillis();
                        lastTimeRx = StartTimeRx;
                        m_speedTestData.setTotalRxTestMillisec(StartTimeRx);
                    }
                    if (!isRx && m_speedTestData.getTotalTxTestMillisec() == 0) {
                        StartTimeTx = System.currentTimeMillis();
                        lastTimeTx = StartTimeTx;
                        m_speedTestData.setTotalTxTestMillisec(StartTimeTx);
                    }

                    TrafficMeasurement trfMesur;
                    boolean isWifiDataAccess = false;
                    // The counters follow the active network type: Wi-Fi interface counters on
                    // Wi-Fi, mobile counters otherwise.
                    if (m_connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifiDataAccess = true;
                        trfMesur = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI);
                    } else {
                        trfMesur = TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
                    }
                    // Refreshed on every run so each sample carries the radio conditions of its
                    // own moment.
                    updateSignalStrengthData(isWifiDataAccess);
                    // The first run of a phase only sets the baseline and records nothing, so a
                    // phase takes runLimit + 1 ticks, about 3300 ms for TX.
                    if (prevRxTxBytes == 0) {
                        if(isRx)
                            prevRxTxBytes = trfMesur.getRxBytes();
                        else
                            prevRxTxBytes = trfMesur.getTxBytes();
                    } else {
                        if(isRx)
                            lastRxTxBytes = trfMesur.getRxBytes();
                        else
                            lastRxTxBytes = trfMesur.getTxBytes();

                        if (isRx) {
                            WfLog.Debug(module, "lastRxBytes:" + lastRxTxBytes + " " + "prevRxBytes:" + prevRxTxBytes + " " + "diff:" + (lastRxTxBytes - prevRxTxBytes) + " " + "threadNumber:" + threadNumber);
                            // Each sample holds its 1-based index, the byte delta, the real
                            // elapsed milliseconds and the current radio readings.
                            m_speedTestData.setLastRx(new SpeedTestData.DataListPojo(threadNumber + 1, lastRxTxBytes - prevRxTxBytes, System.currentTimeMillis() - lastTimeRx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            // The reported speed is the average over all RX samples so far, not
                            // only the latest one.
                            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
                        }
                        else {
                            WfLog.Debug(module, "lastTxBytes:" + lastRxTxBytes + " " + "prevTxBytes:" + prevRxTxBytes + " " + "diff:" + (lastRxTxBytes - prevRxTxBytes) + " " + "threadNumber:" + threadNumber);
                            m_speedTestData.setLastTx(new SpeedTestData.DataListPojo(threadNumber + 1, lastRxTxBytes - prevRxTxBytes, System.currentTimeMillis() - lastTimeTx, rssi, rssnr, rsrq, ber, String.valueOf(cellType)));
                            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
                        }
                        prevRxTxBytes = lastRxTxBytes;
                        // Both times are updated together; only one phase samples at a time, so
                        // the other value is overwritten before it is used.
                        lastTimeRx = lastTimeTx = System.currentTimeMillis();
                        try {
                            // Progress is sent after every recorded sample, with the same object
                            // that later carries the final result.
                            clnt.callback().OnSpeedTestDone(m_speedTestData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        threadNumber++;

                        // TX stops when 10 samples are recorded and RX when 30 are; the stop runs
                        // inside the lock, so no other sample of this phase can interleave with
                        // it.
                        if (runLimit <= threadNumber)
                            try {
                                stopPool.stop();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                    }
                }
                // Outside the lock, a non-joined latency probe starts when the count equals half
                // the limit, 5 in TX and 15 in RX.
                if(runLimit/2 == threadNumber)
                    checkLatency();
            }
        });
    }

    /**
     * Copies the byte delta of each sample, in recording order, for the averaging and summing
     * helpers.
     */
    private List<Long> getBytesList(List<SpeedTestData.DataListPojo> dataList){
        List<Long> bytesList = new ArrayList<>();
        for(SpeedTestData.DataListPojo data : dataList){
            bytesList.add(data.getBytes());
        }
        return bytesList;
    }

    @SuppressLint("MissingPermission")
    private void calcNetworkScore(final WeFiExtendedState m_currState) {
        TelephonyMngrItf tm;
        try {
            if (!isNetworkAvailable(m_connectivityManager.getActiveNetworkInfo())) {
                shutDownAll(networkChangeReceiver.getStopPoolIntfBroadcastReceiver());
                return;
            }
            WfLog.Debug(module, "calcNetworkScore");
            // Optimal speed comes from the peak RX sample and its neighbours, see
            // calcOptimalSpeed.
            m_speedTestData.setOptimalSpeed(toKbPs(calcOptimalSpeed(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setPkg(WeFiVersionManager.getPackageName());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setAppVer(WeFiPrefsDefaults.getInstance().engine_getProductName());
            m_speedTestData.setAndroid_OS_SDK_INT(Build.VERSION.SDK_INT);
            m_speedTestData.setOSMajor(WeFiVersionManager.getMajor());
            m_speedTestData.setOSMinor(WeFiVersionManager.getMinor());
            m_speedTestData.setSdkVer(Integer.toString(WeFiVersionManager.versionCode()));
            m_speedTestData.setOSStr(WeFiVersionManager.getAppVersionName());
            m_speedTestData.setDeviceManufacturer(android.os.Build.MANUFACTURER);
            m_speedTestData.setDeviceModel(android.os.Build.MODEL);
            m_speedTestData.setDownloadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getRxList()))));
            m_speedTestData.setUploadSpeedKbps(toKbPs(findAverage(getBytesList(m_speedTestData.getTxList()))));
            m_speedTestData.setTotalRxBytes(findSum(getBytesList(m_speedTestData.getRxList())));
            m_speedTestData.setTotalTxBytes(findSum(getBytesList(m_speedTestData.getTxList())));

            // The passive provider returns the last fix any provider produced without asking for a
            // new one; with none, the location fields stay unset.
            Location lastLocation = OsObjects.factory().locationManager().getLastKnownLocation("passive");
            if (lastLocation != null) {
                m_speedTestData.setLat(lastLocation.getLatitude());
                m_speedTestData.setHorzAcc(lastLocation.getAccuracy());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    m_speedTestData.setVertAcc(lastLocation.getVerticalAccuracyMeters());
                }
                m_speedTestData.getSpeedMetersSec(lastLocation.getSpeed());
                m_speedTestData.setLng(lastLocation.getLongitude());
                m_speedTestData.setAltitude(lastLocation.getAltitude());
            }
            for (WeFiAPInfo ap : m_state.getVisibleAPList()) {
                m_speedTestData.addScanlistItem(ap);
            }
            WfCellSupportItf support = OsObjects.factory().getSupportCellIdentity();
            tm = OsObjects.factory().telephonyMgr();
            List<CellInfo> cellsInfo = tm.getAllCellInfo();
            WifiManager wifiMgr = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int sdkVer = Build.VERSION.SDK_INT;

            m_speedTestData.setRsrq(support.getRsrq(cellsInfo));
            m_speedTestData.setRssnrCalc(support.getRssnr(cellsInfo));
            // Wi-Fi is checked after cellular, so when both are connected the Wi-Fi values
            // overwrite the measured network and quality.
            if (m_currState.isCellOn() && m_currState.isCellConnected()) {
                m_speedTestData.setMeasuredNetwork("Cellular");
                m_speedTestData.setQuality(m_currState.getActiveCell().getQuality());
                m_speedTestData.setBer(m_currState.getActiveCell().getBer());
            }
            if (m_currState.isWiFiConnected() && m_currState.isWiFiOn()) {
                m_speedTestData.setMeasuredNetwork("Wi-Fi");
                m_speedTestData.setQuality(m_currState.getActiveAP().getWiFiQuality());
                m_speedTestData.setCNC(m_currState.getWeFiDeviceId());
                m_speedTestData.setSsid(m_currState.getActiveAP().getSSID());
                // BSSID bytes become hyphen-separated uppercase hex, see getMac.
                m_speedTestData.setBssid(getMac(m_currState.getActiveAP().getBSSID()));
            }

            support.getEarfcn(cellsInfo);

            support.getRssnr(cellsInfo);

            support.getRsrq(cellsInfo);
            m_speedTestData.setDataTechCalc(String.valueOf(tm.getNetworkType()));
            if (sdkVer >= Build.VERSION_CODES.N) {
                m_speedTestData.setDataTechDtl(String.valueOf(telephonyManager.getDataNetworkType()));
            }
            // Every cell is written in turn and later cells overwrite earlier ones, so the
            // identity kept is from the last GSM, LTE or WCDMA cell with a known MCC.
            if (cellsInfo != null && !cellsInfo.isEmpty()) {
                for (CellInfo cellInfo : cellsInfo) {
                    writeCellInfo(cellInfo);
                }
            }
            if (sdkVer >= Build.VERSION_CODES.LOLLIPOP) {
                // The frequency is taken from the Wi-Fi connection info whatever network was
                // measured.
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                m_speedTestData.setFrequency(wifiInfo.getFrequency());
            }
        } catch (Exception e) {
            WfLog.Err(module, e.getMessage());
            return;
        }
        // Carrier names come from the subscription in SIM slot 0; any failure, such as no
        // subscription in that slot, leaves these fields unset and the POST still follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager sManager = (SubscriptionManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo sInfo = sManager.getActiveSubscriptionInfoForSimSlotIndex(0);
                int sInfoID = sInfo.getSubscriptionId();
                SubscriptionInfo activeSubscriptionInfo = sManager.getActiveSubscriptionInfo(sInfoID);
                CharSequence activeHomeCarrier = activeSubscriptionInfo.getCarrierName();
                m_speedTestData.setActiveHomeCarrierCalc(activeHomeCarrier.toString());
                m_speedTestData.setActiveSimCarrierCalc(tm.getSimOperatorName());
                m_speedTestData.setActiveSimDisplayNameCalc(tm.getNetworkOperatorName());
            } catch (Exception e){
                //pass
            }
        }

        WfLog.Debug(module, "httpsSpeedTestScoreRequest");
        // When the service context has a Wi-Fi network the request is sent over it; otherwise the
        // default route is used.
        httpsSpeedTestScoreRequest(SingleServiceContext.getInstance().getWiFiNetwork(),
                GetSpeedTestResults.HTTPS_MOBILE_REPORTS_DOT_WEFI_QA_APPSPOT_COM_PROVIDE_SCORE_BY_QOS_REALEASE);

    }

    /**
     * Finds the first index of the largest sample; for an inner peak it averages the peak and both
     * neighbours, otherwise it returns the peak alone. Example: 100, 400, 250, 300 peaks at index
     * 1 and gives (100 + 400 + 250) / 3 = 250; a peak at the first or last index is returned
     * unchanged.
     */
    private long calcOptimalSpeed(final List<Long> rxList) {
        WfLog.Debug(module,"calcOptimalSpeed called");
        int maxIndex = 0;
        for(int i = 0; i < rxList.size(); i++){
            if(rxList.get(i) > rxList.get(maxIndex)){
                maxIndex = i;
            }
        }
        if(maxIndex != 0 && maxIndex != rxList.size()-1){
            final int maxIndexCopy = maxIndex;
            return findAverage(new ArrayList<Long>() {
                {
                    add(rxList.get(maxIndexCopy - 1));
                    add(rxList.get(maxIndexCopy));
                    add(rxList.get(maxIndexCopy + 1));
                }
            });
        }

        return rxList.get(maxIndex);

    }
    /**
     * Adds the values as longs in list order; an empty list gives 0.
     */
    public long findSum(List<Long> array) {

        long sum = 0;

        for (long a : array) {
            sum += a;
        }

        return sum;
    }
    /**
     * Integer average that truncates, so 3 and 4 give 3; the list must be non-empty, since size 0
     * makes the long division throw ArithmeticException.
     */
    private long findAverage(List<Long> array) {
        long sum = findSum(array);
        long average = sum / array.size();
        return average;
    }

    /**
     * Formats each byte with %02X, which prints a negative byte as its two unsigned hex digits,
     * and puts a hyphen between bytes; for example 0x0A and 0xFF give "0A-FF".
     */
    private String getMac(byte[] bssid){
        StringBuilder macStr = new StringBuilder();
        for(int i = 0; i < bssid.length; i++){
            String sep = (i < bssid.length -1) ? "-":"";
            String format = "%02X%s";
            macStr.append(String.format(format, bssid[i], sep));
        }
        return macStr.toString();
    }

    @SuppressLint("NewApi")
    private void httpsSpeedTestScoreRequest(Network wiFiNetwork, String path) {
        //
        // Get URL
        //
        Gson gson = new GsonBuilder().create();
        URL originalUrl = null;
        MeasurementReply reply = null;
        HttpURLConnection connection = null;
        try {
            originalUrl = new URL(path);
            System.out.println("doHttpsGetOverNet Original str=" + path + " url=" + originalUrl);

        //
        // Now open connection, over the Wi-Fi network when it is given
        //

            if ((wiFiNetwork != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
            {
                // Network.openConnection binds the connection to that network instead of the
                // default one.
                connection =  (HttpURLConnection )wiFiNetwork.openConnection(originalUrl);
            }
            else
            {
                connection = (HttpURLConnection) originalUrl.openConnection();
            }
            System.out.println("doHttpsGetOverNet openConnection url=" + connection.getURL());

        //
        // Set the connection
        //
            connection.setUseCaches(true);
            connection.setDoInput(true);
            // Needed before getOutputStream, which is how the JSON body is sent with the POST.
            connection.setDoOutput(true);
            connection.setConnectTimeout(MAX_LATENCY_TIMEOUT /* in ms */);
            connection.setReadTimeout(MAX_LATENCY_TIMEOUT /* in ms */);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestMethod("POST");

            // Getting the output stream opens the connection, so the later connect call has no
            // further effect; try-with-resources closes the stream once the body is written.
            try(OutputStream os = connection.getOutputStream()) {
                byte[] input = gson.toJson(m_speedTestData).toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

        //
        // OK. now connect
        //
            System.out.println("doHttpsGetOverNet calling connect");
            connection.connect();
            System.out.println("doHttpsGetOverNet After connect url=" + connection.getURL());

        //
        // Response code
        //
            int responseCode = connection.getResponseCode();
            System.out.println("doHttpsGetOverNet After get response code url=" + connection.getURL());
            String responseMsg = connection.getResponseMessage();
            System.out.println("doHttpsGetOverNet After get response msg url=" + connection.getURL());
                    // Only 200 and 204 count as success; other codes are printed here and handled
                    // below.
                    boolean error = responseCode != 200 && responseCode != 204;
            if (error) {
                System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMsg);
            }
            InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuilder responseTxt = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        responseTxt.append(line);
                    }
                    // An empty 204 body parses to a null reply, the same as a failed request.
                    if (responseCode == 200 || responseCode == 204) {
                        reply = gson.fromJson(responseTxt.toString(), MeasurementReply.class);
                        String jsonReply = gson.toJson(m_speedTestData);
                        WfLog.Debug(module, "Json Speed test=" + jsonReply);
                        System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMsg);
                    }
                    else {
                        WfLog.Debug(module, "doHttpsGetOverNet: " + responseTxt.toString());
                    }
                    System.out.println("doHttpsGetOverNet: Code= " + responseCode + ", Msg= " + responseMsg);
        }
        catch (Throwable cause) {
            //
            // Connection was not OK
            //
            WfLog.Err(module, cause.getMessage());
        } finally {
            //
            // Disconnect
            //
            if (connection != null) {
                connection.disconnect();
                // Placed in finally so the score field is always set, to the parsed reply or null,
                // once a connection existed.
                m_speedTestData.setSpeedScores(reply);
            }
        }
    }

    /**
     * Reads the identity of GSM, LTE and WCDMA cells; a cell reporting Integer.MAX_VALUE as its
     * MCC is skipped. The cell id keeps only its low 16 bits, for example 0x1A2B3C becomes 0x2B3C.
     * LTE also stores the tracking area code and WCDMA the location area code.
     */
    private void writeCellInfo(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
            if (identityGsm != null && identityGsm.getMcc() != Integer.MAX_VALUE) {
                m_speedTestData.setCidCalc(identityGsm.getCid() & 0xffff);
                // MCC followed by the MNC in three digits, so 310 and 260 give 310260.
                m_speedTestData.setPlmnCalc(identityGsm.getMcc()*1000+identityGsm.getMnc());
            }
        } else if (cellInfo instanceof CellInfoLte) {
            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
            CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
            if (identityLte != null && identityLte.getMcc() != Integer.MAX_VALUE) {
                m_speedTestData.setCidCalc(identityLte.getCi() & 0xffff);
                m_speedTestData.setPlmnCalc(identityLte.getMcc()*1000+identityLte.getMnc());
                m_speedTestData.setLacTacCalc(identityLte.getTac());
            }
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
            if (identityWcdma != null && identityWcdma.getMcc() != Integer.MAX_VALUE) {
                m_speedTestData.setCidCalc(identityWcdma.getCid() & 0xffff);
                m_speedTestData.setPlmnCalc(identityWcdma.getMcc()*1000+identityWcdma.getMnc());
                m_speedTestData.setLacTacCalc(identityWcdma.getLac());
            }
        }
    }

    /**
     * A receiver already unregistered at the end of the RX phase is skipped.
     */
    private void shutDownAll(GetSpeedTestResults.StopPoolIntf stopPoolIntfBroadcastReceiver){
        // Pools are stopped first so no sample or download starts after the cancel result is
        // delivered.
        shotDownRXpool();
        shotDownMeasure();
        try {
            m_context.unregisterReceiver(networkChangeReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered at the end of the RX phase
        }
        if(stopPoolIntfBroadcastReceiver!=null)
            try {
                // Runs the cancel callback installed in activate, which sends the data with the
                // cancel flag to the client.
                stopPoolIntfBroadcastReceiver.stop();
            } catch (RemoteException e) {
            e.printStackTrace();
            }

    }

    /**
     * Writes the text to a file under a speedTstJson folder in the app's files directory, creating
     * that one folder level if absent; write errors are printed and not passed on.
     */
    private void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody){

        File dir = new File(mcoContext.getFilesDir(), "speedTstJson");

        if(!dir.exists()){
            dir.mkdir();
        }

        try {
            File newFile = new File(dir, sFileName);
            Writer writer = new FileWriter(newFile);

            writer.append(sBody);
            writer.flush();
            writer.close();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void updateSignalStrengthData(final boolean isWifiDataAccess){

        rssi = 0;
        ber = 0;
        rssnr = 0;
        rsrq = 0;
        cellType = 0;

        if(isWifiDataAccess){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            rssi = wifiInfo.getRssi();
            cellType = -1;
            rssnr = getWifiRssnr();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cellType = telephonyManager.getDataNetworkType();
            }

            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            // With no cell list the readings stay 0, apart from a cellType already set above.
            if (cellInfoList == null){
                return;
            }

            // only the first registered cell is measured
            for (int j=0; j<cellInfoList.size(); j++) {
                CellInfo cellInfo = cellInfoList.get(j);

                if (cellInfo.isRegistered()) {
                    if (cellInfo instanceof CellInfoGsm) {
                        rssi = ((CellInfoGsm)cellInfo).getCellSignalStrength().getDbm();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ber = telephonyManager.getSignalStrength().getGsmBitErrorRate();
                        }
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte signalStrengthLte = ((CellInfoLte)cellInfo).getCellSignalStrength();

                        rssi = signalStrengthLte.getDbm();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            rssnr = signalStrengthLte.getRssnr();
                            // CellInfo.UNAVAILABLE means no RSSNR is reported, and the RSRP value
                            // is stored in the same field instead.
                            if (rssnr == CellInfo.UNAVAILABLE) {
                                rssnr = signalStrengthLte.getRsrp();
                            }
                            rsrq = signalStrengthLte.getRsrq();
                        }

                    } else if (cellInfo instanceof CellInfoCdma) {
                        rssi = ((CellInfoCdma)cellInfo).getCellSignalStrength().getDbm();
                    }

                    // A separate if rather than an else branch; a cell is only one of these types,
                    // so at most one branch assigns rssi.
                    if (cellInfo instanceof CellInfoWcdma) {
                        rssi = ((CellInfoWcdma)cellInfo).getCellSignalStrength().getDbm();
                    }
                    // Stops at the first registered cell, so other registered cells are not
                    // measured.
                    break;
                }
            }
        }
    }
    /**
     * Estimates the SNR as the connected access point's scan level minus the strongest other
     * access point within 10 MHz, or minus -100 when none is heard. Example: connected at -55 dBm
     * with a neighbour at -70 dBm 5 MHz away gives 15; with no neighbour it gives 45. Returns 0
     * when the connected BSSID is not in the scan results.
     */
    private int getWifiRssnr(){
        List<ScanResult> results=wifiManager.getScanResults();
        String connectedBSSID = wifiManager.getConnectionInfo().getBSSID();
        ScanResult connection = findNetwork(connectedBSSID);
        if (connection==null)
            return 0;
        int maxNoise = NOISE_MIN_VALUE;
        for (ScanResult network : results) {
            if (!connectedBSSID.equalsIgnoreCase(network.BSSID) && isInterfering(connection, network) &&
                    network.level > maxNoise) {
                maxNoise = network.level;
            }
        }
        return connection.level - maxNoise;
    }

    /**
     * Case-insensitive BSSID match; returns the first matching scan result or null.
     */
    private ScanResult findNetwork(String mac) {
        for (ScanResult network : wifiManager.getScanResults()) {
            if (mac.equalsIgnoreCase(network.BSSID)) {
                return network;
            }
        }
        return null;
    }

    /**
     * Frequencies are in MHz, and a difference of exactly 10 still counts as interfering.
     */
    private boolean isInterfering(ScanResult x, ScanResult y) {
        return Math.abs(x.frequency - y.frequency) <= WIFI_INTERFERENCE_RANGE;
    }
    /**
     * Turns the bytes of one 300 ms sample into kilobits per second: times 8, divided by 1000,
     * times 3.3333333 (1000 / 300). Example: 150000 bytes give 1200 kb per sample and 4000 kb/s.
     */
    private float toKbPs(long curRxBytes) {
        return (curRxBytes*8)/1000f *3.3333333f;//Kb per sec
    }
    /**
     * Same scaling into megabits per second, so 150000 bytes give 4.0.
     */
    private float toMbPs(long curRxBytes) {
        return (curRxBytes*8)/1000000f*3.3333333f;//Mb per sec
    }

    /**
     * Plain subtraction; callers pass the earlier time first to get a positive duration.
     */
    public long findDiff(long startTime,long curTime) {
        return curTime-startTime;
    }

    /**
     * Holds the cancel callback set in activate and ends the whole test on any connectivity
     * broadcast after the first sticky one.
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
        public void onReceive(Context context,
                              Intent intent) {
            // Ignore the sticky broadcast
            if(!isInitialStickyBroadcast()){
                WfLog.Debug(module, "Network connectivity change");
                // Any later connectivity change, in either direction, stops the pools and delivers
                // the cancelled result.
                shutDownAll(stopPoolIntfBroadcastReceiver);

            }
        }
    }

}

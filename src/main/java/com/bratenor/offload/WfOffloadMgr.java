/*
 * Tracks offload sessions on Wi-Fi and reports each one to a server as a chain of EDR records of
 * type START, IN_PROGRESS and END, all built on one shared current Edr. State callbacks
 * (registration, Wi-Fi connect and disconnect, internet, traffic, category, domain and identity
 * changes) update the stored state and call startSessionIfPossible or endSessionIfPossible. Both
 * of these funnel into sendEdrIfPossible, which fills the record, hands a clone to the sender,
 * restarts the traffic counter and persists the session id, sequence number, traffic and current
 * record to a binary file. Server replies arrive through the sender-observer callbacks and set
 * quota, postpone time and grant status, which then gate later starts and sends. Config changes
 * are staged as flags and applied only when an "entropy" value arrives.
 */
package com.bratenor.offload;

import android.util.Log;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.offload.IAccessPoint;
import com.bratenor.infra.offload.IOffloadState;
import com.bratenor.infra.offload.IOffloadStateObserver;
import com.bratenor.infra.offload.IUserIdentify;
import com.bratenor.infra.offload.TApType;
import com.bratenor.offload.edr.Edr;
import com.bratenor.offload.enums.TEdrType;
import com.bratenor.offload.enums.TEndReason;
import com.bratenor.offload.enums.TGrantStatus;
import com.bratenor.offload.enums.TOffloadPlan;
import com.bratenor.offload.enums.TScreenState;
import com.bratenor.offload.events.Event;
import com.bratenor.offload.events.TEvent;
import com.bratenor.offload.events.WfOffloadEventSender;
import com.bratenor.sdk.common.ITrafficMeasurement;
import com.bratenor.types.TAffinity;
import com.bratenor.util.base.LogChannel;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Offload manager.<br/>
 * Interact with offload server and bookkeeping
 * the traffic and SLA settings on the client side.
 *
 */
public class WfOffloadMgr implements WfConfigObserverItf, IOffloadStateObserver, IOffloadSenderObserver {

    private static LogChannel sLog;
    /**
     * Fetched on the first call to addWfConfigObservers and kept for later calls.
     */
    private static WfConfigItf sConf;
    /**
     * Written as the last int of the saved file; loading rejects the file if the trailing int
     * differs.
     */
    private static final int VALIDITY_VERIFIER = 16909062; //0x01020306
    /**
     * Stamped into every EDR and every event this class builds.
     */
    private static final double EDR_VERSION = 1.3;
    /**
     * Created once by the first constructor call, with that instance as its observer for server
     * replies.
     */
    private static IOffloadSender sSender;
    private static WfOffloadMgr sInstance;
    /**
     * All clock reads in this class go through this provider, so session ids, postpone windows and
     * file times share one time source.
     */
    private static ITimeProvider sTimeProvider;
    /**
     * Written as the first int of the saved file and compared against fileVersion on load; any
     * other value aborts the load.
     */
    private final int EFileVersion02 = -1412628478; //0xABCD0002
    private final int fileVersion = EFileVersion02;
    private final String SIM_CONF_PATH = "/wefi/preferences/sim";
    /**
     * Config node for this manager; HandleConfigValue strips this prefix plus "/" to get the bare
     * key name.
     */
    private final String OFFLOAD_CONF_PATH = "/wefi/preferences/offload";
    private final byte DEFAULT_ENABLE = 0;
    private final String DEFAULT_URL = "";
    private final String DEFAULT_PATH = "";
    private final byte DEFAULT_IS_SSL = 0;
    private final int DEFAULT_PORT = 0;
    /**
     * Fallback quota in bytes when the config has no default_quota_size; also the initial
     * mQuotaSize.
     */
    private final long DEFAULT_QUOTA_SIZE = 1000000;
    private final byte DEFAULT_OFFLOAD_PLAN_FLAGS = 0;
    private final int DEFAULT_TIMEOUT_RESPONSE = 30000; // msec
    private final int DEFAULT_REQUEST_RETRIES = 3;
    /**
     * 1024 * 1024 * 1024 = 1073741824 bytes; server quotas above this are replaced by
     * mDefaultQuotaSize.
     */
    private final long MAX_QUOTA_SIZE = (1024 * 1024 * 1024); // byte - Limit the quota size to 1GB
    /**
     * Default in seconds; it is multiplied by 1000 when read, so 600 becomes 600000 ms.
     */
    private final int TIME_FROM_LAST_EDR_SEC = 600; // sec
    /**
     * onTraffic saves the file when more than 60000 ms have passed since the last save.
     */
    private final long PERSISTENT_FILE_TIMEOUT = (60 * 1000); // msec
    /**
     * A NACK postpone time of at least this many ms schedules a retry; smaller non-zero values
     * schedule none.
     */
    private final int MIN_POSTPONE_TIME = 10000; // msec
    private WfOffloadEventSender mEventSender = null;
    private WfOffloadTraffic mTraffic = null;
    private String mFilePath; //Full path of file
    /**
     * Static and set once, so every instance writes under the same directory inside the app home
     * dir.
     */
    private static String sDirPath; //Directory of file
    private IOffloadState mState = null;
    private boolean mEnable = false;
    private String mUrl;
    private String mPath;
    private boolean mIsSSL;
    private int mPort;
    private long mDefaultQuotaSize;
    /**
     * Bitmask indexed by offload plan byte: bit n set means plan n is reported. For example, flags
     * 5 (binary 101) report plans 0 and 2.
     */
    private int mOffloadPlanFlags;
    /**
     * Window in ms within which a session cut by a restart may resume on the same SSID.
     */
    private int mTimeFromLastConnMs;
    /**
     * Staged change flags; each is consumed and cleared by doEntropyTask.
     */
    private boolean mUrlParamChanged;
    private boolean mEnableChanged;
    private boolean mOffloadPlanFlagsChanged;
    /**
     * Set at the end of onRegistered; restart recovery from the saved file runs only while it is
     * still false.
     */
    private boolean mIsRegistered = false;
    /**
     * Last grant status from the server; a non-zero value becomes the END reason in
     * endSessionIfPossible.
     */
    private byte mGrantStatus = TGrantStatus.ACK.getByte();
    /**
     * Bytes of traffic allowed between IN_PROGRESS EDRs, checked in onTraffic.
     */
    private long mQuotaSize = DEFAULT_QUOTA_SIZE;
    /**
     * Together with mPostponeDelayStartTime, this blocks new sessions until their sum has passed
     * on the local clock.
     */
    private int mPostponeTime;
    private long mPostponeDelayStartTime;
    /**
     * The open session record; null means no session. After START is sent its type becomes
     * IN_PROGRESS, and after END it is set back to null.
     */
    private Edr mCurrentEdr = null;
    /**
     * Seeded from the local clock the first time it is zero, then incremented once per new
     * session.
     */
    private long mSessionId = 0;
    /**
     * Reset to 1 at each start and incremented after each sent EDR, so START carries 1 and the
     * next IN_PROGRESS carries 2.
     */
    private int mSeqNumber = 0;
    /**
     * Set by a NACK with zero postpone time; blocks starts and sends until a Wi-Fi connect or
     * internet-up clears it.
     */
    private boolean mWaitForNextConn = false;
    /**
     * Local time of the last save; stays 0 until the first save, which keeps periodic saving in
     * onTraffic off until then.
     */
    private long mFileTime = 0; //Used to save file periodically
    /**
     * When false, the next send skips refreshing the record from the current state, then sets it
     * back to true.
     */
    private boolean mSetStateFlag = true;

    private WfOffloadMgr() {
        if (sLog == null) {
            sLog = LoggerWrapper.getLogger(LogSection.OFFLOAD_MGR);
        }
        sLog.d("WfOffloadMgr()");
        // The default provider is installed only if none is set, so a provider placed beforehand
        // is kept.
        if (sTimeProvider == null) {
            sTimeProvider = new ITimeProvider() {
                @Override
                public long localTimeMilliSeconds() {
                    return WeFiTimeType.localTimeInMillis();
                }

                @Override
                public long utcTimeMilliSeconds() {
                    return WeFiTimeType.utcTimeInMillis();
                }
            };
        }

        // Built once under the app home directory; the file name is then appended for this
        // instance.
        if (sDirPath == null) {
            sDirPath = BaseUtilExt.buildStr(SingleWeFiApp.getInstance().getHomeDir(), "/Offload/");
        }
        mFilePath = BaseUtilExt.buildStr(sDirPath, "offload_mgr.bin");
        // The sender is shared and bound to the instance that first created it.
        if (sSender == null) {
            sSender = new WfOffloadSender(this);
        }
        // Each instance starts with its own empty traffic counter, which loadOffloadMgrFile may
        // later fill.
        mTraffic = new WfOffloadTraffic();
    }

    /**
     * Get instance of {@link WfOffloadMgr}.
     *
     */
    public static WfOffloadMgr getInstance() {
        // Creates the single instance on the first call; later calls return the same object.
        if (sInstance == null) {
            sInstance = new WfOffloadMgr();
        }
        return sInstance;
    }

    /**
     * Tolerates a null writer or manager, so it can run from a finally block after a partial open;
     * an IOException on close is ignored and the manager is still released.
     */
    private static void closeWriteFile(WfBinFileWriter file, FileMgrItf fileMgr) {
        if (file != null) {
            try {
                file.Close();
            } catch (IOException e) {
            }
        }
        sLog.d("Close write file.");
        closeAndRelease(fileMgr);
    }

    /**
     * The manager is closed before it is handed back to the factory.
     */
    private static void closeAndRelease(FileMgrItf fileMgr) {
        if (fileMgr != null) {
            fileMgr.Close();
            FileGlobals.GetFactory().ReleaseFileMgr(fileMgr);
            sLog.d("Close and release file.");
        }
    }

    /**
     * Mirror of closeWriteFile for the reader: close errors are ignored and the manager is
     * released.
     */
    private static void closeReadFile(WfBinFileReader file, FileMgrItf fileMgr) {
        if (file != null) {
            try {
                file.Close();
            } catch (IOException e) {
            }
        }
        sLog.d("Close read file.");
        closeAndRelease(fileMgr);
    }

    /**
     * Runs after scheduleTime (the postpone time from a NACK); the timer moves the work onto the
     * OFFLOAD pool, where startSessionIfPossible(false) still checks internet, the wait flag and
     * the postpone window.
     */
    private void scheduleStartSession(long scheduleTime) {
        sLog.d("scheduleStartSession()");
        WeFiThreadPool.scheduleOneTimeTask(new WeFiTimerTask("WfOffloadMgr Scheduler") {
            @Override
            public void onTimerRun() {
                new WeFiRunnable(PoolExecutor.OFFLOAD, "Offload.ScheduleStartSession") {
                    @Override
                    public void onRun() throws Exception {
                        startSessionIfPossible(false);
                    }
                }.submitOnThreadPool();
            }
        }, scheduleTime);
    }

    /**
     * Precondition: mCurrentEdr is non-null. Copies session counters and server values into it,
     * stamps local and UTC time, then copies identity, access point, location and engine data from
     * mState where present. When lastEdr is given, plan, captive bypass, profile and connected-by
     * come from it instead of the access point, so a resumed session keeps its first values. An
     * exception is logged, and fields set before it stay set.
     */
    private void setCurrentEdr(Edr lastEdr) {
        mCurrentEdr.setSessionId(mSessionId);
        mCurrentEdr.setSeqNumber(mSeqNumber);
        mCurrentEdr.setQuotaSize(mQuotaSize);
        mCurrentEdr.setPostponeTime(mPostponeTime);
        mCurrentEdr.setGrantStatus(mGrantStatus);
        mCurrentEdr.setEdrVersion(EDR_VERSION);
        try {
            mCurrentEdr.setLocalTime(sTimeProvider.localTimeMilliSeconds());
            mCurrentEdr.setUtcTime(sTimeProvider.utcTimeMilliSeconds());
            if (mState != null) {
                IUserIdentify userIdentify = mState.getUserIdentify();
                if (userIdentify != null) {
                    mCurrentEdr.setMdn(userIdentify.getMdn());
                    mCurrentEdr.setMdnDigits(userIdentify.getMdnDigits());
                    mCurrentEdr.setCnc(userIdentify.getCnc());
                    mCurrentEdr.setImei(userIdentify.getImei());
                    mCurrentEdr.setSimSN(userIdentify.getSimSerialNumber());
                    mCurrentEdr.setSimSNNoPadding(userIdentify.getSimSerialNumberNoPadding());
                }
                IAccessPoint accessPoint = mState.getAccessPoint();
                if (accessPoint != null) {
                    // A fresh session derives the plan from the access point through
                    // getOffloadPlan.
                    byte offloadPlan = (lastEdr != null) ? lastEdr.getOffloadPlan() : getOffloadPlan(mState).getByte();
                    mCurrentEdr.setOffloadPlan(offloadPlan);
                    mCurrentEdr.setSsid(accessPoint.getSsid());
                    mCurrentEdr.setBssid(accessPoint.getBssid());
                    mCurrentEdr.setCaptiveByPass((lastEdr != null) ? lastEdr.getCaptiveByPass() : accessPoint.getCaptiveBypassOwner().getByte());
                    mCurrentEdr.setProfileBy((lastEdr != null) ? lastEdr.getProfileBy() : accessPoint.getProfileCreator().getByte());
                    mCurrentEdr.setConnectedBy((lastEdr != null) ? lastEdr.getConnectedBy() : accessPoint.getWifiConnEstablisher().getByte());
                }
                if (mState.getLocation() != null) {
                    mCurrentEdr.setLat(mState.getLocation().getLatitude());
                    mCurrentEdr.setLng(mState.getLocation().getLongitude());
                    // Accuracy is truncated to an int.
                    mCurrentEdr.setAccuracy((int) mState.getLocation().getAccuracy());
                }
                if (mState.getEngineData() != null) {
                    mCurrentEdr.setWefiVersion(mState.getEngineData().getVersion());
                    mCurrentEdr.setDomain(mState.getEngineData().getDomain());
                    mCurrentEdr.setGroup(mState.getEngineData().getGroup());
                }
                mCurrentEdr.setScreenState((mState.getAccessPoint().getWasScreenOnWhenConnected() ? TScreenState.SCREEN_ON : TScreenState.SCREEN_OFF).getByte());
                mCurrentEdr.setAuditSessId(mState.getAuditSessionId());
            }
        } catch (Exception e) {
            sLog.ex(e);
        }
    }

    /**
     * Registers this object for changes under the offload node, then reads every value with its
     * default. It is called on each onRegistered, so repeated registrations re-read the config.
     */
    private void addWfConfigObservers() {
        try {
            if (sConf == null) {
                sConf = WfConfig.GetInstance();
            }
            try {
                sConf.AddObserver(OFFLOAD_CONF_PATH, this);
            } catch (WfException e) {
                sLog.ex(e);
                e.printStackTrace();
            }
            // Only a value of exactly 1 enables the feature; any other value disables it.
            mEnable = (sConf.GetInt32(OFFLOAD_CONF_PATH, "enabled", DEFAULT_ENABLE) == 1);
            mUrl = sConf.GetString(OFFLOAD_CONF_PATH, "url_v3", DEFAULT_URL);
            mPath = sConf.GetString(OFFLOAD_CONF_PATH, "url_path", DEFAULT_PATH);
            mIsSSL = (sConf.GetInt32(OFFLOAD_CONF_PATH, "isSSL", DEFAULT_IS_SSL) == 1);
            mPort = sConf.GetInt32(OFFLOAD_CONF_PATH, "port", DEFAULT_PORT);
            // Both the live quota and the fallback take the config value; server replies later
            // change only mQuotaSize.
            mQuotaSize = mDefaultQuotaSize = sConf.GetInt64(OFFLOAD_CONF_PATH, "default_quota_size", DEFAULT_QUOTA_SIZE);
            mOffloadPlanFlags = (byte) sConf.GetInt32(OFFLOAD_CONF_PATH, "offload_plan_flags", DEFAULT_OFFLOAD_PLAN_FLAGS);
            sSender.setResponseTime(sConf.GetInt32(OFFLOAD_CONF_PATH, "response_timeout", DEFAULT_TIMEOUT_RESPONSE));
            sSender.setRequestRetries(sConf.GetInt32(OFFLOAD_CONF_PATH, "request_retries", DEFAULT_REQUEST_RETRIES));
            // Seconds to ms, for example 600 becomes 600000.
            mTimeFromLastConnMs = sConf.GetInt32(OFFLOAD_CONF_PATH, "time_from_last_conn_sec", TIME_FROM_LAST_EDR_SEC) * 1000;
            // The URL is built here; later URL changes are only rebuilt in doEntropyTask.
            sSender.buildUrl(mUrl, mPath, mPort, mIsSSL);
            sLog.d("addWfConfigObservers():",
                    "\n", "mEnable: ", mEnable,
                    "\n", "mUrl: ", mUrl,
                    "\n", "mPath: ", mPath,
                    "\n", "mIsSSL: ", mIsSSL,
                    "\n", "mPort: ", mPort,
                    "\n", "mQuotaSize: ", mQuotaSize,
                    "\n", "mOffloadPlanFlags: ", mOffloadPlanFlags,
                    "\n", "mTimeFromLastConnMs:", mTimeFromLastConnMs);
        } catch (Exception e) {
            // On any failure the values not yet read keep their previous contents.
            sLog.e(e);
        }
    }

    /**
     * Strips the node prefix, so ".../offload/port" becomes "port". Most keys are only stored and
     * flagged here and take effect in doEntropyTask; response_timeout, request_retries and
     * time_from_last_conn_sec apply at once. default_quota_size changes only the fallback, not the
     * current mQuotaSize.
     */
    private void HandleConfigValue(String fullPath, WfConfigValueItf newVal) {
        if ((fullPath == null) || (newVal == null)) {
            return;
        }

        fullPath = fullPath.replace(OFFLOAD_CONF_PATH + "/", "");
        sLog.d("HandleConfigValue() ", fullPath, ":", newVal);

        if (fullPath.equals("enabled")) {
            try {
                boolean newVal_bool = (newVal.GetInt32() == 1);
                // Only a real change sets the flag, so re-sending the same value triggers no
                // session end.
                if (newVal_bool != mEnable) {
                    mEnable = newVal_bool;
                    mEnableChanged = true;
                }
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("url_v3")) {
            try {
                mUrl = newVal.GetString();
                mUrlParamChanged = true;
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("url_path")) {
            try {
                mPath = newVal.GetString();
                mUrlParamChanged = true;
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("isSSL")) {
            try {
                mIsSSL = (newVal.GetInt32() == 1);
                mUrlParamChanged = true;
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("port")) {
            try {
                mPort = newVal.GetInt32();
                mUrlParamChanged = true;
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("default_quota_size")) {
            try {
                mDefaultQuotaSize = newVal.GetInt64();
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("offload_plan_flags")) {
            try {
                final int old = mOffloadPlanFlags;
                mOffloadPlanFlags = newVal.GetInt32();
                mOffloadPlanFlagsChanged = true;
                // The event is saved only when identity and engine data exist, because saveEvent
                // reads both.
                if ((mState != null) && (mState.getUserIdentify() != null) &&
                        (mState.getEngineData() != null)) {
                    // Runs inline when already on the OFFLOAD pool thread (the thread name is
                    // matched to the pool name), otherwise submits to that pool. The old value is
                    // captured in a final local, while the new flags are read when the runnable
                    // runs.
                    if (TextUtil.equals(PoolExecutor.OFFLOAD.name(), Thread.currentThread().getName())) {
                        saveEvent(TEvent.OFFLOAD_PLAN_FLAGS_CHANGED.getByte(),
                                BaseUtilExt.buildStr("old[", old, "],", "new[", mOffloadPlanFlags, "]"));
                    } else new WeFiRunnable(PoolExecutor.OFFLOAD, "offloadPlanFlagsChanged") {
                        @Override
                        public void onRun() throws Exception {
                            saveEvent(TEvent.OFFLOAD_PLAN_FLAGS_CHANGED.getByte(),
                                    BaseUtilExt.buildStr("old[", old, "],", "new[", mOffloadPlanFlags, "]"));
                        }
                    }.submitOnThreadPool();
                }
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("response_timeout")) {
            try {
                sSender.setResponseTime(newVal.GetInt32());
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("request_retries")) {
            try {
                sSender.setRequestRetries(newVal.GetInt32());
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("time_from_last_conn_sec")) {
            try {
                mTimeFromLastConnMs = newVal.GetInt32() * 1000;
            } catch (Exception e) {
                sLog.ex(e);
            }
        } else if (fullPath.equals("entropy")) {
            // Any value under "entropy" triggers applying the staged changes; the value itself is
            // not read.
            if (TextUtil.equals(PoolExecutor.OFFLOAD.name(), Thread.currentThread().getName())) {
                doEntropyTask();
            } else new WeFiRunnable(PoolExecutor.OFFLOAD, "OffloadEntropyTask") {
                @Override
                public void onRun() throws Exception {
                    doEntropyTask();
                }
            }.submitOnThreadPool();
        }
    }

    /**
     * Order matters. First the URL is rebuilt, before any END or START below is sent. Then
     * disabling the feature ends the session, and a plan no longer set in the flags ends it too.
     * Last, a start is tried. The start does nothing while a session is still open, so a session
     * that was not ended simply continues.
     */
    private void doEntropyTask() {
        if (mUrlParamChanged) {
            sSender.buildUrl(mUrl, mPath, mPort, mIsSSL);
            mUrlParamChanged = false;
        }
        if (mEnableChanged) {
            if (!mEnable) {
                endSessionIfPossible();
            }
            mEnableChanged = false;
        }
        if (mOffloadPlanFlagsChanged) {
            if (mState != null) {
                TOffloadPlan offloadPlan = getOffloadPlan(mState);
                if (!isOffloadPlanReported(mOffloadPlanFlags, offloadPlan.getByte())) {
                    endSessionIfPossible();
                }
            }
            mOffloadPlanFlagsChanged = false;
        }
        if (hasCncOrDomainAndFeatureEnabled(mState)) {
            sLog.d("Send START EDR");
            startSessionIfPossible(false);
        }
    }


    /**
     * True when enabled, state present and either a non-zero CNC or a non-zero engine domain. For
     * example, CNC 0 with domain 5 gives true. The false branches only log the reason.
     */
    private boolean hasCncOrDomainAndFeatureEnabled(IOffloadState offloadState) {
        boolean res = mEnable &&
                (offloadState != null) &&
                ((offloadState.getUserIdentify() != null && offloadState.getUserIdentify().getCnc() != 0) ||
                        (offloadState.getEngineData() != null && offloadState.getEngineData().getDomain() != 0));
        if (!res) {
            if (offloadState == null) {
                sLog.d("hasCncAndFeatureEnabled() offload state is null.");
                return res;
            }
            if (offloadState.getUserIdentify() == null) {
                sLog.d("hasCncAndFeatureEnabled() getUserIdentify is null.");
            }
            if (offloadState.getUserIdentify() != null && offloadState.getUserIdentify().getCnc() == 0) {
                sLog.d("hasCncAndFeatureEnabled() No cnc.");
            }
            if (offloadState.getEngineData() != null && offloadState.getEngineData().getDomain() == 0) {
                sLog.d("hasCncAndFeatureEnabled() No domain.");
            }
        }
        return res;
    }

    @Override
    public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf newVal) {
        HandleConfigValue(fullPath, newVal);
    }

    @Override
    public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldVal, WfConfigValueItf newVal) {
        HandleConfigValue(fullPath, newVal);
    }

    @Override
    public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldVal) {
    }

    /**
     * Stores the state, starts the sender, reads the config and loads the saved file before
     * deciding whether to recover a session or start a new one.
     */
    @Override
    public void onRegistered(IOffloadState state) {
        sLog.d("onRegistered()");
        mState = state;
        sSender.startEventSender();
        mEventSender = WfOffloadEventSender.getInstance();

        if (state != null && state.getEngineData() != null) {
            mEventSender.setDomainId(state.getEngineData().getDomainId());
            state.getEngineData().getVersion();
        }

        addWfConfigObservers();
        // Cleared so that only the file load can set it here.
        mCurrentEdr = null; //set current Edr to null before we read from file
        loadOffloadMgrFile();
        if (mIsRegistered == false && hasCncOrDomainAndFeatureEnabled(state)) {
            if (mCurrentEdr != null) {
                if (mState != null) {
                    // Age of the saved record. For example, saved 300000 ms ago with a 600000 ms
                    // window gives timeNotPassed true.
                    final long timeDiffMs = sTimeProvider.localTimeMilliSeconds() - mCurrentEdr.getLocalTime();
                    final boolean timeNotPassed = (timeDiffMs < mTimeFromLastConnMs);
                    sLog.d("Time not passed (", mTimeFromLastConnMs, " ms): ", timeNotPassed);
                    // The saved record is closed as RESTART. mSetStateFlag false makes the END
                    // keep its saved fields instead of being refreshed from the new state.
                    mCurrentEdr.setEndReason(TEndReason.RESTART.getByte());
                    mCurrentEdr.setSeqNumber(mSeqNumber);
                    // Keeps the object after endSessionIfPossible nulls mCurrentEdr, so it can
                    // seed the resumed START.
                    Edr lastEdr = mCurrentEdr;
                    mSetStateFlag = false;
                    endSessionIfPossible();
                    if (mState.getAccessPoint() != null) {
                        String ssid = mState.getAccessPoint().getSsid();
                        sLog.d("Current SSID: ", ssid);
                        ITrafficMeasurement currentTraffic = mState.getTrafficMeasurement();
                        // Resumes only on the same SSID within the window; mTraffic is passed so
                        // the new START's counts are offset by its bytes, and the saved plan and
                        // connection fields carry over.
                        if (lastEdr.getSsid().equals(ssid) &&
                                timeNotPassed) {
                            sLog.d("Time not passed (", mTimeFromLastConnMs,
                                    " ms) and current SSID is equal to last edr SSID: ", ssid);
                            startSessionIfPossible(currentTraffic, null, mTraffic, lastEdr);
                        }
                    }
                }
            } else {
                // No saved session, so a normal start is tried.
                startSessionIfPossible(false);
            }
        }
        mIsRegistered = true;
    }

    /**
     * Pushes the new identity to the event sender, ends the session while mState still holds the
     * old identity, records the old identity text, then adopts the new state and starts again.
     */
    @Override
    public void onUserIdentifyChanged(IOffloadState state) {
        sLog.d("onUserIdentifyChanged()");
        if (state != null && state.getUserIdentify() != null && state.getEngineData() != null) {
            mEventSender.setUserIdentifier(state.getUserIdentify().getCnc(), state.getEngineData().getVersion(),
                    state.getEngineData().getDomain(), state.getEngineData().getGroup());
        }
        endSessionIfPossible();
        String data = (mState != null && mState.getUserIdentify() != null) ? mState.getUserIdentify().toString() : "";
        mState = state;
        if (hasCncOrDomainAndFeatureEnabled(state)) {
            startSessionIfPossible(false);
        }
        saveEvent(TEvent.USER_IDENTIFIER_CHANGED.getByte(), BaseUtilExt.buildStr("old", data, ",", "new",
                (mState != null && mState.getUserIdentify() != null) ? mState.getUserIdentify().toString() : ""));
    }

    /**
     * Adds the measured bytes to the counter; once checkQuotaSize reports the quota reached, an
     * IN_PROGRESS EDR is sent, which also restarts the counter.
     */
    @Override
    public void onTraffic(IOffloadState state) {
        mState = state;
        if (mCurrentEdr != null) {
            if (hasCncOrDomainAndFeatureEnabled(state) &&
                    state.getAccessPoint() != null && state.getAccessPoint().hasInternet()) {
                ITrafficMeasurement trafficMeasurements = state.getTrafficMeasurement();
                if (trafficMeasurements != null) {
                    long rx = trafficMeasurements.getRxBytes();
                    long tx = trafficMeasurements.getTxBytes();
                    mTraffic.addTraffic(rx, tx);
                    if (mTraffic.checkQuotaSize(mQuotaSize)) {
                        sendEdrIfPossible(TEdrType.IN_PROGRESS.getByte());
                    }
                } else {
                    sLog.d("No traffic measurements.");
                }
            }
        }
        // Periodic save. For example, with the last save at t, a traffic callback at t + 61000 ms
        // saves again.
        if (mFileTime != 0 && (sTimeProvider.localTimeMilliSeconds() - mFileTime) > PERSISTENT_FILE_TIMEOUT) { //One minute
            try {
                saveOffloadMgrFile();
            } catch (Exception e) {
                sLog.ex(e);
            }
        }
    }

    /**
     * When internet comes up on a reported plan, the wait flag is cleared and the grant is reset
     * to ACK. The start uses traffic from connection time as its start point.
     */
    @Override
    public void onInternetStateChanged(IOffloadState state) {
        sLog.d("onInternetStateChanged()");
        mState = state;
        if (hasCncOrDomainAndFeatureEnabled(state)) {
            TOffloadPlan offloadPlan = getOffloadPlan(mState);
            if (isOffloadPlanReported(mOffloadPlanFlags, offloadPlan.getByte()) &&
                    state.getAccessPoint() != null) {
                sLog.d("hasInternet: ", state.getAccessPoint().hasInternet());
                if (state.getAccessPoint().hasInternet()) {
                    mWaitForNextConn = false;
                    mGrantStatus = TGrantStatus.ACK.getByte();
                    startSessionIfPossible(true);
                }
            }
        }
    }

    /**
     * A new connection clears the postpone time and the wait flag, lifting earlier NACK limits; a
     * start happens only if internet is already there.
     */
    @Override
    public void onWifiConnected(IOffloadState state) {
        sLog.d("onWifiConnected()");
        mState = state;
        if (hasCncOrDomainAndFeatureEnabled(state)) {
            if (state.getAccessPoint() != null) {
                mPostponeTime = 0;
                mWaitForNextConn = false;
                sLog.d("hasInternet: ", state.getAccessPoint().hasInternet());
                if (state.getAccessPoint().hasInternet()) {
                    startSessionIfPossible(false);
                }
            } else {
                sLog.w("onWifiConnected() Access-Point is null");
            }
        }
    }

    /**
     * The end reason is set to WIFI_CONNECTION_END, but endSessionIfPossible replaces it with a
     * non-zero grant status. mState is updated only after the END, so the END is stamped with the
     * state before the disconnect.
     */
    @Override
    public void onWifiDisconnected(IOffloadState state) {
        sLog.d("onWifiDisconnected()");
        if (hasCncOrDomainAndFeatureEnabled(state)) {
            if (mCurrentEdr != null) {
                mCurrentEdr.setEndReason(TEndReason.WIFI_CONNECTION_END.getByte());
            }
            endSessionIfPossible();
        }
        mState = state;
    }

    /**
     * Ends under the old state first, then adopts the new state and restarts with the new
     * category.
     */
    @Override
    public void onApCategoryChanged(IOffloadState state) {
        sLog.d("onApCategoryChanged()");
        endSessionIfPossible();
        mState = state;
        if (hasCncOrDomainAndFeatureEnabled(state)) {
            startSessionIfPossible(false);
        }
    }

    /**
     * Same end-then-restart order as a category change.
     */
    @Override
    public void onDomainOrGroupChanged(IOffloadState state) {
        sLog.d("onDomainOrGroupChanged()");
        endSessionIfPossible();
        mState = state;
        if (hasCncOrDomainAndFeatureEnabled(state)) {
            startSessionIfPossible(false);
        }

        // An event is logged when the engine reports both group and domain as 0.
        if ((mState.getEngineData() != null) && (mState.getEngineData().getGroup() == 0) && (mState.getEngineData().getDomain() == 0)) {
            saveEvent(TEvent.GROUP_AND_DOMAIN_UNAVAILABE.getByte(), null);
        }
    }

    /**
     * Builds the event from the current state; a null state, engine data or identity throws, and
     * the exception is only logged.
     */
    private void saveEvent(byte eventType, String additionalInfo) {
        try {
            Event event = new Event(eventType,
                    sTimeProvider.localTimeMilliSeconds(),
                    EDR_VERSION,
                    mState.getEngineData().getVersion(),
                    mState.getUserIdentify().getMdn(),
                    mState.getUserIdentify().getMdnDigits(),
                    mState.getUserIdentify().getCnc(),
                    mState.getUserIdentify().getImei(),
                    mState.getUserIdentify().getSimSerialNumber(),
                    mState.getUserIdentify().getSimSerialNumberNoPadding(),
                    null,
                    null,
                    additionalInfo);

            mEventSender.saveEvent(event);
        } catch (Exception e) {
            sLog.e("Event Exception: ", e);
        }
    }


    /**
     * Maps AP type and affinity to a plan. It falls back to OPEN_PUBLIC when state, access point
     * or type is missing, or the type is unmatched.
     */
    private TOffloadPlan getOffloadPlan(IOffloadState state) {
        if (state != null) {
            IAccessPoint accessPoint = state.getAccessPoint();
            if (accessPoint != null) {
                TApType apType = accessPoint.getApType();
                TAffinity category = accessPoint.getApAffinity();
                if (apType != null) {
                    switch (apType) {
                        case OPEN:
                            // Any affinity other than public, including null, counts as home or
                            // office.
                            if (category == TAffinity.APA_PUBLIC)
                                return TOffloadPlan.OPEN_PUBLIC;
                            else
                                return TOffloadPlan.OPEN_HOME_OFFICE;
                        case ENCRYPTED:
                            // Encrypted with no affinity is plain ENCRYPTED; any other affinity is
                            // home or office.
                            if ((category == null) || (category == TAffinity.APA_NONE))
                                return TOffloadPlan.ENCRYPTED;
                            else
                                return TOffloadPlan.ENCRYPTED_HOME_OFFICE;
                        case CAPTIVE_CREDENTIALS:
                            return TOffloadPlan.CAPTIVE_CREDENTIALS;
                        case CAPTIVE_ACCEPT_TERMS:
                            return TOffloadPlan.CAPTIVE_ACCEPT_TERMS;
                        case WHOLESALE:
                            return TOffloadPlan.WHOLESALE;
                        // An unknown captive login type is reported like a credentials portal.
                        case CAPTIVE_UNKOWN_LOGIN_TYPE:
                            return TOffloadPlan.CAPTIVE_CREDENTIALS;
                        default:
                            break;
                    }
                } else {
                    sLog.e("getOffloadPlan(), apType is null");
                }
            } else {
                sLog.e("getOffloadPlan(), getAccessPoint() is null");
            }
        }
        return TOffloadPlan.OPEN_PUBLIC;
    }

    /**
     * Stores the status and postpone time, then ends the session. A zero postpone time waits for
     * the next Wi-Fi connection; 10000 ms or more records the start of the delay and schedules a
     * retry; values from 1 to 9999 schedule nothing.
     */
    @Override
    public void onNackResponse(byte grantStatus, int postponeTime) {
        mGrantStatus = grantStatus;
        mPostponeTime = postponeTime;
        endSessionIfPossible();
        if (mPostponeTime == 0) {
            mWaitForNextConn = true;
        } else if (mPostponeTime >= MIN_POSTPONE_TIME) {
            mPostponeDelayStartTime = sTimeProvider.localTimeMilliSeconds();
            scheduleStartSession(postponeTime);
        }
    }

    @Override
    public void onQuotaSizeReceived(long quotaSize) {
        // Accepts 1 to 1073741824 bytes; 0, negative or larger values fall back to the configured
        // default.
        if ((quotaSize > 0) && (quotaSize <= MAX_QUOTA_SIZE)) {
            mQuotaSize = quotaSize;
        } else {
            mQuotaSize = mDefaultQuotaSize;
        }
    }

    @Override
    public void onPostponeTimeReceived(int postponeTime) {
        mPostponeTime = postponeTime;
    }

    @Override
    public void onGrantStatusReceived(byte grantStatus) {
        mGrantStatus = grantStatus;
    }

    /**
     * Layout: version int, save time long, session id long, sequence int, traffic, presence
     * boolean plus the record, verifier int. loadOffloadMgrFile reads the same order, so both must
     * change together.
     */
    private void saveOffloadMgrFile() {
        sLog.d("saveOffloadMgrFile()");
        WfBinFileWriter file = null;
        FileMgrItf fileMgr = null;
        int result = 0;
        try {
            fileMgr = FileGlobals.GetFactory().CreateFileMgr();
            fileMgr.Open();
            file = WfBinFileWriter.Create(fileMgr);
            File dir = new File(sDirPath);
            if (!dir.exists()) {
                // Creates only the last directory level.
                dir.mkdir();
            }
            file.Open(mFilePath);

            file.WriteInt32(EFileVersion02);
            mFileTime = sTimeProvider.localTimeMilliSeconds();
            file.WriteInt64(mFileTime);
            file.WriteInt64(mSessionId);
            file.WriteInt32(mSeqNumber);
            mTraffic.ToFile(file);

            sLog.d("Save current edr to offload_mgr file.");
            if (mCurrentEdr == null) {
                file.WriteBoolean(false);
            } else {
                file.WriteBoolean(true);
                mCurrentEdr.ToFile(file);
            }

            file.WriteInt32(VALIDITY_VERIFIER);
        } catch (Exception e) {
            // result is used only for the log line below.
            result = -1045;
            sLog.d("Saving offload_mgr file: " + e);
            e.toString();
        } finally {
            closeWriteFile(file, fileMgr);
        }
        sLog.d("Saving offload_mgr file: " + result);
    }

    /**
     * Reads the layout written by saveOffloadMgrFile. A version or verifier mismatch aborts with
     * an exception; values read before a failure stay assigned.
     */
    private void loadOffloadMgrFile() {
        sLog.d("loadOffloadMgrFile()");
        WfBinFileReader file = null;
        FileMgrItf fileMgr = null;
        boolean result = true;
        try {
            fileMgr = FileGlobals.GetFactory().CreateFileMgr();
            fileMgr.Open();
            file = WfBinFileReader.Create(fileMgr);
            file.Open(mFilePath);

            int fileVersion = file.ReadInt32();
            if (fileVersion != this.fileVersion) {
                Log.d("WfOffloadMgr", "File version not as expected. Expected " + this.fileVersion + " but " +
                        "found " + fileVersion);
                throw new Exception("File version not as expected");
            } else {
                Log.d("WfOffloadMgr", "File version is as expected. Expected " + this.fileVersion + " and found " + fileVersion);
            }

            // Read to advance past it; only logged.
            long fileTime = file.ReadInt64();
            mSessionId = file.ReadInt64();
            mSeqNumber = file.ReadInt32();

            sLog.d("fileTime: ", fileTime);
            sLog.d("mSessionId: ", mSessionId);
            sLog.d("mSeqNumber: ", mSeqNumber);

            mTraffic.FromFile(file, 0);

            sLog.d("mTraffic: ", mTraffic.toString());

            // The presence flag tells whether a record follows; mCurrentEdr stays null otherwise.
            if (file.ReadBoolean()) {
                mCurrentEdr = new Edr();
                mCurrentEdr.FromFile(file, 0);
            }

            sLog.d("mCurrentEdr: ", mCurrentEdr.toString());

            int isValidFile = file.ReadInt32();
            if (isValidFile != VALIDITY_VERIFIER) {
                throw new Exception("File corrupted: Validity verifier not as expected");
            }
        } catch (FileNotFoundException e) {
            result = false;
            sLog.d("Cannot load offload_mgr file - file not found");
        } catch (Exception e) {
            result = false;
            e.toString();
        } finally {
            closeReadFile(file, fileMgr);
        }

        if (!result) {
            sLog.d("Cannot load offload_mgr file");
        }
    }

    /**
     * Needs an access point with internet. trafficFlag picks traffic at connection time as the
     * session start point instead of only the current totals.
     */
    private void startSessionIfPossible(boolean trafficFlag) {
        IOffloadState offloadState = mState;
        IAccessPoint accessPoint = (offloadState != null) ? offloadState.getAccessPoint() : null;
        if ((accessPoint != null) && (accessPoint.hasInternet())) {
            startSessionIfPossible(mState.getTrafficMeasurement(), trafficFlag ? accessPoint.getTrafficWhenConnected() : null, null, null);
        } else {
            sLog.d("startSessionIfPossible(), No wifi connection.");
        }
    }

    /**
     * Gates: no open session, not waiting for a connection, and not inside the postpone window
     * (postpone 20000 set at 1000000 blocks through 1020000). The plan must be set in the flags.
     * On start, the session id is seeded from the clock once and then incremented, so ids rise by
     * 1 per session.
     */
    private void startSessionIfPossible(ITrafficMeasurement currentTraffic, ITrafficMeasurement connectedTraffic, WfOffloadTraffic beforeCrashTraffic, Edr lastEdr) {
        boolean start = true;
        if (mCurrentEdr != null)
            start = false;
        if (start && mWaitForNextConn) {
            sLog.d("startSessionIfPossible(), Wait for next wifi connection.");
            start = false;
        }
        if (start && (mPostponeTime != 0) && (mPostponeTime + mPostponeDelayStartTime) >= sTimeProvider.localTimeMilliSeconds()) {
            start = false;
        }
        if (start) {
            if (mState != null) {
                TOffloadPlan offloadPlan = getOffloadPlan(mState);
                if (isOffloadPlanReported(mOffloadPlanFlags, offloadPlan.getByte())) {
                    mCurrentEdr = new Edr();
                    if (mSessionId == 0) {
                        mSessionId = sTimeProvider.localTimeMilliSeconds();
                    }
                    ++mSessionId;
                    mSeqNumber = 1;

                    long rx = 0;
                    long tx = 0;
                    // Connection-time traffic is used except on captive plans, which take the
                    // current totals.
                    if ((connectedTraffic != null) && ((offloadPlan != TOffloadPlan.CAPTIVE_CREDENTIALS)
                            && (offloadPlan != TOffloadPlan.CAPTIVE_ACCEPT_TERMS))) {
                        rx = connectedTraffic.getRxBytes();
                        tx = connectedTraffic.getTxBytes();
                    } else {
                        if (currentTraffic != null) {
                            rx = currentTraffic.getRxBytes();
                            tx = currentTraffic.getTxBytes();
                        }
                    }
                    mCurrentEdr.setStartRx(rx);
                    mCurrentEdr.setStartTx(tx);

                    if (beforeCrashTraffic != null) {
                        long lastRx = beforeCrashTraffic.getRxBytes();
                        long lastTx = beforeCrashTraffic.getTxBytes();

                        // A resumed session starts with counts relative to the bytes saved before
                        // the restart; a new one starts at 0.
                        mCurrentEdr.setRx(rx - lastRx);
                        mCurrentEdr.setTx(tx - lastTx);
                    } else {
                        mCurrentEdr.setRx(0);
                        mCurrentEdr.setTx(0);
                    }

                    sendEdrIfPossible(TEdrType.START.getByte(), lastEdr);
                }

            }
        }
    }

    /**
     * Does nothing without an open session or when the record is already END; a non-zero grant
     * status overrides the end reason.
     */
    private void endSessionIfPossible() {
        if (mCurrentEdr == null)
            return;
        if (TEdrType.readInt(mCurrentEdr.getType()) == TEdrType.END) {
            return;
        }
        if (mGrantStatus != 0) {
            mCurrentEdr.setEndReason(mGrantStatus);
        }
        sendEdrIfPossible(TEdrType.END.getByte());
    }

    private boolean sendEdrIfPossible(byte type) {
        return sendEdrIfPossible(type, null);
    }

    /**
     * Skips while waiting for a connection, or when quota, postpone time and grant status are all
     * 0. Otherwise it stamps and sends the record, restarts the counter, advances the record type
     * and saves the file.
     */
    private boolean sendEdrIfPossible(byte type, Edr lastEdr) {
        boolean send = true;
        if (send && mWaitForNextConn) {
            sLog.d("EDR Not sent, wait for next wifi connection.");
            send = false;
        }

        if (send && mQuotaSize == 0 && mPostponeTime == 0 && mGrantStatus == 0) {
            sLog.d("EDR Not sent, values not valid.");
            send = false;
        }

        if (send) {
            // Creates a record when none is open, so a send always has a target.
            if (mCurrentEdr == null) {
                mCurrentEdr = new Edr();
            }
            mCurrentEdr.setType(type);

            if (mSetStateFlag) {
                setCurrentEdr(lastEdr);
            }

            mSetStateFlag = true;
            // Incremented after the record is stamped, so the record carries the value from before
            // the increment.
            ++mSeqNumber;

            // Non-START records take traffic from the counter; START keeps the values set in
            // startSessionIfPossible.
            if (type != TEdrType.START.getByte()) {
                mCurrentEdr.setStartRx(mTraffic.getStartRxBytes());
                mCurrentEdr.setStartTx(mTraffic.getStartTxBytes());
                mCurrentEdr.setRx(mTraffic.getCntRxBytes());
                mCurrentEdr.setTx(mTraffic.getCntTxBytes());
            }

            Edr cloneEdr;
            try {
                // A clone is handed to the sender while mCurrentEdr goes on being changed below.
                cloneEdr = mCurrentEdr.getClone();
                sSender.sendEDR(cloneEdr);
            } catch (Exception e) {
                sLog.ex(e);
            }

            // The counter restarts from the current measured totals, so the next report covers
            // only new traffic.
            if (mState != null && mState.getTrafficMeasurement() != null) {
                long rx = mState.getTrafficMeasurement().getRxBytes();
                long tx = mState.getTrafficMeasurement().getTxBytes();
                mTraffic.init(rx, tx);
            }

            // START turns into IN_PROGRESS for later reports; END closes the session by clearing
            // the record.
            if (mCurrentEdr.getType() == TEdrType.START.getByte()) {
                mCurrentEdr.setType(TEdrType.IN_PROGRESS.getByte());
            } else if (mCurrentEdr.getType() == TEdrType.END.getByte()) {
                mCurrentEdr = null;
            }

            try {
                // Persisted after every send, so a restart can recover the session state.
                saveOffloadMgrFile();
            } catch (Exception e) {
                sLog.ex(e);
            }
        }
        return send;
    }

    /**
     * Tests bit offloadPlan of the flags. For example, plan 3 with flags 8 gives 8 & 8 != 0, so it
     * is reported; flags 4 gives 0, so it is not.
     */
    private boolean isOffloadPlanReported(int offloadPlanFlags, int offloadPlan) {
        return ((offloadPlanFlags & (1 << offloadPlan)) != 0);
    }
}

/*
 * Holds the engine commands that touch only EnginePrefs, the beacon table and the SDK handler. The
 * setters store values in EnginePrefs; setIsCollectEncrypted then calls checkCollectEncrypted,
 * which recomputes whether encrypted collection can run and may ask SingleServiceContext to
 * register again. addBeacon writes on a thread pool, and each speed test is submitted as a task
 * given the SDK events handler found among the engine listeners.
 */
package com.bratenor.engine;

import android.text.TextUtils;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.callback.GetSpeedTestDownloadResults;
import com.bratenor.engine.sdk.callback.GetSpeedTestPingResults;
import com.bratenor.engine.sdk.callback.GetSpeedTestResults;
import com.bratenor.engine.sdk.callback.GetSpeedTestUploadResults;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import welbefen.database.DataModule;
import welbefen.database.entity.BeaconEntity;

/**
 * The engine commands that need no engine context: data collection settings, beacons and the
 * speed tests. Engine adds the rest.
 */
public abstract class BasicCmdsImpl implements ServiceCmds {

    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    /**
     * Logs to the same LogSection.Engine as LOG.
     */
    protected static final LoggerWrapper UGM_LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * Whether encrypted collection was on at the last check; null before the first one.
     */
    private Boolean m_collectEncryptedActive;

    /**
     * Stores the data collection level; the configuration observer forces a new registration when
     * the level changes.
     */
    @Override
    public void setDcLevel(int dcLevel) {
        LOG.d("setDcLevel: ", dcLevel);
        EnginePrefs.getInstance().setDcLevel(dcLevel);
    }

    @Override
    public void setIsCollectEncrypted(boolean isCollectEncrypted) {
        LOG.d("setIsCollectEncrypted: ", isCollectEncrypted);
        EnginePrefs.getInstance().setIsCollectEncrypted(isCollectEncrypted);
        // Runs after the store because the check reads the flag back from EnginePrefs; with
        // registerOnChange set to true, a change in the result forces registration on the next
        // server talk.
        checkCollectEncrypted(true);
    }

    /**
     * Stores an advertising id given by the app. An empty or unchanged id is ignored; a changed one
     * makes the configuration observer force a new registration.
     */
    @Override
    public void setAdId(String advertisingId) {
        // TextUtils.isEmpty is true for both null and "", so neither can overwrite a stored id.
        if (TextUtils.isEmpty(advertisingId)) {
            LOG.d("setAdId: empty id ignored");
            return;
        }
        // TextUtils.equals copes with a null stored id; skipping an unchanged id avoids a write
        // and the re-registration that would follow it.
        if (!TextUtils.equals(advertisingId, EnginePrefs.getInstance().getAdvertisingId())) {
            EnginePrefs.getInstance().setAdvertisingId(advertisingId);
        }
    }

    @Override
    public boolean checkCollectEncrypted(boolean registerOnChange) {
        EnginePrefs prefs = EnginePrefs.getInstance();
        // Encrypted collection counts as active only when the flag is on and both the key and the
        // URL are non-empty; a key with no URL gives false.
        boolean active = prefs.getIsCollectEncrypted()
                && !TextUtils.isEmpty(prefs.getCollectEncryptedKey())
                && !TextUtils.isEmpty(prefs.getCollectEncryptedUrl());
        // The first call always counts as a change, because the field starts null: right after
        // start, even active=false forces registration when registerOnChange is true. Later calls
        // compare against the last result, unboxing the Boolean.
        boolean changed = m_collectEncryptedActive == null || m_collectEncryptedActive != active;
        m_collectEncryptedActive = active;
        LOG.d("checkCollectEncrypted: active=", active, ", changed=", changed);
        if (registerOnChange && changed) {
            SingleServiceContext.getInstance().forceRegisterOnNextServerTalk();
        }
        // Returns the new result whether or not it changed.
        return active;
    }

    /**
     * Keeps a beacon in the beacon table, from which the beacon worker sends it.
     */
    @Override
    public void addBeacon(final String id, final String beacon) {
        // The database write runs on the GLOBAL_TASKS pool, so the caller returns before the
        // beacon is stored.
        new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "BasicCmdsImpl.addBeacon") {
            @Override
            public void onRun() throws Exception {
                // BeaconEntity takes the beacon text before the id.
                DataModule.getDataModuleInstance().getDatabaseInstance().getBeaconDao()
                        .create(new BeaconEntity(beacon, id, 0));
            }
        }.submitOnThreadPool();
    }

    @Override
    public void doSpeedTest() {
        // Without an SDK handler the test is not run; sdkHandler has already logged a warning.
        SdkEventsHandler sdk = sdkHandler();
        if (sdk != null) {
            new GetSpeedTestResults(sdk).submitOnThreadPool();
        }
    }

    @Override
    public void doSpeedTestDownload() {
        SdkEventsHandler sdk = sdkHandler();
        if (sdk != null) {
            new GetSpeedTestDownloadResults(sdk).submitOnThreadPool();
        }
    }

    @Override
    public void doSpeedTestUpload() {
        SdkEventsHandler sdk = sdkHandler();
        if (sdk != null) {
            new GetSpeedTestUploadResults(sdk).submitOnThreadPool();
        }
    }

    @Override
    public void doSpeedTestPing() {
        SdkEventsHandler sdk = sdkHandler();
        if (sdk != null) {
            new GetSpeedTestPingResults(sdk).submitOnThreadPool();
        }
    }

    /**
     * The SDK handler registered by the bound SdkService; the speed test results go to its clients.
     * Null while no client has bound.
     */
    private SdkEventsHandler sdkHandler() {
        // Takes the first listener of type SDK; instanceof is false both for null and for another
        // class, so both cases return null.
        WeFiEventsLstnr lstnr = SingleServiceContext.getInstance().engineEvntsLstnr().get(WeFiEventsLstnrType.SDK);
        if (lstnr instanceof SdkEventsHandler) {
            return (SdkEventsHandler) lstnr;
        }
        LOG.w("speed test requested with no SDK client bound");
        return null;
    }
}

/*
 * Starts Wi-Fi scans through the OS factory and routes the scan observer to the engine context's
 * cross-platform bridge.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.engine.EngineContext;
import com.bratenor.infra.os.factories.OsObjects;

/**
 * Scans through Android's Wi-Fi manager. The results come back as a broadcast; the bridge hands
 * them to the observer set here.
 */
public class ScannerImpl implements ScannerItf {

    private final EngineContext m_engnCtx;

    public ScannerImpl(EngineContext engnCtx) {
        m_engnCtx = engnCtx;
    }

    @Override
    public void Scan() {
        // Only requests a scan; the results arrive later.
        OsObjects.factory().wifiCmds().scan();
    }

    @Override
    public void SetObserver(ScannerObserverItf observer) {
        // Holds no observer itself; the bridge keeps it.
        m_engnCtx.cpBridge().SetObserver(observer);
    }
}

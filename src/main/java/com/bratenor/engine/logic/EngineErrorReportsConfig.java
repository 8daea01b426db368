/*
 * Answers the error-report settings from live sources on each call: the server URL and the last
 * failed send from EnginePrefs, consent from UpgradeManager, and the folder under the app's home
 * dir. extraInfo prints the engine and context passed to setEngineAndContext, so reports made
 * before that call show null for both.
 */
package com.bratenor.engine.logic;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.Engine;
import com.bratenor.engine.WeFiEngineContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.IErrorReportsConfig;
import com.bratenor.util.infra.WeFiUtil;

import java.io.File;

/**
 * Where the engine's error reports are kept and sent, and the engine state added to each report.
 * Set on ErrorReportsMngr when the engine service is created; the engine adds itself once built.
 */
public class EngineErrorReportsConfig implements IErrorReportsConfig {

    private static final String ERRORS_FOLDER = "errors";

    /**
     * volatile, so extraInfo sees values set from another thread.
     */
    private volatile Engine m_engine;
    private volatile WeFiEngineContext m_engnCtx;

    public void setEngineAndContext(Engine engine, WeFiEngineContext engnCtx) {
        m_engine = engine;
        m_engnCtx = engnCtx;
    }

    @Override
    public String getErrorReportsServerUrl() {
        return EnginePrefs.getInstance().getCrashServerUrl();
    }

    @Override
    public File errorsFolder() {
        // Built anew on each call as the "errors" folder under the home dir; nothing here creates
        // it on disk.
        return new File(WeFiUtil.getHomeDir(SingleWeFiApp.getInstance().App()), ERRORS_FOLDER);
    }

    /**
     * Reports are kept and sent only with the user's consent, the accepted EULA.
     */
    @Override
    public boolean shouldSaveAndSendErrorReports() {
        return UpgradeManager.getInstance().isEulaAccepted();
    }

    @Override
    public long getLastUnSeccessfullCrashTry() {
        return EnginePrefs.getInstance().getLastUnSeccessfullCrashTry();
    }

    @Override
    public String getCrossVersion() {
        // String.valueOf writes "null" when no version object is returned.
        return String.valueOf(CoreFactory.GetVersionObject());
    }

    @Override
    public CharSequence extraInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Engine: ").append(m_engine).append('\n');
        sb.append("Context: ").append(m_engnCtx).append('\n');
        return sb;
    }
}

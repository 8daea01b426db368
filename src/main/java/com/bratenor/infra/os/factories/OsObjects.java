/*
 * Supplies the process-wide OsObjectsItf: factory() creates one OsObjects lazily under the class
 * lock, and this subclass adds Wi-Fi commands and the partial-collection flag to what
 * OsBaseFactory provides.
 */
package com.bratenor.infra.os.factories;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.SingleWeFiApp;

/**
 * The OS objects of the process, over the application context of SingleWeFiApp.
 */
public class OsObjects extends OsBaseFactory {

    private static OsObjectsItf s_factory;

    public static synchronized OsObjectsItf factory() {
        if (s_factory == null) {
            s_factory = new OsObjects();
        }
        return s_factory;
    }

    @Override
    public WiFiCommands wifiCmds() {
        // Goes to WiFiImplBuilder on every call; this class keeps no reference to the result.
        return WiFiImplBuilder.getWiFiCommands(SingleWeFiApp.getInstance().App());
    }

    @Override
    public boolean getPartialDataCollection() {
        return EnginePrefs.getInstance().getPartialDataCollection();
    }
}

/*
 * A single callback that is given both the mode left and the mode entered.
 */
package com.bratenor.engine;

/**
 * Listener of the connection mode switches the engine context makes.
 */
public interface WeFiCmdsLstnr {

    void onConnectionModeChanged(BaseConnectionMode prevMode, BaseConnectionMode newMode);
}

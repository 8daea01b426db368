/*
 * A one-method interface to which receivers pass the OS state after a change.
 */
package com.bratenor.engine.os.events;

/**
 * Receives the OS state each time a receiver changes it.
 */
public interface OsStateSetter {

    void setOsState(OSState newOsState);
}

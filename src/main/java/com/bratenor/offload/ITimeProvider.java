/*
 * Supplies the current local and UTC time, both in milliseconds.
 */
package com.bratenor.offload;

/**
 * The clock of the offload manager.
 */
public interface ITimeProvider {
    long localTimeMilliSeconds();

    long utcTimeMilliSeconds();
}

package com.bratenor.engine.os.events;

/**
 * A start/stop pair for phone-state listening; both calls return a boolean.
 */
public interface PhoneStateReceiverInterface {
    boolean listen();
    boolean unListen();

}

package com.bratenor.core.net.tests;

public interface WfNetworkTestObserverItf {
}

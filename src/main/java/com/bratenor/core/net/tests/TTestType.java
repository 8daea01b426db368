package com.bratenor.core.net.tests;

public enum TTestType {
	TST_NONE, TST_LATENCY, TST_BANDWIDTH, TST_PEERS;
}

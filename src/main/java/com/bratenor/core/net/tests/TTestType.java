/*
 * Four values: no test, or a latency, peers or bandwidth test.
 */
package com.bratenor.core.net.tests;

/**
 * The next test the network test manager runs on a connection.
 */
public enum TTestType
{
	TST_NONE,
	TST_LATENCY,
	TST_PEERS,
	TST_BANDWIDTH
}

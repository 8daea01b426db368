package com.bratenor.core.net.tests;

/**
 * The network test manager as the engine sees it.
 */
public interface WfNetworkTestMgrItf
{
	/** Measures the bandwidth of the current connection now, or as soon as the running test ends. */
	void ForceBandwidthTest();
}

/*
 * Package-private lookup of the last known traffic sample for one application.
 */
package uxt;

import com.bratenor.util.lang.lang.WfUnknownItf;

interface WfLastKnownTrafficProviderItf extends WfUnknownItf
{
	WfUxtAppSample GetLastKnownTraffic(final String appName);
}

/*
 * Adds the single setter whose value GetOpnDetails later returns.
 */
package find;

import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * A find-wifi place whose OPN details can be set.
 */
public interface WfMutableWifiPlaceItf extends WfWifiPlaceItf
{
	void SetOpnDetails(WfOpnWifiItf opnDetails);
}

package srvr.hand;

import srvr.DataSetterTopologyItf;

/**
 * Topology request data, filled by ServerTalkerDataSupplierItf.GetTopologyData.
 */
public class TopologyData implements DataSetterTopologyItf
{
	public String mClientLocalIp;

	@Override
	public void SetClientLocalIp(final String strLocalIp)
	{
		mClientLocalIp = strLocalIp;
	}
}

package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/// Setter for topology parameters.
public interface DataSetterTopologyItf extends WfUnknownItf
    {
	/// Sets Local IP
	void SetClientLocalIp (final String strLocalIp);
    }

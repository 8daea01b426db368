package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/// Setter for registration and connection parameters.
public interface DataSetterRegisterAndConnectItf extends WfUnknownItf
{
	/// Sets OS info
	void SetOsInfo (int nOsType, int nOsMajor, short nOsMinor, int nOsBuild, int nSdkLevel, final String pcKernelVersion, int nfArchitecture);
	
	/// Raises progress flag
	void RaiseSetupFlag (TSetupFlag eFlag);
}

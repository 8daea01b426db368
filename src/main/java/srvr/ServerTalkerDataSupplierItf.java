package srvr;

import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.util.lang.lang.WfUnknownItf;

/// Platform side of the server talker: the current connection and the data each request needs.
public interface ServerTalkerDataSupplierItf extends WfUnknownItf
	{
	/// Type of the connection the packets go out on
	TConnType GetConnectionType ();
	/// Code of the operating system
	TOsCode GetOsCode ();
	/// Fills the data of a register request
	void GetRegisterData (DataSetterRegisterItf data);
	/// Fills the data of a connect request
	void GetConnectData (DataSetterConnectItf data);
	/// Fills the data of a topology request
	void GetTopologyData (DataSetterTopologyItf data);
	}

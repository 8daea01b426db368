package srvr;

/// Setter for Connection parameters.
public interface DataSetterConnectItf extends DataSetterRegisterAndConnectItf
{
	/// Sets whether the device supports 5G
	void SetDeviceSupports5G (final boolean dev5g);

	/// Sets network operator
	void SetNetworkOperator (final String strNetOperator);
	/// Sets SIM operator id
	void SetSimOperatorId (final String strSimOperatorId);
	/// Sets cell operator
	void SetCellOperator (final String strCellOperator);
	/// Sets carrier name of SIM 1
	void SetCarrierNameSim1 (final String strCarrierNameSim1);
	/// Sets display name of SIM 1
	void SetDisplayNameSim1 (final String strDisplayNameSim1);
	/// Sets carrier name of SIM 2
	void SetCarrierNameSim2 (final String strCarrierNameSim2);
	/// Sets display name of SIM 2
	void SetDisplayNameSim2 (final String strDisplayNameSim2);

	///Sets cellular connection info
	void SetTelephonyInfo (final String mobileNetType, final String networkType, final String serviceStateRegistered, final String serviceStateVoiceRegistered, final String serviceStateRoaming,
		final String dataConnectionState);
	///Notifies on data channel setup
	void RaiseDataChannelFlag (TDataChannelFlag flag);
}

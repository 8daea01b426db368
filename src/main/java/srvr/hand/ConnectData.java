package srvr.hand;

import srvr.DataSetterConnectItf;
import srvr.ServerTalkerDataSupplierItf;
import srvr.TDataChannelFlag;

import wefi.cl.TelephonyInfo;

/**
 * Connect request data, filled by ServerTalkerDataSupplierItf.GetConnectData.
 */
public class ConnectData extends RegisterAndConnectData implements DataSetterConnectItf
{
	public boolean mDeviceSupports5G;
	public String mNetworkOperator;
	public String mSimOperatorId;
	public String mCellOperator;
	public String mCarrierNameSim1;
	public String mDisplayNameSim1;
	public String mCarrierNameSim2;
	public String mDisplayNameSim2;
	public TelephonyInfo mTelephonyInfo;

	/**
	 * @param dataSupplier the supplier that is to fill the object
	 */
	public static ConnectData Create(ServerTalkerDataSupplierItf dataSupplier)
	{
		return new ConnectData();
	}

	private ConnectData()
	{
	}

	@Override
	public void SetDeviceSupports5G(final boolean dev5g)
	{
		mDeviceSupports5G = dev5g;
	}

	@Override
	public void SetNetworkOperator(final String strNetOperator)
	{
		mNetworkOperator = strNetOperator;
	}

	@Override
	public void SetSimOperatorId(final String strSimOperatorId)
	{
		mSimOperatorId = strSimOperatorId;
	}

	@Override
	public void SetCellOperator(final String strCellOperator)
	{
		mCellOperator = strCellOperator;
	}

	@Override
	public void SetCarrierNameSim1(final String strCarrierNameSim1)
	{
		mCarrierNameSim1 = strCarrierNameSim1;
	}

	@Override
	public void SetDisplayNameSim1(final String strDisplayNameSim1)
	{
		mDisplayNameSim1 = strDisplayNameSim1;
	}

	@Override
	public void SetCarrierNameSim2(final String strCarrierNameSim2)
	{
		mCarrierNameSim2 = strCarrierNameSim2;
	}

	@Override
	public void SetDisplayNameSim2(final String strDisplayNameSim2)
	{
		mDisplayNameSim2 = strDisplayNameSim2;
	}

	@Override
	public void SetTelephonyInfo(final String mobileNetType, final String networkType, final String serviceStateRegistered,
			final String serviceStateVoiceRegistered, final String serviceStateRoaming, final String dataConnectionState)
	{
		TelephonyInfo info = new TelephonyInfo();
		info.setMobileNetType(mobileNetType);
		info.setNetworkType(networkType);
		info.setServiceStateRegistered(serviceStateRegistered);
		info.setServiceStateVoiceRegistered(serviceStateVoiceRegistered);
		info.setServiceStateRoaming(serviceStateRoaming);
		info.setDataConnectionState(dataConnectionState);
		mTelephonyInfo = info;
	}

	@Override
	public void RaiseDataChannelFlag(TDataChannelFlag flag)
	{
		mFlags |= flag.FromEnumToInt();
	}
}

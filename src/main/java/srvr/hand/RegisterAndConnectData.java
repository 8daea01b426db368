package srvr.hand;

import java.util.EnumSet;
import java.util.Locale;

import srvr.DataSetterRegisterAndConnectItf;
import srvr.TSetupFlag;

import wefi.cl.OsInfoV10;

/**
 * Data shared by the register and connect requests: the OS info and the request flags.
 */
public abstract class RegisterAndConnectData implements DataSetterRegisterAndConnectItf
{
	public OsInfoV10 mOsInfo;
	public int mFlags;
	EnumSet<TSetupFlag> mSetupFlags = EnumSet.noneOf(TSetupFlag.class);

	@Override
	public void SetOsInfo(int nOsType, int nOsMajor, short nOsMinor, int nOsBuild, int nSdkLevel, final String pcKernelVersion, int nfArchitecture)
	{
		OsInfoV10 info = new OsInfoV10();
		info.setOsCode(nOsType);
		info.setOsMaj(nOsMajor);
		info.setOsMin(nOsMinor);
		info.setOsBuild(nOsBuild);
		info.setOsRev(nSdkLevel);
		info.setOsSp(nfArchitecture);
		info.setOsEdit(pcKernelVersion);
		info.setLanguage(Locale.getDefault().toString());
		mOsInfo = info;
	}

	@Override
	public void RaiseSetupFlag(TSetupFlag eFlag)
	{
		mSetupFlags.add(eFlag);
	}
}

package srvr.hand;

import srvr.DataSetterRegisterItf;
import srvr.ServerTalkerDataSupplierItf;

import wefi.cl.Cmpgn;

/**
 * Register request data, filled by ServerTalkerDataSupplierItf.GetRegisterData.
 */
public class RegisterData extends RegisterAndConnectData implements DataSetterRegisterItf
{
	public String mAdvertisingId;
	public String mMobileEquipmentId;
	public String mUuid;
	public String mUniqIdStr;
	public String mPersistentDeviceId;
	public String mManuf;
	public String mModel;
	public int mResX;
	public int mResY;
	public int mSecSinceInst;
	public Cmpgn mCampaign;

	/**
	 * @param dataSupplier the supplier that is to fill this object
	 */
	public RegisterData(ServerTalkerDataSupplierItf dataSupplier)
	{
	}

	@Override
	public void SetAdvertisingId(final String strAdvertisingId)
	{
		mAdvertisingId = strAdvertisingId;
	}

	@Override
	public void SetMobileEquipmentId(final String strMobileEquipmentId)
	{
		mMobileEquipmentId = strMobileEquipmentId;
	}

	@Override
	public void SetUuid(final String strUuid)
	{
		mUuid = strUuid;
	}

	@Override
	public void SetUniqueId(final String strUniqueId)
	{
		mUniqIdStr = strUniqueId;
	}

	@Override
	public void SetPersistentDeviceId(final String strPersistentDeviceId)
	{
		mPersistentDeviceId = strPersistentDeviceId;
	}

	@Override
	public void SetManufacturer(final String strManufacturer)
	{
		mManuf = strManufacturer;
	}

	@Override
	public void SetModel(final String strModel)
	{
		mModel = strModel;
	}

	@Override
	public void SetScreenResolution(int nResX, int nResY)
	{
		mResX = nResX;
		mResY = nResY;
	}

	@Override
	public void SetSecondsSinceInstallation(int nSecondsSinceInstallation)
	{
		mSecSinceInst = nSecondsSinceInstallation;
	}

	/**
	 * Origin, source, medium and content are the campaign's id, channel, landing page and
	 * creative; the plugin start time is its download date.
	 */
	@Override
	public void SetCampaign(int nCampaignOrigin, int nCampaignSource, int nCampaignMedium, int nCampaignContent,
			final String strCampaignTerm, int nCampaignFlag, long lPluginStartTime, final String strCampaignReferer)
	{
		Cmpgn c = new Cmpgn();
		c.setId(nCampaignOrigin);
		c.setChannel(nCampaignSource);
		c.setLandPage(nCampaignMedium);
		c.setCreative(nCampaignContent);
		c.setKeyword(strCampaignTerm);
		c.setCookie(nCampaignFlag);
		c.setDownloadDate(lPluginStartTime);
		c.setReferringUrl(strCampaignReferer);
		mCampaign = c;
	}
}

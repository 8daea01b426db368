package srvr;

/// Setter for registration parameters.
public interface DataSetterRegisterItf extends DataSetterRegisterAndConnectItf
	{
	/// Sets Advertising Id
	void SetAdvertisingId (final String strAdvertisingId);
	/// Sets MobileEquipmentId
	void SetMobileEquipmentId (final String strMobileEquipmentId);
	/// Sets UUID
	void SetUuid (final String strUuid);
	/// Sets UniqueId
	void SetUniqueId (final String strUniqueId);
	/// Sets Persistent Device Id
	void SetPersistentDeviceId (final String strPersistentDeviceId);
	/// Sets device manufacturer
	void SetManufacturer (final String strManufacturer);
	/// Sets device model
	void SetModel (final String strModel);
	/// Sets screen resolution
	void SetScreenResolution (int nResX, int nResY);
	/// Sets seconds since installation
	void SetSecondsSinceInstallation (int nSecondsSinceInstallation);
	/// Sets campaign parameters
	void SetCampaign (int nCampaignOrigin, int nCampaignSource, int nCampaignMedium,
		int nCampaignContent,final String strCampaignTerm,int nCampaignFlag,long lPluginStartTime,final String strCampaignReferer);
	}

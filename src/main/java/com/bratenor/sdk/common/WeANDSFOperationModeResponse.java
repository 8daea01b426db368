package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The engine's operation mode and identity, answered to getOperationMode: the client mode, the
 * engine service version, when the community cache was last updated, the device and policy ids,
 * the groups and domain of this engine and the application that asked, and which engine on the
 * device is the connection manager.
 */
public class WeANDSFOperationModeResponse extends WeFiParcelable implements Parcelable
{
	/**
	 * Outside code can only read these values: the twelve-argument constructor sets them all, and
	 * only getters are public. The package-private and Parcel constructors leave them at null, 0
	 * or false until readFromParcel or GSON fills them. toString serializes the whole object
	 * through GsonConvert, so the log output names every field.
	 */
	private ProvisionClientMode  m_clientMode;
	private String               m_serviceVersion;
	/**
	 * Stored exactly as the caller passed it; no unit or clock conversion happens here.
	 */
	private long                 m_lastCacheUpdateTime;
	private long                 m_wefiDeviceId;
	private int                  m_policyId;
	private String               m_wfGroupIds;
	private boolean              m_automaticWiFiOnEnabled;
	private String               m_domainId;
	private String               m_partyUgmApi;
	private String               m_connManagerDomainId;
	private String               m_connManagerServiceVersion;
	private boolean              m_connectionManager;

	public WeANDSFOperationModeResponse(ProvisionClientMode clientMode, String serviceVersion, long lastCacheUpdateTime,
			long wefiDeviceId, int policyId, String wfGroupIds, boolean automaticWiFiOnEnabled, String domainId, String partyUgmApi,
			String connManagerDomainId, String connManagerServiceVersion, boolean connectionManager)
	{
		// Values are stored as given; a null client mode or null strings are accepted without
		// checks.
		m_clientMode = clientMode;
		m_serviceVersion = serviceVersion;
		m_lastCacheUpdateTime = lastCacheUpdateTime;
		m_wefiDeviceId = wefiDeviceId;
		m_policyId = policyId;
		m_wfGroupIds = wfGroupIds;
		m_automaticWiFiOnEnabled = automaticWiFiOnEnabled;
		m_domainId = domainId;
		m_partyUgmApi = partyUgmApi;
		m_connManagerDomainId = connManagerDomainId;
		m_connManagerServiceVersion = connManagerServiceVersion;
		m_connectionManager = connectionManager;
	}

	/**
	 * For GSON and the Parcel creator.
	 */
	WeANDSFOperationModeResponse()
	{
	}

	private WeANDSFOperationModeResponse(Parcel in)
	{
		// No field has an initializer, so everything starts at null, 0 or false, and the inherited
		// readFromParcel is what fills them.
		readFromParcel(in);
	}

	public ProvisionClientMode getClientMode()
	{
		return m_clientMode;
	}

	public String getServiceVersion()
	{
		return m_serviceVersion;
	}

	public long getLastCacheUpdateTime()
	{
		return m_lastCacheUpdateTime;
	}

	public long getWefiDeviceId()
	{
		return m_wefiDeviceId;
	}

	public int getPolicyId()
	{
		return m_policyId;
	}

	public String getWfGroupIds()
	{
		return m_wfGroupIds;
	}

	public boolean isAutomaticWiFiOnEnabled()
	{
		return m_automaticWiFiOnEnabled;
	}

	public String getDomainId()
	{
		return m_domainId;
	}

	public String getPartyUgmApi()
	{
		return m_partyUgmApi;
	}

	public String getConnManagerDomainId()
	{
		return m_connManagerDomainId;
	}

	public String getConnManagerServiceVersion()
	{
		return m_connManagerServiceVersion;
	}

	public boolean isConnectionManager()
	{
		return m_connectionManager;
	}

	@Override
	public String toString()
	{
		// Output follows the fields through GSON, so adding a field changes the log text without
		// touching this method.
		return GsonConvert.writeToJson(this);
	}

	public static final Parcelable.Creator<WeANDSFOperationModeResponse> CREATOR = new Parcelable.Creator<WeANDSFOperationModeResponse>()
	{
		@Override
		public WeANDSFOperationModeResponse createFromParcel(Parcel in)
		{
			return new WeANDSFOperationModeResponse(in);
		}

		@Override
		public WeANDSFOperationModeResponse[] newArray(int size)
		{
			return new WeANDSFOperationModeResponse[size];
		}
	};
}

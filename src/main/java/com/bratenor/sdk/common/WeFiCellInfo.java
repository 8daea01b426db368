/*
 * Collects the cellular facts the telephony layer reports into one mutable object. Setters fill it
 * as reports arrive, readers see it through WeFiCellInfoGetter, and shallowCloneInto copies it
 * into another instance field by field. The second constructor builds a partial GSM entry from a
 * WeANDSFCellInfo. setCellLocation keeps at most one of the GSM and CDMA locations at a time.
 * Nothing here synchronizes access, so callers that share an instance across threads must order
 * its reads and writes themselves.
 */
package com.bratenor.sdk.common;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * Cellular state of the device as the OS reported it: operators, SIM, cell location (GSM or CDMA),
 * data and service state, signal values, and the cell quality the engine computed. Values stay
 * null (or 0) until first reported.
 */
public class WeFiCellInfo implements WeFiCellInfoGetter
{
	private String                m_apn;
	private String                m_currentNetworkOperatorId;
	private String                m_currentNetworkOperatorName;
	private String                m_homeNetworkOperatorId;
	private String                m_homeNetworkOperatorName;
	private String                m_subscriberId;
	private String                m_deviceId;
	private String                m_deviceSoftwareVersion;
	private String                m_line1Number;
	private String                m_networkCountryIso;
	private String                m_simCountryIso;
	private String                m_simSerialNumber;
	/**
	 * Boxed, so an unreported SIM state stays null instead of reading as 0.
	 */
	private Integer               m_simState;
	private String                m_voiceMailAlphaTag;
	private String                m_voiceMailNumber;
	private String                m_carrierNameSim1;
	private String                m_carrierNameSim2;
	private String                m_displayNameSim1;
	private String                m_displayNameSim2;
	/**
	 * After setCellLocation at most one of these two is non-null; shallowCloneInto copies both
	 * references as they stand.
	 */
	private GsmCellLocation       m_gsmCellLocation;
	private CdmaCellLocation      m_cdmaCellLocation;
	private WeFiCellDataState     m_cellDataState;
	private WeFiCellDataActivity  m_cellDataActivity;
	private WeFiCellServiceState  m_cellServiceState;
	private WeFiCellPhoneType     m_cellPhoneType;
	private WeFiCellRoamingType   m_cellRoamingType;
	/**
	 * These primitives read 0 until first set, so an unreported value can't be told apart from a
	 * reported zero.
	 */
	private int                   m_cellType;
	private int                   m_rssi;
	private int                   m_ber;
	private int                   m_ecio;
	/**
	 * The engine writes this through WeFiCellInfoGetter.setQuality; every other field is written
	 * through this class's own setters.
	 */
	private int                   m_quality;
	private boolean               m_isDataAvailable;

	public WeFiCellInfo()
	{
	}

	/**
	 * The cell described by a network info the client sent: GSM cell of its operator.
	 */
	public WeFiCellInfo(WeANDSFCellInfo cellInfo)
	{
		// Only the operator id, phone type, RSSI and GSM location are filled; every other field
		// keeps its null or 0 default. The operator string is whatever getMcc() + getMnc() yields,
		// and getCurrentNetworkOperatorId later parses it.
		m_currentNetworkOperatorId = cellInfo.getMcc() + cellInfo.getMnc();
		m_cellPhoneType = WeFiCellPhoneType.GSM;
		m_rssi = cellInfo.getRssi();
		// A fresh GsmCellLocation is built, so this object shares no location object with
		// cellInfo.
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(cellInfo.getLac(), cellInfo.getCellId());
		m_gsmCellLocation = location;
	}

	@Override
	public String getApn()
	{
		return m_apn;
	}

	public void setApn(String apn)
	{
		m_apn = apn;
	}

	/**
	 * Parses the stored operator string on every call. "310260" gives 310260, while null or
	 * non-numeric text makes Integer.parseInt throw NumberFormatException, which becomes -1.
	 * Leading zeros are lost, so "00101" gives 101.
	 */
	@Override
	public int getCurrentNetworkOperatorId()
	{
		try
		{
			return Integer.parseInt(m_currentNetworkOperatorId);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public void setCurrentNetworkOperatorId(String currentNetworkOperatorId)
	{
		m_currentNetworkOperatorId = currentNetworkOperatorId;
	}

	@Override
	public String getCurrentNetworkOperatorName()
	{
		return m_currentNetworkOperatorName;
	}

	public void setCurrentNetworkOperatorName(String currentNetworkOperatorName)
	{
		m_currentNetworkOperatorName = currentNetworkOperatorName;
	}

	/**
	 * Unlike the current operator id, the home operator id is returned as the raw string, without
	 * parsing.
	 */
	public String getHomeNetworkOperatorId()
	{
		return m_homeNetworkOperatorId;
	}

	public void setHomeNetworkOperatorId(String homeNetworkOperatorId)
	{
		m_homeNetworkOperatorId = homeNetworkOperatorId;
	}

	public String getHomeNetworkOperatorName()
	{
		return m_homeNetworkOperatorName;
	}

	public void setHomeNetworkOperatorName(String homeNetworkOperatorName)
	{
		m_homeNetworkOperatorName = homeNetworkOperatorName;
	}

	@Override
	public String getSubscriberId()
	{
		return m_subscriberId;
	}

	public void setSubscriberId(String subscriberId)
	{
		m_subscriberId = subscriberId;
	}

	public String getDeviceId()
	{
		return m_deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		m_deviceId = deviceId;
	}

	public String getDeviceSoftwareVersion()
	{
		return m_deviceSoftwareVersion;
	}

	public void setDeviceSoftwareVersion(String deviceSoftwareVersion)
	{
		m_deviceSoftwareVersion = deviceSoftwareVersion;
	}

	public String getLine1Number()
	{
		return m_line1Number;
	}

	public void setLine1Number(String line1Number)
	{
		m_line1Number = line1Number;
	}

	public String getNetworkCountryIso()
	{
		return m_networkCountryIso;
	}

	public void setNetworkCountryIso(String networkCountryIso)
	{
		m_networkCountryIso = networkCountryIso;
	}

	public String getSimCountryIso()
	{
		return m_simCountryIso;
	}

	public void setSimCountryIso(String simCountryIso)
	{
		m_simCountryIso = simCountryIso;
	}

	public String getSimSerialNumber()
	{
		return m_simSerialNumber;
	}

	public void setSimSerialNumber(String simSerialNumber)
	{
		m_simSerialNumber = simSerialNumber;
	}

	public Integer getSimState()
	{
		return m_simState;
	}

	public void setSimState(Integer simState)
	{
		m_simState = simState;
	}

	public String getVoiceMailAlphaTag()
	{
		return m_voiceMailAlphaTag;
	}

	public void setVoiceMailAlphaTag(String voiceMailAlphaTag)
	{
		m_voiceMailAlphaTag = voiceMailAlphaTag;
	}

	public String getVoiceMailNumber()
	{
		return m_voiceMailNumber;
	}

	public void setVoiceMailNumber(String voiceMailNumber)
	{
		m_voiceMailNumber = voiceMailNumber;
	}

	public String getCarrierNameSim1()
	{
		return m_carrierNameSim1;
	}

	public void setCarrierNameSim1(String carrierNameSim1)
	{
		m_carrierNameSim1 = carrierNameSim1;
	}

	public String getCarrierNameSim2()
	{
		return m_carrierNameSim2;
	}

	public void setCarrierNameSim2(String carrierNameSim2)
	{
		m_carrierNameSim2 = carrierNameSim2;
	}

	public String getDisplayNameSim1()
	{
		return m_displayNameSim1;
	}

	public void setDisplayNameSim1(String displayNameSim1)
	{
		m_displayNameSim1 = displayNameSim1;
	}

	public String getDisplayNameSim2()
	{
		return m_displayNameSim2;
	}

	public void setDisplayNameSim2(String displayNameSim2)
	{
		m_displayNameSim2 = displayNameSim2;
	}

	@Override
	public WeFiCellDataState getCellDataState()
	{
		return m_cellDataState;
	}

	public void setCellDataState(WeFiCellDataState cellDataState)
	{
		m_cellDataState = cellDataState;
	}

	@Override
	public WeFiCellDataActivity getCellDataActivity()
	{
		return m_cellDataActivity;
	}

	public void setCellDataActivity(WeFiCellDataActivity cellDataActivity)
	{
		m_cellDataActivity = cellDataActivity;
	}

	@Override
	public WeFiCellServiceState getCellServiceState()
	{
		return m_cellServiceState;
	}

	public void setCellServiceState(WeFiCellServiceState cellServiceState)
	{
		m_cellServiceState = cellServiceState;
	}

	@Override
	public WeFiCellPhoneType getCellPhoneType()
	{
		return m_cellPhoneType;
	}

	public void setCellPhoneType(WeFiCellPhoneType cellPhoneType)
	{
		m_cellPhoneType = cellPhoneType;
	}

	@Override
	public WeFiCellRoamingType getCellRoamingType()
	{
		return m_cellRoamingType;
	}

	public void setCellRoamingType(WeFiCellRoamingType cellRoamingType)
	{
		m_cellRoamingType = cellRoamingType;
	}

	@Override
	public int getCellType()
	{
		return m_cellType;
	}

	public void setCellType(int cellType)
	{
		m_cellType = cellType;
	}

	@Override
	public int getRssi()
	{
		return m_rssi;
	}

	public void setRssi(int rssi)
	{
		m_rssi = rssi;
	}

	@Override
	public int getBer()
	{
		return m_ber;
	}

	public void setBer(int ber)
	{
		m_ber = ber;
	}

	@Override
	public int getEcio()
	{
		return m_ecio;
	}

	public void setEcio(int ecio)
	{
		m_ecio = ecio;
	}

	/**
	 * Not declared in WeFiCellInfoGetter, which exposes only the setter, so reading the computed
	 * quality needs this concrete class.
	 */
	public int getQuality()
	{
		return m_quality;
	}

	@Override
	public void setQuality(int quality)
	{
		m_quality = quality;
	}

	@Override
	public GsmCellLocation getGsmCellIdentity()
	{
		return m_gsmCellLocation;
	}

	@Override
	public CdmaCellLocation getCdmaCellIdentity()
	{
		return m_cdmaCellLocation;
	}

	/**
	 * Keeps the location of the registered cell: a GSM location replaces any CDMA one and the other
	 * way round; null clears both.
	 */
	public void setCellLocation(CellLocation location)
	{
		// instanceof is false for null and for any other CellLocation subtype, so such a location
		// also clears both fields.
		m_gsmCellLocation = (location instanceof GsmCellLocation) ? (GsmCellLocation) location : null;
		m_cdmaCellLocation = (location instanceof CdmaCellLocation) ? (CdmaCellLocation) location : null;
	}

	@Override
	public boolean isDataAvailable()
	{
		return m_isDataAvailable;
	}

	public void setIsDataAvailable(boolean isDataAvailable)
	{
		m_isDataAvailable = isDataAvailable;
	}

	/**
	 * Overwrites every field of other, including with nulls, so other becomes an exact copy.
	 * Strings and enums can't change, but the GSM and CDMA location objects are shared by
	 * reference, so a change made through either instance shows in both. A field added to this
	 * class must also be added here, or copies will miss it.
	 */
	@Override
	public void shallowCloneInto(WeFiCellInfo other)
	{
		other.m_apn = m_apn;
		other.m_currentNetworkOperatorId = m_currentNetworkOperatorId;
		other.m_currentNetworkOperatorName = m_currentNetworkOperatorName;
		other.m_homeNetworkOperatorId = m_homeNetworkOperatorId;
		other.m_homeNetworkOperatorName = m_homeNetworkOperatorName;
		other.m_subscriberId = m_subscriberId;
		other.m_deviceId = m_deviceId;
		other.m_deviceSoftwareVersion = m_deviceSoftwareVersion;
		other.m_line1Number = m_line1Number;
		other.m_networkCountryIso = m_networkCountryIso;
		other.m_simCountryIso = m_simCountryIso;
		other.m_simSerialNumber = m_simSerialNumber;
		other.m_simState = m_simState;
		other.m_voiceMailAlphaTag = m_voiceMailAlphaTag;
		other.m_voiceMailNumber = m_voiceMailNumber;
		other.m_carrierNameSim1 = m_carrierNameSim1;
		other.m_carrierNameSim2 = m_carrierNameSim2;
		other.m_displayNameSim1 = m_displayNameSim1;
		other.m_displayNameSim2 = m_displayNameSim2;
		other.m_gsmCellLocation = m_gsmCellLocation;
		other.m_cdmaCellLocation = m_cdmaCellLocation;
		other.m_cellDataState = m_cellDataState;
		other.m_cellDataActivity = m_cellDataActivity;
		other.m_cellServiceState = m_cellServiceState;
		other.m_cellPhoneType = m_cellPhoneType;
		other.m_cellRoamingType = m_cellRoamingType;
		other.m_cellType = m_cellType;
		other.m_rssi = m_rssi;
		other.m_ber = m_ber;
		other.m_ecio = m_ecio;
		other.m_quality = m_quality;
		other.m_isDataAvailable = m_isDataAvailable;
	}

	/**
	 * Produces a compact log line of the operator, type, state, signal, quality and location
	 * fields. Identifiers such as subscriber id, device id and line number are left out.
	 */
	@Override
	public String toString()
	{
		return "{oper=" + m_currentNetworkOperatorId + ",home=" + m_homeNetworkOperatorId + ",phone=" + m_cellPhoneType + ",type=" + m_cellType
				+ ",data=" + m_cellDataState + ",srv=" + m_cellServiceState + ",roam=" + m_cellRoamingType + ",rssi=" + m_rssi
				+ ",q=" + m_quality + ",gsm=" + m_gsmCellLocation + ",cdma=" + m_cdmaCellLocation + "}";
	}
}

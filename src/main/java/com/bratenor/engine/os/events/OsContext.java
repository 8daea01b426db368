/*
 * Keeps one InnerOSState snapshot of screen, Wi-Fi, battery and cell state, pushes it to the
 * OsStateSetter after cell updates, and reports cell changes to an optional OSEventsLstnr. The
 * constructor creates the state object and registers it with the setter. init then fills the first
 * snapshot. After that, callers refresh parts of it through setCellLocation, extractCellState and
 * extractBatteryInfo. Cell refreshes follow one path: setCellLocation records the new location,
 * sendLocationChangedEvents compares it with the old one, and extractCellState refreshes type,
 * phone type and operator before any location callbacks fire. The class also stores plain values
 * that other classes read and write through accessors.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.ScreenUtils;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

class OsContext {

	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OS);

	private OsStateSetter m_osSetter;
	private OSEventsLstnr m_osLstnr;
	private InnerOSState m_osState;
	private BroadcastWiFiData m_lastResolvedWiFiData;
	/**
	 * Starts as true, so the first read reports a change; ScreenOffReceiver sets it back to true
	 * each time the screen turns off.
	 */
	private boolean m_profilesChanged = true;
	/**
	 * Changes only through incrementEmptyScanCount, which adds one, or setEmptyScanCount, which
	 * replaces the value.
	 */
	private int m_emptyScanCount;
	private long m_lastConnectResolvedTime;
	private String m_lastKnownAttemptedMac;
	private Ssid m_lastConnectRequest;
	/**
	 * Stamped when the instance is built, so before any setter call it reads as the construction
	 * time rather than 0.
	 */
	private long m_lastResolvedEventTime = WeFiTimeType.currentTimeMillis();

	/**
	 * The state object is handed to the setter right away, so the setter holds a non-null state
	 * even before init runs.
	 */
	public OsContext(OsStateSetter osSetter) {
		LOG.ds("Started ");
		setOsSetter(osSetter);
		m_osState = new InnerOSState();
		getOsSetter().setOsState(m_osState);
	}

	public void init(Context ctx){
		// The screen is queried only on API level 7 and up. On older levels, or when the query
		// throws, the screen is taken as on.
		if(Global.apiLevel() >= 7) {
			try {
				m_osState.m_screenIsOn = ScreenUtils.isScreenOn(ctx);
			}catch (Throwable crash){
				LOG.i("crash in ScreenUtils.isScreenOn - ignore this crash in initilization" );
				// assume the screen is on when it cannot be queried
				m_osState.m_screenIsOn = true;
			}
			LOG.i("isScreenOn - Level 7 ----");
		}
		else {
			m_osState.m_screenIsOn = true;
			LOG.i("isScreenOn - Level 4 ----");
		}
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();

		m_osState.m_batteryInfo = new WeFiBatteryInfo();
		// The Wi-Fi state starts from the Wi-Fi commands and is then overridden below by the
		// active connection type.
		m_osState.m_wifiState = wifiCmds.getWiFiState(null);
		m_osState.m_activeBssid = wifiCmds.getConnectedBSSID();
		TConnType connType = null;
		try{
			connType = OsObjects.factory().connectivityMngr().getActiveConnectionType();
		}catch (Throwable ex){
			LOG.i("crash in connectivityMngr().getActiveConnectionType() - ignore this crash in initialization" );
		}
		// An active Wi-Fi connection forces CONNECTED. Otherwise an UNKNOWN state is resolved by
		// the BSSID: a non-null BSSID gives ASSOCIATING and a null one gives DISCONNECTED. Any
		// other reported state is kept. If the connectivity query throws, connType stays null and
		// only the fallback branch applies.
		if ((connType != null)&&(connType == TConnType.CNT_WIFI))
			m_osState.m_wifiState = WiFiState.CONNECTED;
		else if (m_osState.m_wifiState == WiFiState.UNKNOWN)
		{
			if (m_osState.m_activeBssid != null)
				m_osState.m_wifiState = WiFiState.ASSOCIATING;
			else
				m_osState.m_wifiState = WiFiState.DISCONNECTED;
		}

		m_osState.m_airplaneMode = SingleWeFiApp.getInstance().isInAirplaneMode();
		initCellInfo(); 
		LOG.d("m_osState.m_cellInfo =", m_osState.m_cellInfo);

	}

	/**
	 * Builds a fresh WeFiCellInfo, installs it in the OS state, fills it, then runs the location
	 * update, which also fires change events against it.
	 */
	private WeFiCellInfo initCellInfo() {
		CellCommands cellCmds = OsObjects.factory().cellCmds();

		WeFiCellInfo cellInfo = new WeFiCellInfo();
		// The info is stored before it is filled because sendLocationChangedEvents and
		// extractCellState work on m_osState.m_cellInfo, which must already be this same object.
		m_osState.m_cellInfo = cellInfo;

		cellInfo.setCellDataActivity(cellCmds.getCellDataActivity(null));

		cellInfo.setCellDataState(cellCmds.getCellDataState(null));

		cellInfo.setCellType(0);
		// -1 marks RSSI, BER and Ec/Io as not yet measured; cell type starts at 0.
		cellInfo.setRssi(-1);
		cellInfo.setBer(-1);
		cellInfo.setEcio(-1);

		boolean isDataAvailable = cellCmds.isDataAvailable();
		cellInfo.setIsDataAvailable(isDataAvailable);

		cellInfo.setCellType(0);

		WeFiCellPhoneType cellPhoneType = cellCmds
				.getPhoneType(WeFiCellPhoneType.NONE);
		cellInfo.setCellPhoneType(cellPhoneType);
			
		setNonEventCellInfo(cellInfo);

		setCellLocation(cellInfo);
		
		return cellInfo;
	}

	/**
	 * Copies SIM, device and operator fields that are re-read on every refresh; extractCellState
	 * calls it again so these stay current.
	 */
	private void setNonEventCellInfo(WeFiCellInfo cellInfo) {
		CellCommands cellCmds = OsObjects.factory().cellCmds();

		cellInfo.setHomeNetworkOperatorId(cellCmds.getSimOperator());
		cellInfo.setHomeNetworkOperatorName(cellCmds.getSimOperatorName());
		cellInfo.setCurrentNetworkOperatorName(cellCmds.getNetworkOperatorName());

		cellInfo.setDeviceId(cellCmds.getDeviceId());
		cellInfo.setDeviceSoftwareVersion(cellCmds.getDeviceSoftwareVersion());
		cellInfo.setLine1Number(cellCmds.getLine1Number());
		cellInfo.setNetworkCountryIso(cellCmds.getNetworkCountryIso());
		cellInfo.setSimCountryIso(cellCmds.getSimCountryIso());
		cellInfo.setSimSerialNumber(cellCmds.getSimSerialNumber());

		cellInfo.setSimState(cellCmds.getSimState(null));

		cellInfo.setVoiceMailAlphaTag(cellCmds.getVoiceMailAlphaTag());
		cellInfo.setVoiceMailNumber(cellCmds.getVoiceMailNumber());

		cellInfo.setSubscriberId(cellCmds.getSubscriberId());
		
		// Per-SIM carrier and display names are read only on API 22 (LOLLIPOP_MR1) and later. The
		// second SIM is filled only on multi-SIM devices; otherwise the SIM2 fields keep their
		// earlier values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			cellInfo.setCarrierNameSim1(cellCmds.getCarrierNameSim1());
			cellInfo.setDisplayNameSim1(cellCmds.getDisplayNameSim1());
			
			if (cellCmds.isMultiSim())
			{
				cellInfo.setCarrierNameSim2(cellCmds.getCarrierNameSim2());
				cellInfo.setDisplayNameSim2(cellCmds.getDisplayNameSim2());
			}
		}
	}

	public void setCellLocation(){
		WeFiCellInfo cellInfo = m_osState.m_cellInfo;

		setCellLocation(cellInfo);
	}

	/**
	 * The old GSM and CDMA identities are read before the new location is stored, so
	 * sendLocationChangedEvents can compare the old and new values.
	 */
	private void setCellLocation(WeFiCellInfo cellInfo) {
		if (cellInfo != null){
			//Save previous location
			CdmaCellLocation cdmaCellLocation = cellInfo.getCdmaCellIdentity();
			GsmCellLocation gsmCellLocation = cellInfo.getGsmCellIdentity();

			CellCommands cellCmds = OsObjects.factory().cellCmds();
			CellLocation cellLoc = cellCmds.getCellLocation();
			// The match uses the exact runtime class, so a subclass of either location type
			// matches neither branch and the stored location stays as it was. A null location
			// clears it.
			if (cellLoc == null)
				cellInfo.setCellLocation(null);
			else if (GsmCellLocation.class.equals(cellLoc.getClass()))
				cellInfo.setCellLocation((GsmCellLocation) cellLoc);
			else if (CdmaCellLocation.class.equals(cellLoc.getClass()))
				cellInfo.setCellLocation((CdmaCellLocation) cellLoc);

			sendLocationChangedEvents(cellInfo, cdmaCellLocation, gsmCellLocation);
		}
		else
			LOG.e("OsContext.setCellLocation: received cellInfo=null");
	}

	/**
	 * Works out which identity parts changed, refreshes the rest of the cell state, pushes the
	 * state, then fires one callback for each flag that is set.
	 */
	private void sendLocationChangedEvents(WeFiCellInfo cellInfo, CdmaCellLocation cdmaCellLocPrev, GsmCellLocation gsmCellLocPrev) {
		//New Location
		CdmaCellLocation cdmaCellLocNew = cellInfo.getCdmaCellIdentity();
		GsmCellLocation gsmCellLocNew = cellInfo.getGsmCellIdentity();
		//Flags for triggers
		boolean cidOrBsidChanged = false;
		boolean lacOrNidChanged = false;
		boolean sidChanged = false; //cdma alone or cdma & gsm
		//gsm
		if ((gsmCellLocNew != null) && (gsmCellLocPrev != null)){
			cidOrBsidChanged = gsmCellLocNew.getCid() != gsmCellLocPrev.getCid();
			lacOrNidChanged = gsmCellLocNew.getLac() !=  gsmCellLocPrev.getLac();
		}
		//cdma
		else if((cdmaCellLocNew != null) && (cdmaCellLocPrev != null)){
			cidOrBsidChanged = cdmaCellLocNew.getBaseStationId() != cdmaCellLocPrev.getBaseStationId();
			lacOrNidChanged = cdmaCellLocNew.getNetworkId() != cdmaCellLocPrev.getNetworkId();
			sidChanged =  cdmaCellLocNew.getSystemId() !=  cdmaCellLocPrev.getSystemId();
		}
		else if ((gsmCellLocNew != null) || (cdmaCellLocNew != null) || (gsmCellLocPrev != null)
				|| (cdmaCellLocPrev != null))//the location kind changed or appeared/disappeared - treat everything as changed
		{
			cidOrBsidChanged = lacOrNidChanged = sidChanged = true;
		}

		if (m_osState.m_cellInfo == null)
			m_osState.m_cellInfo = new WeFiCellInfo();
		// Runs before the location callbacks, so listeners already see the refreshed cell type,
		// phone type and operator.
		extractCellState(m_osState.m_cellInfo);//updates osState and send related events

		// update current OS state holder regarding new OS state
		m_osSetter.setOsState(m_osState);

		if (m_osLstnr != null){
			// Each callback has its own try block, so an exception in one is reported and does not
			// stop the later callbacks.
			if (cidOrBsidChanged == true){
				try
				{
					m_osLstnr.onCidOrBsidChanged(m_osState);
				}catch(Exception e){
					ErrorReportsMngr.errorReport(e);
				}
			}

			if (lacOrNidChanged == true){
				try
				{
					m_osLstnr.onLacOrNidChanged(m_osState);
				}catch(Exception e){
					ErrorReportsMngr.errorReport(e);
				}
			}
			if (sidChanged){
				try{
					m_osLstnr.onCellSidChanged(m_osState);
				}catch(Exception e){
					ErrorReportsMngr.errorReport(e);
				}
			}
		}
	}

	/**
	 * Refreshes the SIM fields, cell type, phone type, roaming type and operator id in place. It
	 * fires a type, phone-type or provider callback only when the new value differs from the
	 * stored one. Any exception ends the remaining steps and is sent to ErrorReportsMngr.
	 */
	private void extractCellState(WeFiCellInfo cellInfo) {
		try
		{
			CellCommands cellCmds = OsObjects.factory().cellCmds();
			
			// update non-event related data
			setNonEventCellInfo(cellInfo);

			// Update cell type

			int newCellType = cellCmds.getCellType(cellInfo.getCellType());

			int oldCellType = cellInfo.getCellType();
			// updates cell info instance only
			cellInfo.setCellType(newCellType);

			// Update phone type

			WeFiCellPhoneType newCellPhoneType = cellCmds
					.getPhoneType(cellInfo.getCellPhoneType());

			WeFiCellPhoneType oldCellPhoneType = cellInfo.getCellPhoneType();
			// updates cell info instance only
			cellInfo.setCellPhoneType(newCellPhoneType);
			
			// update current OS state holder regarding new OS state
			m_osSetter.setOsState(m_osState);

			// Update osLstnr for cell Type change
			if (m_osLstnr != null && newCellType != oldCellType){
				try
				{
					m_osLstnr.onCellTypeChanged(m_osState);
				}catch(Exception e){
					ErrorReportsMngr.errorReport(e);
				}
			}

			// Update osLstnr for phone Type change
			if (m_osLstnr != null && !newCellPhoneType.equals(oldCellPhoneType)) {
				try {
					m_osLstnr.onCellPhoneTypeChanged(m_osState);
				} catch (Exception e) {
					ErrorReportsMngr.errorReport(e);
				}
			}

			// Update OSEventsLstnr for provider change

			WeFiCellRoamingType oldCellRoamingType = cellInfo.getCellRoamingType();
			String defaultHomeCarrierName = EnginePrefs.getInstance().getDefaultHomeCarrierName();
			// Roaming is judged against the default home carrier name stored in EnginePrefs.
			WeFiCellRoamingType cellRoamingType = cellCmds.getRoamingState(defaultHomeCarrierName);
			cellInfo.setCellRoamingType(cellRoamingType);

			// String.valueOf turns a null previous id into the text "null", which never equals a
			// null new id, so that case still counts as a provider change.
			String oldCurrentNetworkOperatorId = String.valueOf(cellInfo.getCurrentNetworkOperatorId());

			String currentNetworkOperatorId = cellCmds.getNetworkOperator();
			cellInfo.setCurrentNetworkOperatorId(currentNetworkOperatorId);

			if (m_osLstnr != null && !oldCurrentNetworkOperatorId.equals(currentNetworkOperatorId))
			{
				// The flag passed to listeners is true when the roaming type differs from its
				// previous value, not when the device is roaming.
				boolean isRoaming = cellRoamingType != oldCellRoamingType;
				try
				{
					m_osLstnr.onCellProviderChanged(isRoaming);
				}catch(Exception e){
					ErrorReportsMngr.errorReport(e);
				}
			}
			
		}catch(Exception e){
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * Copies the battery broadcast extras into the battery info. Plug source and status each sit
	 * in their own try block, so a failure in one does not skip the other or the fields after it.
	 */
	public void extractBatteryInfo(Intent intent) {
		WeFiPowerSupply powerSupply = WeFiPowerSupply.BATTERY;
		try {
			int powerSupply_int = intent.getIntExtra(
					BatteryManager.EXTRA_PLUGGED, powerSupply.getValue());
			powerSupply = WeFiPowerSupply.fromInt(powerSupply_int);
			if (powerSupply == WeFiPowerSupply.OTHER){
				LOG.w("Battery Info received ", powerSupply.name(), ". charging=", powerSupply_int , ", intent=", intent, ", extra=", intent.getExtras());
			}
			osState().batteryInfo().setPlugged(powerSupply);
			// Level and scale are written again further down with a default of 0, so when these
			// extras are missing the stored values end up as 0, not -1.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			osState().batteryInfo().setLevel(level);
			osState().batteryInfo().setScale(scale);
		}catch (Exception e){
			LOG.e("Error getting power supply: ", e.toString());
		}
		
		try {
			// A missing status extra leaves the status as UNKNOWN.
			WeFiBatteryStatus batteryStatus = WeFiBatteryStatus.UNKNOWN;
			int batteryStatus_int = intent.getIntExtra(
					BatteryManager.EXTRA_STATUS, batteryStatus.getValue());
			batteryStatus = WeFiBatteryStatus.fromInt(batteryStatus_int);
			osState().batteryInfo().setStatus(batteryStatus);
		}catch (Exception e){
			LOG.e("Error getting battery status: ", e.toString());
		}
		
		int iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
		osState().batteryInfo().setIconSmall(iconSmall);

		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		osState().batteryInfo().setLevel(level);

		// A missing presence extra counts as a battery present.
		boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT,
				true);
		osState().batteryInfo().setPresent(present);

		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		osState().batteryInfo().setScale(scale);

		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
				0);
		osState().batteryInfo().setTemperature(temperature);

		int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		osState().batteryInfo().setVoltage(voltage);

		// Technology is null when the broadcast carries no such extra.
		String technology = intent
				.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		osState().batteryInfo().setTechnology(technology);

		LOG.d("New battery state = ", osState().batteryInfo());
	}

	public void extractCellState() {
		extractCellState(m_osState.m_cellInfo);
	}
    
    /**
     * @return the OS events listener
     */
    public OSEventsLstnr getOsLstnr() {
            return m_osLstnr;
    }
	/**
	 * @param osLstnr
	 *            the m_osLstnr to set
	 */
	public void setOsLstnr(OSEventsLstnr osLstnr) {
		this.m_osLstnr = osLstnr;
	}
	
	/**
	 * @return the m_osState
	 */
	public InnerOSState osState() {
		return m_osState;
	}
	
	/**
	 * Only replaces the local reference; the setter is not told until a later update calls
	 * setOsState on it.
	 */
	void setOsState(InnerOSState osState) {
		this.m_osState = osState;
	}

	public OsStateSetter getOsSetter() {
		return m_osSetter;
	}

	private void setOsSetter(OsStateSetter osSetter) {
		this.m_osSetter = osSetter;
	}

	public BroadcastWiFiData getLastResolvedWiFiData() {
		return m_lastResolvedWiFiData;
	}

	public void setLastResolvedWiFiData(BroadcastWiFiData lastResolvedWiFiData) {
		m_lastResolvedWiFiData = lastResolvedWiFiData;
		LOG.d("m_lastResolvedWiFiData=", lastResolvedWiFiData);
	}

	public boolean getProfilesChanged() {
		return m_profilesChanged;
	}

	public void setProfilesChanged(boolean profilesChanged) {
		this.m_profilesChanged = profilesChanged;
	}

	public int emptyScanCount() {
		return m_emptyScanCount;
	}

	/**
	 * Adds one per call; the count is reset only through setEmptyScanCount.
	 */
	public void incrementEmptyScanCount() {
		++m_emptyScanCount;
	}

	public void setEmptyScanCount(int emptyScanCount) {
		this.m_emptyScanCount = emptyScanCount;
	}

	public long lastConnectResolvedTime() {
		return m_lastConnectResolvedTime;
	}

	public void setLastConnectResolvedTime(long lastConnectResolvedTime) {
		this.m_lastConnectResolvedTime = lastConnectResolvedTime;
	}

	public String lastKnownAttemptedMac() {
		return m_lastKnownAttemptedMac;
	}

	public void setLastKnownAttemptedMac(String lastKnownAttemptedMac) {
		this.m_lastKnownAttemptedMac = lastKnownAttemptedMac;
	}

	public Ssid lastConnectRequest() {
		// Reading also logs the value.
		LOG.ds("m_lastConnectRequest = ", m_lastConnectRequest, " ");
		return m_lastConnectRequest;
	}

	public void setLastConnectRequest(Ssid lastConnectRequest) {
		LOG.ds("Setting m_lastConnectRequest: ", m_lastConnectRequest , " -> ", lastConnectRequest , " ");
		this.m_lastConnectRequest = lastConnectRequest;
	}

	public long lastResolvedEventTime() {
		return m_lastResolvedEventTime;
	}

	public void setLastResolvedEventTime(long lastResolvedEventTime) {
		this.m_lastResolvedEventTime = lastResolvedEventTime;
	}
	

}

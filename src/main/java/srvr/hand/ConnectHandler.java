/*
 * Builds the connect request sent to the server and applies the server's connect response to the
 * local configuration, the client callbacks and the behavior manager. AllocateSpecificRequest must
 * run before InitSpecificRequest, which fills the request from the data supplier, the connected
 * access point and the cell manager. InitSpecificRequest also records the connected BSSID, and
 * HandleResponse reads it later to decide whether to send a CNR notification. HandleResponse
 * stores the response in a field and then runs a fixed chain of helpers, each reading one section
 * of it and writing it into config keys. Some helpers only log their failures, while others throw
 * and stop the steps after them.
 */
package srvr.hand;

import android.util.Log;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.core.ver.WfVersionUpdater;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.WfConfDefaultsItf;
import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.wrap.WfConfigWrapper;
import conf.wrap.WfRuntimeConfigItf;
import conf.wrap.WfVerificationSite;
import conf.wrap.WfVerificationSiteArrayItf;
import conf.wrap.WfVerificationSiteItf;

import dtct.ServiceDetectorItf;

import find.WfWifiFinder;

import java.util.ArrayList;

import srvr.ServerTalkerDataSupplierItf;
import srvr.ServerTalkerObserverItf;
import srvr.TServerTalkerProgress;

import wefi.cl.AppInfo;
import wefi.cl.CellData;
import wefi.cl.Floodgate;
import wefi.cl.MaxTraffic;
import wefi.cl.MobileNetwork;
import wefi.cl.OffloadConf;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqConnectV10;
import wefi.cl.ResConnectV10;
import wefi.cl.RssiLimit;
import wefi.cl.Update;
import wefi.cl.Uxt;
import wefi.cl.VerSite;
import wefi.cl.WeFiHesConv;

/**
 * 
 * This class is responsible for Connect request and response stuff
 *
 */
public class ConnectHandler  extends RegisterAndConnect
{
	/**
	 * Log tag shared by every warning and info message in this handler.
	 */
	private static final String mModule = "ServerTalker";

	/**
	 * Filled on first use by DormantConfigKey and reused after that.
	 */
	private static String DORMANT_KEY= null;
	// Server sends default CNR value as this ...
	// This value is ignored (and no CnrChange notification is sent)
	private static final long SERVER_SILLY_LAN_CNR = 104453;	

	// Factory method
	public static ConnectHandler Create(ServerTalkerDataSupplierItf dataSupplier
			,WfPackageSupplierItf packageSupplier
			,ServerTalkerObserverItf serverTalkerObserver
			,ApMgrItf apMgr
			,ConnectHandlerClientItf client
			,ServiceDetectorItf serviceDetector
			,WfConfigItf config
			,BehaviorMgrItf behaviorMgr
			,long cnc) 
	{
		// The constructor is private, so this is the only way to get an instance; cnc is later
		// copied into the request and written to the flow log.
		return new ConnectHandler(dataSupplier
				, packageSupplier
				, serverTalkerObserver
				, apMgr
				, client
				, serviceDetector
				, config
				, behaviorMgr
				, cnc);
	}

	/*Overrides RegisterAndConnect *********************************************************/

	@Override
	public void AllocateSpecificRequest()
	{
			// A fresh request object each time, so fields from an earlier attempt cannot leak into
			// this one; InitSpecificRequest expects this to have run first.
			mRequest = new ReqConnectV10();
	}

	@Override
	public void InitSpecificRequest() throws WfException
	{
		Log.d( "Connect message", "InitSpecificRequest" );
		ConnectData data = ConnectData.Create(mDataSupplier);
		Ssid ssid = null;		
		// Reset before the lookup, so that with no connected access point both the BSSID and the
		// SSID go out empty and HandleCnr later skips the CNR notification.
		mBssid = null;
		
		BeaconItf beacon = mApMgr.GetConnectedAccessPoint();
		if(beacon != null)
		{
			mBssid = beacon.GetBssid();
			ssid = beacon.GetSsid();
		}

		// The supplier fills the holder created above; the known setup flags are added only after
		// this call so they are applied to what the supplier set.
		mDataSupplier.GetConnectData(data);
		AddKnownSetupFlags(data);

		CellData cellData = WfCellMgr.UpCast(CoreFactory.GetCellMgr()).ToHessian();

		// Checked only after the supplier has filled the data; throwing here stops the method
		// before any request field is set.
		if( data.mOsInfo == null )
		{
			throw new WfException("Connect: Os info was not set, or not supported for this platform");
		}

		AppInfo appInfo = GetAppInfo();

		mRequest.setCellOperator(data.mCellOperator);
		mRequest.setNetworkOperator(data.mNetworkOperator);
		mRequest.setCellData(cellData);
		mRequest.setFlags(data.mFlags);
		mRequest.setOsInfo(data.mOsInfo);
		// Both values may be null when no beacon was found; they are passed through HessianValue
		// either way.
		mRequest.setBssid(WeFiHesConv.HessianValue(mBssid));
		mRequest.setSsid(WeFiHesConv.HessianValue(ssid));
		mRequest.setCnc(mCnc);
		mRequest.setConnType(mConnType.FromEnumToInt());
		mRequest.setAppInfo(appInfo);
		mRequest.setSimOperatorId(data.mSimOperatorId);
		mRequest.setDisplayNameSim1(data.mDisplayNameSim1);
		mRequest.setCarrierNameSim1(data.mCarrierNameSim1);
		mRequest.setDisplayNameSim2(data.mDisplayNameSim2);
		mRequest.setCarrierNameSim2(data.mCarrierNameSim2);
		// Telephony info is attached only when the collect_telephony_info runtime setting is
		// non-zero; otherwise that request field keeps its default.
		if (GetCollectTelephonyInfo()!=0)
			mRequest.setTelephonyInfo(data.mTelephonyInfo);
		Log.d( "Connect Handler", "mDeviceSupports5G = "+data.mDeviceSupports5G );
	    mRequest.setDeviceSupports5G(data.mDeviceSupports5G);
		
		WfHesLog.DoLog(mRequest);

	}

	/**
	 * The cast fails if the response is not a ResConnectV10. A non-zero status throws before any
	 * state is touched, so a rejected connect changes no config.
	 */
	@Override
	public void HandleResponse( Object response ) throws WfException
	{    
		mResponse = (ResConnectV10)response;
		Log.d( "ConnectHandler", "Connect response = " + mResponse.toString() );
		WfHesLog.DoLog(mResponse);
		if( mResponse.getStatus() != 0 )
		{
			throw new WfException("Connect return error status.");
		}

		// Both clocks are read once, so the CNR notification and the SyncTime notification carry
		// the same instants.
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		long localTime = timeFactory.LocalTime();
		long gmtTime = timeFactory.GmtTime();

		// Order matters: main fields, network, log, runtime params and floodgate can throw and
		// abort every later step, including monitor mode. Update, find-wifi, UXT and offload catch
		// their own config errors and only log them.
		HandleMainFields( localTime );

		HandleNetwork();
		
		HandleLog( localTime, gmtTime );

		HandleUpdate();

		HandleRuntimeParams();

		HandleUxt();

		HandleFloodgate();

		HandleFindWifi();
		
		HandleOffloadConf();
		
		HandleMonitorMode(mResponse.getMonitorMode());

		WfLog.Info( mModule, "Connect succeeded" );
	}

	// handle monitor mode
	private void HandleMonitorMode(boolean isMonitorMode)
	{
		// Logs the mode currently held by the app instance next to the mode the server asked for,
		// before anything is changed.
		Log.d("ConnectHandler", "Backend value - Switch mode from "+(SingleWeFiApp.getInstance().monitorMode()== ProvisionClientMode.MONITOR_MODE?"MONITOR": "ACTIVE")+" to "+(isMonitorMode? "MONITOR":"ACTIVE"));
		// Each branch writes the same mode to the service settings, the app command settings and
		// the engine prefs. The connection-manager flag is always the opposite of monitor mode:
		// monitor mode turns it off and active mode turns it on.
		if( isMonitorMode ) 
		{
			SingleServiceContext.settingChanger().setMonitorMode(ProvisionClientMode.MONITOR_MODE);;
			EnginePrefs.getInstance().setConnectionManager(false);
			SingleWeFiApp.getInstance().cmds().getSettingChanger().setMonitorMode(ProvisionClientMode.MONITOR_MODE);
			EnginePrefs.getInstance().setMonitorMode(ProvisionClientMode.MONITOR_MODE);
		}
		else{
			SingleServiceContext.settingChanger().setMonitorMode(ProvisionClientMode.ACTIVE_MODE);
			EnginePrefs.getInstance().setConnectionManager(true);
			SingleWeFiApp.getInstance().cmds().getSettingChanger().setMonitorMode(ProvisionClientMode.ACTIVE_MODE);
			EnginePrefs.getInstance().setMonitorMode(ProvisionClientMode.ACTIVE_MODE);
		}
	}
	
	
	//*******************************************************************************
	private void HandleFindWifi()
	{
		// The boolean is stored as 1 or 0, and the range as text, for example 2.5 becomes "2.5". A
		// config failure is only logged, so the connect still succeeds.
		int disableOnlineFw = mResponse.getDisableOnlineFw() ? 1 : 0;
		double fwLongRange = mResponse.getFwLongRange();
		String path = WfWifiFinder.RunTimeConfigPath();
		try
		{
			mConfig.SetInt32(path, "disable_online_fw", disableOnlineFw);
			String strLongRange = Double.toString(fwLongRange);
			mConfig.SetString(path, "fw_long_range", strLongRange);
		}
		catch(WfException e)
		{
			WfLog.Warn(mModule, "Failed to set findwifi to conf file: " + e.getMessage());
		}
	}
	
	//*******************************************************************************
	// Privates
	//*******************************************************************************

	private ConnectHandler( ServerTalkerDataSupplierItf dataSupplier
			, WfPackageSupplierItf packageSupplier
			, ServerTalkerObserverItf serverTalkerObserver
			, ApMgrItf apMgr
			, ConnectHandlerClientItf client
			, ServiceDetectorItf serviceDetector
			, WfConfigItf config
			, BehaviorMgrItf  behaviorMgr
			, long cnc)
	{
		// Request and response start null and are set later by AllocateSpecificRequest and
		// HandleResponse.
		mDataSupplier = dataSupplier;
		mPackageSupplier = packageSupplier;
		mServerTalkerObserver = serverTalkerObserver;
		mApMgr = apMgr;
		mClient = client;
		mServiceDetector = serviceDetector;
		mConfig = config;
		mRequest = null;
		mResponse = null;
		mBehaviorMgr = behaviorMgr;
		mCnc = cnc;
		// The connection type is read once here and reused for the request, the CNR check and the
		// version update.
		mConnType = dataSupplier.GetConnectionType(); 
	}

	private AppInfo GetAppInfo()
	{
		// The app info comes from the package that is current at call time, converted by
		// RegisterHandler.
		AppInfo appInfo = RegisterHandler.Package2AppInfo(mPackageSupplier.GetCurrentPackage());
		return appInfo;
	}
	
	private int GetCollectTelephonyInfo()
	{
		// The global default is used when the runtime config has no collect_telephony_info value.
		WfConfDefaultsItf confDefaults = WfConfig.GetInstance().GetDefaults();		
		return mConfig.GetInt32("/wefi/runtime", "collect_telephony_info", confDefaults.GetCollectTelephonyInfo());
	}

	private void HandleMainFields(long localTime) throws WfException
	{
		// The generic fields go first; the CNR is then handled before the client hears of the
		// successful connect, and the dormant state is written last.
		HandleGenericResponse( mClient );

		long cnr = mResponse.getCnr();
		HandleCnr( localTime, cnr );

		PublicInfoRes pub = mResponse.getPub();
		String groups = mResponse.getGroups();

		mClient.ConnectHandler_OnSuccessfulConnect(mConnType, cnr, pub, groups);
		HandleDormantValue();
	}

	// Notifies the behavior manager of the CNR received for the connected WiFi BSSID
	private void HandleCnr(long localTime, long cnr )
	{
		// A CNR change is reported only for a WiFi connection, when the value is not the server's
		// default, when a BSSID was captured in InitSpecificRequest and when a behavior manager
		// exists; any one failing check drops it silently.
		if( mConnType != TConnType.CNT_WIFI )
		{
			return;
		}
		if( cnr == SERVER_SILLY_LAN_CNR )
		{
			return;
		}
		if( mBssid == null )
		{
			return;
		}

		if( mBehaviorMgr != null )
		{
			CnrChange mess = new CnrChange( localTime, mBssid, cnr );
			mBehaviorMgr.Notify( mess );
		}

	}

	private void HandleDormantValue()
	{
		// A positive suspension marks the client dormant until GMT now plus that amount, for
		// example now 1000 and suspension 300 give until 1300. Zero or a negative value writes
		// is_dormant 0 and until 0.
		long suspensionTime = mResponse.getDormantSuspensionTime();

		boolean isDormant = (suspensionTime > 0);
		long suspensionUntil = 0;
		if( isDormant )
		{
			TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
			long currentTime = timeFactory.GmtTime();
			suspensionUntil = currentTime + suspensionTime;
		}

		WfConfigKeyItf keyItf = null;
		try
		{
			String keyPath = DormantConfigKey();
			keyItf = mConfig.CreateByAbsolutePath( keyPath );
			keyItf.Open();

			keyItf.SetInt32( "is_dormant", isDormant ? 1 : 0 );
			keyItf.SetInt64("until", suspensionUntil );
		}
		catch( Throwable e )
		{
			// Any throwable, not just WfException, becomes a crash report carrying the suspension
			// value; the key is still closed in finally.
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to set dormant params:", e, "dormantSuspensionTime: " + suspensionTime);
		}
		finally
		{
			Close( keyItf );       
		}
	}

	/**
	 * Absolute config path to root of dormant information
	 */
	static private String DormantConfigKey()
	{
		// Builds "/wefi/runtime/dormant" once and caches it in the static field.
		if( DORMANT_KEY == null )
		{
			StringBuilder sb = new StringBuilder( "/wefi/runtime" );
			sb.append("/");
			sb.append( "dormant" );
			DORMANT_KEY = sb.toString();
		}

		return DORMANT_KEY;
	}

	private void HandleNetwork() throws WfException
	{
		// All listed OS codes take the same mobile path. Any other code throws, which aborts
		// HandleResponse before the log, update and runtime steps run.
		TOsCode code = mDataSupplier.GetOsCode();	
		switch(code)
		{
		case OSC_ANDROID:
		case OSC_IPAD:
		case OSC_IPHONE:
		case OSC_IPOD:
		case OSC_SYMBIAN:
		case OSC_UNKNOWN_APPLE:
		case OSC_WM_PPC:
		case OSC_WM_SMART_PHONE:
		{
			MobileNetwork mobile = mResponse.getMobileNetwork();
			HandleMobileNetwork( mobile );
			break;
		}

		default:
		{
			throw new WfException( "Cannot decide if OS code " + code + " is PC or mobile" );
		}
		}
	}
	
	private void HandleLog(long localTime, long gmtTime) throws WfException
	{
		// With no log section nothing below runs, not even the observer callback.
		wefi.cl.Log cnfig = mResponse.getLog();
		if(cnfig == null)
		{
			return;
		}

		long serverTime = cnfig.getServerTime();

		// Report server time together with local clocks
		if( (serverTime != 0) && (mBehaviorMgr != null) )
		{
			SyncTime mess = new SyncTime( localTime, gmtTime, serverTime );
			mBehaviorMgr.Notify( mess );
		}
		// The observer is called even when the server time is 0; only the SyncTime notification
		// depends on a non-zero value.
		mServerTalkerObserver.ServerTalker_OnLogConfig( serverTime );

		// Keep server time of first connect (per app version) and time elapsed since then
		String configPath = ServerTimeConnectConfigPath();
		// -1 marks "never stored". The first connect for an app version stores the server time,
		// and later ones store the gap, for example first 5000 and now 8000 give
		// since_first_connect 3000. first_connect itself is never overwritten here.
		long firstConnectServerTime = mConfig.GetInt64(configPath, "first_connect", -1);
		if (firstConnectServerTime == -1)
		{
			mConfig.SetInt64(configPath, "first_connect", serverTime);  
		}
		else
		{
			mConfig.SetInt64(configPath, "since_first_connect", serverTime-firstConnectServerTime);
		} 
	}
	
	/**
	 * The path ends with the app version, so each new version starts its own first-connect record.
	 */
	private String ServerTimeConnectConfigPath() {
		AppInfo appInfo = RegisterHandler.Package2AppInfo(mPackageSupplier.GetCurrentPackage());
		StringBuilder path = new StringBuilder("/wefi/runtime");
		path.append('/').append("server_time_connect").append('/').append(appInfo.getAppVer());
		return path.toString();
		
	}

	private void HandleMobileNetwork(final MobileNetwork res)
	{
		// A missing mobile section skips all mobile settings, including the debug-info update.
		if(res == null)
		{
			return;
		}

		RssiLimit limit = res.getWifiLimit();
		mClient.ConnectHandler_OnNetworkConfig(limit);		

		int	tplgyInterval = res.getTplgyInterval();
		// Only a positive topology interval is forwarded, so 0 or a negative value keeps whatever
		// interval the client already uses.
		if(tplgyInterval > 0)
		{
			mClient.ConnectHandler_OnTopologyInterval(tplgyInterval);
		}

		mClient.ConnectHandler_OnTrafficReductionParameters(res);

		byte doBatteryCheck = res.getDoBatteryCheck();
		// The server's battery-check byte drives the enabled flag of the debug info settings.
		UpdateDebugInfoConfig(doBatteryCheck);

	} 

	private void UpdateDebugInfoConfig(final byte doDebugInfo) {
		WfConfigKeyItf keyItf = null;
		try
		{
			StringBuilder keyPath = new StringBuilder("/wefi/runtime");
			keyPath.append("/");
			keyPath.append("debug_info_params");			
			keyItf = mConfig.CreateByAbsolutePath(keyPath.toString());
			keyItf.Open();
			// A missing value counts as 1. A stored negative value is never overwritten. Otherwise
			// the value is written only when it differs, for example stored 1 and server 0 writes
			// 0, while stored -1 stays -1.
			Integer serverEnabled = keyItf.GetInt32("enabled");
			// if no value in db yet, treat as enabled(1)
			if (serverEnabled == null)
			{
				serverEnabled = 1;
			}
			if (serverEnabled >= 0 && serverEnabled != doDebugInfo) 
			{
				keyItf.SetInt32("enabled", doDebugInfo);
			}
		}
		catch(WfException e)
		{
			WfLog.Warn(mModule, "UpdateDebugInfoConfig failed: " + e.toString());
		}
		finally
		{
			Close(keyItf);
		}
	}

	private void HandleUpdate()
	{
		// Update problems are logged only, so a bad update section never fails the connect.
		Update update = mResponse.getUpdate();
		try
		{
			DoHandleUpdate( update );
		}
		catch( WfException e )
		{
			WfLog.Warn( mModule, "Problem handling Update notification: " + e.toString());
		}    
	}

	private void DoHandleUpdate(final Update res) throws WfException
	{
		// no update info from server
		if(res == null)
		{
			return;
		}

		// get version updater instance and use it to handle update info from server
		WfVersionUpdater updater = WfVersionUpdater.GetInstance();
		// The updater receives the connection type fixed at construction.
		updater.HandleVersionUpdate(res, mConnType);
	}

	private void UpdateCreateExtraVirtualSessions()
	{
		// The config default is 0. Config and the AP manager change only when the value differs,
		// and any throwable is logged and swallowed.
		int newValue = mResponse.getCreateExtraVirtualSessions() ? 1 : 0;

		try
		{
			// Get the old value from the config
			int oldValue = mConfig.GetInt32("/wefi/runtime","createExtraVirtualSessions",0);

			if(oldValue != newValue)
			{
				mConfig.SetInt32("/wefi/runtime","createExtraVirtualSessions", newValue);
				mApMgr.SetCreateExtraVirtualSessions(newValue);
			}
		}
		catch(Throwable t)
		{            
			WfLog.Warn(mModule, "Failed to set createExtraVirtualSessions in config: "+t.toString());
		}
	}

	private void UpdateShortCellSessionDuration()
	{
		int newValue = mResponse.getShortCellSessionDuration();

		try
		{
			// With no stored value the default 15 is compared, so a server value of 15 on a fresh
			// config writes nothing and does not call the AP manager.
			int oldValue = mConfig.GetInt32("/wefi/runtime","shortCellSessionDuration",15);
			if(oldValue != newValue)
			{
				mConfig.SetInt32("/wefi/runtime","shortCellSessionDuration", newValue);
				mApMgr.SetShortCellSessionDuration(newValue);
			}
		}
		catch(Throwable t)
		{            
			WfLog.Warn(mModule, "Failed to set shortCellSessionDuration in config: "+t.toString());
		}
	}
	
	
	private void HandleRuntimeParams() throws WfException
	{

		// These two run before the site list is checked, so they apply even when the list is
		// rejected.
		UpdateCreateExtraVirtualSessions();
		UpdateShortCellSessionDuration();

		// An invalid or missing site list returns here, which also skips the bandwidth URL and
		// latency host updates below.
		ArrayList<VerSite> verSites = wefi.cl.WeFiHesConv.ToList(mResponse.getVerSite());

		if(!IsValidVerSiteList(verSites))
		{
			return;
		}
		// List of sites is good. Write out to config if needed

		ArrayList<WfVerificationSiteItf> changed = null;
		WfVerificationSiteArrayItf sites = null;
		WfRuntimeConfigItf config = null;
		WfConfigWrapper wrapper = WfConfigWrapper.Create(mConfig);
		try
		{     
			config = wrapper.GetRuntimeConfig();
			config.Open();

			// Sites are opened after the runtime config, and CloseKeys closes them in reverse
			// order.
			sites = config.GetOrCreateVerificationSites();
			if( sites == null )
			{
				throw new WfException("Could not get (or create) old ver site list");
			}

			sites.Open();

			// Null when the configured list already matches the server list; otherwise it holds
			// the newly written sites.
			changed = DoHandleVerSites(verSites, sites);

			String vnCellUrl   = mResponse.getCellBwUrl();
			String vnWifiUrl   = mResponse.getWifiBwUrl();
			UpdateBandwidthUrls(config, vnCellUrl, vnWifiUrl);

			String latencyHost = mResponse.getLatencyHost();
			UpdateLatencyHost( config, latencyHost );
		}
		catch(WfException ex)
		{
			// The original exception text is kept in the new message, and the keys are still
			// closed by finally.
			throw new WfException("Failed to update run tume data: "+ex.toString());
		}
		finally
		{
			CloseKeys(sites, config);
		}
		// The service detector is told only after the keys are closed, and only when the site list
		// was rewritten.
		if(changed != null)
		{
			// Run time config has changed, and is persistent
			// Now update service detector about config change
			mServiceDetector.OnConfigurationChange(changed);
		}
	}

	/**
	 * Either key may be null when an earlier step failed; only the opened ones are closed.
	 */
	private static void CloseKeys(WfVerificationSiteArrayItf sites, WfRuntimeConfigItf config)
	{
		if(sites!= null)
		{
			sites.Close();
		}

		if(config!= null)
		{
			config.Close();
		}
	}

	// Handle wefi.cl.Uxt structure
	private void HandleUxt() throws WfException
	{
		// A null UXT section is handled by UpdateUxtConfig, which then writes nothing.
		Uxt uxt = mResponse.getUxt();
		UpdateUxtConfig(uxt);
	}

	private void UpdateUxtConfig(final Uxt uxt) throws WfException
	{

		if(uxt == null)
		{
			return;

		}
		WfConfigKeyItf uxtConfigKey = null;
		StringBuilder keyPath = new StringBuilder("/wefi/runtime");
		keyPath.append("/");
		keyPath.append("uxt");
		String uxtRoot = keyPath.toString();
		try{

			// Unlike the other sections, this only looks up an existing key. If the uxt key is
			// absent, nothing is written and no error is raised.
			uxtConfigKey = mConfig.GetItemByAbsolutePath( uxtRoot );
			if( uxtConfigKey != null )
			{
				uxtConfigKey.Open();
				// enabled is always written, but the other limits only when it is non-zero, so
				// disabling keeps the old limits.
				uxtConfigKey.SetInt32("enabled", uxt.getEnable());
				if(uxt.getEnable() != 0)
				{
					uxtConfigKey.SetInt32("max_size_bytes", uxt.getMaxSize());
					uxtConfigKey.SetInt32("max_age_hours", uxt.getMaxAgeHours());
					uxtConfigKey.SetInt32("use_cell", uxt.getUseCell());
					uxtConfigKey.SetInt32("reportedNetworksType", uxt.getReportedNetworksType());
					uxtConfigKey.SetInt32("appSessions", uxt.getAppsSessions());
					uxtConfigKey.SetInt32("precise_locations_list", uxt.getCollectPreciseLocations());
					uxtConfigKey.SetInt32("precise_location_min_accuracy", uxt.getPreciseLocationMinAccuracy());
				}
				// The entropy value is the local time, written each time the key exists.
				uxtConfigKey.SetInt64("entropy", TimeGlobals.GetFactory().LocalTime());
			}
		}        
		catch(WfException e)
		{
			WfLog.Warn(mModule, "Failed to set config value under " + uxtRoot);
		}
		finally
		{
			Close(uxtConfigKey);
		}
	}

	// handle offload configuration
	private void HandleOffloadConf() throws WfException
	{
		OffloadConf offloadConf = mResponse.getOffloadConf();
		if(offloadConf != null){
			WfConfigKeyItf offloadConfigKey = null;
			StringBuilder keyPath = new StringBuilder("/wefi/preferences");
			keyPath.append("/");
			keyPath.append("offload");
			String offloadRoot = keyPath.toString();

			try{
				// This section lives under preferences, not runtime, and every field is
				// overwritten from the server on each connect.
				offloadConfigKey = mConfig.CreateByAbsolutePath( offloadRoot );
				if( offloadConfigKey != null )
				{
					offloadConfigKey.Open();
					offloadConfigKey.SetInt32("enabled",offloadConf.getEnable());					
					offloadConfigKey.SetString("url_v3", offloadConf.getUrl());
					offloadConfigKey.SetInt32("isSSL", offloadConf.getIsSSL());
					offloadConfigKey.SetInt32("port", offloadConf.getPort());	
					offloadConfigKey.SetInt64("default_quota_size", offloadConf.getDefaultQuotaSize());				
					offloadConfigKey.SetInt32("offload_plan_flags", offloadConf.getOffloadPlanFlags());
					offloadConfigKey.SetInt32("response_timeout", offloadConf.getResponseTimeout());
					offloadConfigKey.SetInt32("request_retries", offloadConf.getRequestRetries());
					offloadConfigKey.SetString("url_path", offloadConf.getUrlPath());
					offloadConfigKey.SetInt32("time_from_last_conn_sec", offloadConf.getTimeFromLastConnection());
					offloadConfigKey.SetInt32("sms_per_day", offloadConf.getSmsPerDay());
					offloadConfigKey.SetInt32("sms_postpone_time", offloadConf.getSmsPostponeTime());
					offloadConfigKey.SetString("mdn_verification_number", offloadConf.getSmsVerificationNumber());
					offloadConfigKey.SetString("events_url", offloadConf.getEventsUrl());
					offloadConfigKey.SetInt32("events_port", offloadConf.getEventsPort());
					offloadConfigKey.SetString("events_url_path", offloadConf.getEventsUrlPath());
					offloadConfigKey.SetInt32("events_file_max_size", offloadConf.getEventsFileMaxSize());
					offloadConfigKey.SetInt32("events_file_max_days", offloadConf.getEventsFileMaxDays());
					offloadConfigKey.SetInt32("events_flags", offloadConf.getEventsFlags());
					offloadConfigKey.SetInt64("entropy", TimeGlobals.GetFactory().LocalTime());
				}
			}
			catch(WfException e)
			{
				WfLog.Warn(mModule, "Failed to set config value under " + offloadRoot);
			}
			finally
			{
				Close(offloadConfigKey);
			}
		}		
	}
	
	// Handle wefi.cl.Floodgate structure
	private void HandleFloodgate() throws WfException
	{
		Floodgate floodgate = mResponse.getFloodgate();
		UpdateFloodgateConfig(floodgate);
	}

	private void UpdateFloodgateConfig(final Floodgate floodgate) throws WfException
	{
		if(floodgate == null)
		{
			return;
		}

		WfConfigKeyItf floodgateKey = null;
		String floodgateRoot = FloodgateRoot();
		try
		{
			// There is no catch here, so a config error propagates through HandleFloodgate and
			// aborts HandleResponse; finally still closes the root key.
			floodgateKey = mConfig.CreateByAbsolutePath(floodgateRoot);
			floodgateKey.Open();

			// Each channel goes to its own sub key, and a null channel is skipped and keeps its
			// stored limits.
			UpdateFloodgateChannel(floodgate.getWifi(), floodgateKey, "wifi");
			UpdateFloodgateChannel(floodgate.getCell(), floodgateKey, "cell");
		}
		finally
		{
			Close(floodgateKey);
		}
	}

	private static String FloodgateRoot()
	{

		StringBuilder sb = new StringBuilder();
		sb.append("/wefi/runtime");
		sb.append('/').append("floodgate");
		return sb.toString();
	}  
	private static String BehaviorRoot()
	{

		StringBuilder sb = new StringBuilder();
		sb.append("/wefi/runtime");
		sb.append('/').append("behavior");
		return sb.toString();
	}      
	// Update MaxTraffic values under rootKey/subKeyName
	private void UpdateFloodgateChannel(final MaxTraffic mt, WfConfigKeyItf rootKey, final String subKeyName) throws WfException
	{
		if(mt == null)
		{
			return;
		}

		WfConfigKeyItf keyItf = null;
		try
		{
			// The sub key is closed in this finally, before the caller closes the root key.
			keyItf = rootKey.CreateSub(subKeyName);
			keyItf.Open();

			keyItf.SetInt64("day", mt.getDay());
			keyItf.SetInt64("week", mt.getWeek());
			keyItf.SetInt64("month", mt.getMonth());
		}
		finally
		{
			Close(keyItf);
		}

	}

	private static void Close(WfConfigKeyItf keyItf)
	{
		if(keyItf != null)
		{    
			keyItf.Close();
		}
	}

	/**
	 * Both URLs pass through the security edit first. A change is noticed only where both the
	 * stored and new URL are non-null. If either differs, both are written together, for example
	 * same cell and new wifi rewrites both. The caller ignores the return value.
	 */
	private boolean UpdateBandwidthUrls(WfRuntimeConfigItf config, final String cellUrl, final String wifiUrl) throws WfException
	{
		boolean updated = false;
		String cellUpdatedUrl = WfHttpUtils.EditUrlBySecurity(cellUrl, false);
		String wifiUpdatedUrl = WfHttpUtils.EditUrlBySecurity(wifiUrl, false);
		String currentCellUrl = config.GetCellBandwidthTestUrl();
		String currentWifiUrl = config.GetWifiBandwidthTestUrl();


		// Server could send null
		if( (currentCellUrl != null) && (cellUpdatedUrl != null) )
		{
			updated |= !cellUpdatedUrl.equals( currentCellUrl );
		}
		if( (currentWifiUrl != null) && (wifiUpdatedUrl != null) )
		{
			updated |= !wifiUpdatedUrl.equals( currentWifiUrl );
		}

		if( updated )
		{
			config.SetBandwidthTestUrls( cellUpdatedUrl, wifiUpdatedUrl );
		}

		return updated;
	}

	private boolean UpdateLatencyHost(WfRuntimeConfigItf config, final String latencyHost) throws WfException
	{
		// Both null counts as the same; stored null with a new value, or a stored value with a new
		// null, counts as different and writes the new value, which may be null. Equal strings
		// change nothing.
		String updatedHost = WfHttpUtils.EditUrlBySecurity( latencyHost, false );
		String currentHost = config.GetLatencyHost();

		// Server is not required to provide latency hostname, so it can be null

		boolean different = true;
		if( currentHost == null )
		{
			if( updatedHost == null )
			{
				different = false;
			}
		}
		else
		{
			if( updatedHost == null )
			{
				// Given different because present but not received
			}
			else if( updatedHost.equals(currentHost) )
			{
				different = false;
			}
		}

		if( different )
		{
			config.SetLatencyHost( updatedHost );

			// Notify observer of the new host at once
			mServerTalkerObserver.ServerTalker_OnLatencyHost( updatedHost );
		}

		return different;
	}

	private ArrayList<WfVerificationSiteItf>DoHandleVerSites(final ArrayList<VerSite> res, WfVerificationSiteArrayItf sites) throws WfException
	{
		// When anything differs, the stored list is cleared and rebuilt in server order, and each
		// site is also collected for the service detector.
		ArrayList<WfVerificationSiteItf> ret = null;

		// Handle server struct 
		if(VerSiteListChange(res, sites))
		{   
			ret = new ArrayList<WfVerificationSiteItf>();
			sites.RemoveAll();

			for(int i = 0, n = res.size(); i<n; i++)
			{
				VerSite verSite = res.get(i);
				AppendSite(verSite, sites, ret);
			}
		}

		return ret;
	}

	private boolean IsValidVerSiteList(final ArrayList<VerSite> res) throws WfException
	{
		// The do-while(false) allows an early break. Null returns false without a warning, and an
		// empty list is rejected with one. Each site needs non-empty name, url and path. A null
		// body requires a header name and value, and a zero-length body is rejected. The first bad
		// site stops the check.
		boolean validList = false;
		do
		{
			if(res == null)
			{
				break;
			}
			// verify at least one site present
			validList = true;
			int num = res.size();
			if(num <= 0)
			{
				WfLog.Warn(mModule, "Bad Ver List size: "+num);
				validList = false;
				break;
			}

			for(int i = 0; i < num; i++)
			{
				VerSite site = res.get(i);

				// common mandatory fields

				String name = site.getName();
				if(!VerifyNonEmptyString(site, "name", name))
				{
					validList = false;
					break;
				}

				String url = site.getUrl();
				if(!VerifyNonEmptyString(site, "url", url))
				{
					validList = false;
					break;
				}
				String path = site.getPath();
				if(!VerifyNonEmptyString(site, "path", path))
				{
					validList = false;
					break;
				}

				// either fixed body or specific header fields
				byte[] body = site.getBody();
				if(body == null)
				{
					String hdrName = site.getHdrName();
					if(!VerifyNonEmptyString(site, "hdrName", hdrName))
					{
						validList = false;
						break;
					}        

					String hdrVal = site.getHdrValue();
					if(!VerifyNonEmptyString(site, "hdrValue", hdrVal))
					{
						validList = false;
						break;
					}        
				}
				else
				{            
					if(body.length == 0)
					{
						validList = VerSiteError("body specified with 0 length");
						break;
					}
				}
			}
		}while(false);

		return validList;

	}
	// Report error and return false
	private static boolean VerSiteError(final String txt)
	{
		// Always returns false after logging, so callers can assign its result directly.
		boolean ret = true;
		String err = "Corrupted site: " + txt;
		WfLog.Warn(mModule, err);
		ret = false; 
		return ret;
	}
	/**
	 * Null and "" are both treated as missing and logged with the field name.
	 */
	private static boolean VerifyNonEmptyString(final VerSite site, final String name, final String val)
	{
		boolean valid = true;  
		if(val == null || val.length() == 0)
		{
			StringBuilder sb = new StringBuilder(name);
			sb.append(" is missing");
			valid = VerSiteError(sb.toString());
		}
		return valid;
	}

	private boolean VerSiteListChange(final ArrayList<VerSite> res, WfVerificationSiteArrayItf arr) throws WfException
	{
		boolean diff = false;
		do
		{
			// A size mismatch is a change at once. Equal sizes require every server site to find
			// an identical configured site by name.
			int nConfig = res.size();
			// Lists of different sizes are different
			if( arr.Size() != nConfig )
			{
				diff = true;
				break;
			}

			// Otherwise look up each server site in the configured list.
			for(int i = 0; i < nConfig; i++)
			{
				VerSite site = res.get(i);
				// Will find and compare valid items only
				if(VerSiteChange(site, arr))
				{
					diff = true;
					break;
				}
			}

		}while(false);

		return diff;
	}

	/**
	 * Iterates over the configured list and searches for specific site name. If name is not found - returns true (it is surely a change). If name found, compares url, body len and body or header fields
	 */
	private boolean VerSiteChange(final VerSite fromServer, WfVerificationSiteArrayItf arr) throws WfException
	{
		// Only the first configured site with the server site's name is compared. If no name
		// matches, findCompare stays true and the site counts as changed.
		boolean diff = false;
		boolean findCompare = true;
		int i = 0;
		int n = arr.Size();
		for(; i<n; i++)
		{
			WfVerificationSiteItf site = arr.GetSite(i);
			final String runtimeName = site.GetName();
			final String serverName = fromServer.getName();

			boolean siteMatch = IsSame(runtimeName, serverName);
			if(!siteMatch)
			{
				continue;
			}

			// find site by name, now compare fields
			do
			{
				// compare url
				String urlMine = site.GetUrl();                
				// The stored URL is the one built by VerSiteUrl in AppendSite, so the server host
				// and path are rebuilt the same way before comparing.
				String urlServer = VerSiteUrl(fromServer.getUrl(), fromServer.getPath());
				boolean urlMatch = IsSame(urlMine, urlServer);                

				if(!urlMatch)
				{
					diff = true;
					break;
				}
				int bodyMineLen = site.GetExpectedBodyLength();
				byte[] vssBody = fromServer.getBody();
				// A null server body counts as length 0, the same as a foreign site with no stored
				// body.
				int bodyServerLen = vssBody == null ? 0 : vssBody.length;
				if(bodyMineLen != bodyServerLen)
				{
					diff = true;
					break;
				}

				if(bodyServerLen == 0)
				{
					String expectedHdrName = site.GetExpectedHeaderName();
					String serverHdrName = fromServer.getHdrName();
					WfLog.Debug("InternetTester", ("ExpectedHeaderName=" + expectedHdrName + ", FromServer=" +  serverHdrName));
					if(!IsSame(expectedHdrName, serverHdrName))
					{
						diff = true;
						break;
					}   
					String expectedHdrVal = site.GetExpectedHeaderValue();
					String serverHdrVal = fromServer.getHdrValue();
					WfLog.Debug("InternetTester", ("ExpectedHeaderVal=" + expectedHdrVal + ", FromServerVal=" +  serverHdrVal));
					if(!IsSame(expectedHdrVal, serverHdrVal))
					{
						diff = true;
						break;
					}
				}
				else
				{
					// Both lengths are equal here, so the loop reads both arrays within range.
					byte[] vrs = site.GetExpectedBody();
					for(int j = 0; j < bodyServerLen; j++)
					{
						if(vssBody[j] != vrs[j])
						{
							diff = true;
							break;
						}
					}
				}
			}while(false);

			// site was found and compared
			findCompare = false;
			break;

		} // for(;;)
		// We should return diff even if site not found, i.e. diff is true
		if(findCompare)
		{
			diff = true;
		}
		return diff;
	}

	/**
	 * Adds a single site to the config array and to the list of VerificationSiteItf(s) for use by service detector. Sites with a body are home sites, the others are foreign sites.
	 */
	private void AppendSite(VerSite lst, WfVerificationSiteArrayItf arr, ArrayList<WfVerificationSiteItf> wfvs) throws WfException
	{
		// Make sure that mandatory fields are available
		String vsname = lst.getName();
		// The mandatory fields are checked again while writing; a missing one throws, and
		// HandleRuntimeParams wraps that error.
		final String url = lst.getUrl(); 
		final String path = lst.getPath();
		if((vsname == null || vsname.length() == 0) || (url == null || url.length() == 0) || (path == null || path.length() == 0))
		{
			throw new WfException("Corrupted VerSite: mandatory fields are missing");
		}
		// The URL is built from host and path once and shared by the stored entry and the returned
		// entry.
		final String vurl = VerSiteUrl(url, path);

		byte[] body = lst.getBody();
		// Handle home or foreign site
		if(body != null)
		{
			AppendHomeSite(vsname, vurl, lst, arr, wfvs);
		}
		else
		{
			AppendForeignSite(vsname, vurl, lst, arr, wfvs);
		}
	}
	/**
	 * Appends a home site (with expected body) to the config array and adds it to the list which is eventually returned to the service detector.
	 */
	private void AppendHomeSite(final String name, final String url, VerSite lst, WfVerificationSiteArrayItf vsConfig, ArrayList<WfVerificationSiteItf> wfvs) throws WfException
	{
		// The site is appended at the current end of the config array, so server order is kept.
		// The same body array goes into the returned list.
		byte[] body = lst.getBody();
		int bodyLen = body.length;
		int pos = vsConfig.Size();
		vsConfig.AddHomeSite(pos, name, url, body, bodyLen);
		final WfVerificationSite site = WfVerificationSite.CreateHome(name, url, body, bodyLen);
		wfvs.add(site);
	}  
	/**
	 * Appends a foreign site (with expected header name and value) to the config array and adds it to the list. Missing header name or value is thrown as exception.
	 */
	private void AppendForeignSite(final String name, final String url, VerSite lst, WfVerificationSiteArrayItf arr, ArrayList<WfVerificationSiteItf> wfvs) throws WfException
	{
		String hdrName = lst.getHdrName();
		String hdrVal = lst.getHdrValue();
		// A site with neither body nor both headers throws here; the stored list has already been
		// cleared by DoHandleVerSites.
		if((hdrName == null || hdrName.length() == 0) || (hdrVal == null || hdrVal.length() == 0))
		{
			throw new WfException("Corrupted VerSite: no body nor header");
		}
		// Appended at the end, like home sites.
		int pos = arr.Size();
		arr.AddForeignSite(pos, name, url, hdrName, hdrVal);

		final WfVerificationSite site = WfVerificationSite.CreateForeign(name, url, hdrName, hdrVal);
		wfvs.add(site);
	}

	/**
	 * Used both when storing and when comparing, so stored and compared URLs match in form.
	 */
	private static String VerSiteUrl(final String host, final String path)
	{
		return WfHttpUtils.ReplaceHostAndBuildUrlBySecurity(host, path);
	}

	/**
	 * Equality that accepts nulls: both null gives true, one null gives false, otherwise
	 * String.equals.
	 */
	private static boolean IsSame(final String lhs, final String rhs)
	{
		boolean ret = false;
		do
		{
			if( lhs == null )
			{
				if( rhs == null )
				{
					ret = true;
				}
				break;
			}
			else
			{
				if( rhs == null )
				{
					break;
				}
			}

			ret = lhs.equals( rhs );

		} while(false);

		return ret;
	}

	@Override
	public Object GetGenericRequest()
	{
		// Writes the cnc to the flow log each time the request is fetched.
		FlowLogger.i(mModule, " [CNC=" ,mCnc, "]" );
		return mRequest;
	}

	@Override
	public Object GetGenericResponse()
	{
		return mResponse;
	}

	@Override
	public TServerTalkerProgress ProgressReportCode()
	{
		// The progress step reported while this handler runs.
		return TServerTalkerProgress.STP_SEND_CONNECT;
	}

	// Dependencies
	private ServerTalkerDataSupplierItf mDataSupplier;
	private WfPackageSupplierItf mPackageSupplier;
	private ServerTalkerObserverItf mServerTalkerObserver;
	private ApMgrItf mApMgr;
	private ConnectHandlerClientItf mClient;
	private ServiceDetectorItf mServiceDetector;
	private WfConfigItf mConfig;
	private BehaviorMgrItf mBehaviorMgr;
	/**
	 * Copied from the factory argument into every request.
	 */
	private long mCnc;
	/**
	 * Set by InitSpecificRequest and read by HandleCnr; null when no access point was connected.
	 */
	private Bssid mBssid;
	private TConnType mConnType;

	// Messages
	private ReqConnectV10 mRequest;
	/**
	 * Set by HandleResponse; each response helper reads it, so they are only valid after that
	 * assignment.
	 */
	private ResConnectV10 mResponse;
}

package com.bratenor.behave;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.CnuChange;
import com.bratenor.behave.notif.ConnectedDevices;
import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.behave.notif.TrafficApplications;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.TrafficWimax;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import java.util.ArrayList;
import java.util.Map;
import uxt.WfUxtItf;

class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf,WfLocationMgrObserverItf {
	
	private WifiMeasurement mWiFiMeasurement = null;
	private CellMeasurement mCellMeasurement = null;
	private WimaxMeasurement mWimaxMeasurement = null;
	private BehaveParams mPersist = null;
	private boolean mWeFiStarted = false;
	private IncompleteMeasurements mIncompleteMeasurements;	
	
	private long mLastTrafficSaveTimeMilli;

	private WfSampleList mTrafficSampleList;
	private WfUxtItf mUxt;
	private boolean mWefiTrafficExceedingConnectionTrafficAlreadyReported;

	private String WeFiConnectingResultLog(final WeFiConnectingResult notif )
	{
		return "WeFiConnectingResult notification: result = " + notif.Result() + ", cnr=" + notif.GetCnr() + 
		", bssid=" + BssidString(notif.GetBssid()) + ", rssi=" + notif.GetRssi_dBm() + 
		", wefiState=" + mIncompleteMeasurements.mWeFiState +
		", virtual session=" + notif.VirtualSession();		
	}
	
	// Traffic
	
	private int Handle(final TrafficCell notif )
	{
		if (WfLog.mLevel >= 5) {
			WfLog.Noise("BehaviorMgr", TrafficCellLog(notif));
		}
		// The mUxt call is made inside the lock here, while the WiFi handler makes it before
		// locking.
		synchronized(this) {
			long localTimeMsSince1970 = notif.LocalTimeMsSince1970();
			long rx = notif.ReceivedBytes();
			long tx = notif.SentBytes();
			int usedApi = notif.UsedApi();
			mUxt.OnCellTraffic(rx, tx, localTimeMsSince1970);
			return HandleTrafficCell(localTimeMsSince1970, rx, tx, usedApi);
		}
	}
	
	private int Handle(final TrafficWimax notif )
	{
		if (WfLog.mLevel >= 5) {
			WfLog.Noise("BehaviorMgr", TrafficWimaxLog(notif));
		}
		synchronized(this) {
			return HandleTrafficWimax(notif.LocalTimeMsSince1970(),
					notif.ReceivedBytes(),
					notif.SentBytes(),
					notif.UsedApi());
		}
	}
	
	private static Traffic NotSentIgnoreGlitchesTraffic(final LayerTwoConn session)
	{
		return session.NotSentYet().mIgnoreGlitchesTraffic;
	}

	private void SaveTraffic(long localTimeMsSince1970)
	{
		MsrBase current = GetCurrentConnectionMeasurement();
		// Interval between persisting incomplete measurements.
		long intervalMsec = 60 * 1000;	// default: minute
		if(current != null)
		{
			long age = localTimeMsSince1970 - current.crTmLcl;
			if (age < 60 * 1000) {
				intervalMsec = 10 * 1000;	// first minute: 10 sec
			}
		}
		else
		{
			if(WfLog.mLevel >= 2)
			{
				WfLog.Warn("BehaviorMgr", "No current measurement while saving traffic");
			}
			
		}
		
		// Example: a measurement created at t=0 with the last save at t=30 s saves again at t=40
		// s; after the first minute the gap must reach 60 s. With no current measurement the 60 s
		// interval is used.
		if (localTimeMsSince1970 - mLastTrafficSaveTimeMilli >= intervalMsec) {
			if (WfLog.mLevel >= 5) {
				WfLog.Noise("BehaviorMgr", "persist session traffic" + ", time " + localTimeMsSince1970);
			}
			// The save time is updated before storing, so a failing store is not retried until the
			// next interval.
			mLastTrafficSaveTimeMilli = localTimeMsSince1970;
			mIncompleteMeasurements.StoreSelf();
		}
	}
	private void CheckIfWefiTrafficExceedsCurrentConnectionTraffic(
			TConnType trafficType,
			final LayerTwoConn session,
			long localTimeMsSince1970)
	{
		LayerTwoConn wefiTraffic = mIncompleteMeasurements.mWeFiOwnTraffic;
		long crTmLcl = 0;
		if(trafficType == TConnType.CNT_WIFI)
		{
			crTmLcl = mWiFiMeasurement.crTmLcl;
		}
		else if(trafficType == TConnType.CNT_CELL)
		{
			crTmLcl = mCellMeasurement.crTmLcl;
		}
		else if(trafficType == TConnType.CNT_WIMAX)
		{
			crTmLcl = mWimaxMeasurement.crTmLcl;
		}
		// crTmLcl stays 0 for any other type, including the CNT_NONE used for WeFi own traffic, so
		// that traffic is never checked here.
		if(crTmLcl > 0)
		{
			long measurementAge = localTimeMsSince1970 - crTmLcl;
			// Compared only once the measurement is older than 300 s; the flag set below stops any
			// later report for the life of this object.
			if(measurementAge > 300L * 1000L)
			{
				if(!mWefiTrafficExceedingConnectionTrafficAlreadyReported)
				{
					Traffic mySession = NotSentIgnoreGlitchesTraffic(session); 
					Traffic myWeFiTraffic = NotSentIgnoreGlitchesTraffic(wefiTraffic);
					if((mySession.mRx < myWeFiTraffic.mRx) || (mySession.mTx < myWeFiTraffic.mTx))
					{
						StringBuilder builder = new StringBuilder("<< ");
						boolean serious = false;
						if(mySession.mRx < myWeFiTraffic.mRx)
						{
							serious = true;
							builder.append(TConnTypeStr(trafficType));
							builder.append(" rx = ");
							builder.append(mySession.mRx);
							builder.append(", WeFi rx = ");
							builder.append(myWeFiTraffic.mRx);
						}
						builder.append(" >><< ");
						if(mySession.mTx < myWeFiTraffic.mTx)
						{
							serious = true;
							builder.append(TConnTypeStr(trafficType));
							builder.append(" tx = ");
							builder.append(mySession.mTx);
							builder.append(", WeFi tx = ");
							builder.append(myWeFiTraffic.mTx);
						}
						builder.append(" >>");
						mWefiTrafficExceedingConnectionTrafficAlreadyReported = true;
						if(serious)
						{
							long diffRx = myWeFiTraffic.mRx -  mySession.mRx;
							long diffTx = myWeFiTraffic.mTx -  mySession.mTx;
							// Thresholds in bytes: rx must exceed 1024 * 1024 = 1048576 and tx 500
							// * 1024 = 512000 before a crash report is made; smaller excesses only
							// log a warning.
							final long OneMBit = 1024L * 1024L;
							final long fiftyKbit = 500L * 1024L;
							if((diffRx > OneMBit) || (diffTx > fiftyKbit))
							{
								// serious problem
								CrossDevException exc = new CrossDevException("WeFi Traffic exceeds channel traffic");
								WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WeFi Traffic exceeds channel traffic", exc, builder.toString());
							}
							WfLog.Warn("BehaviorMgr", "WeFi Traffic exceeds channel traffic: " + builder.toString());
						}
					}
				}
			}
		}
	}

	
	private int HandleTrafficCurrentConnection(
			TConnType trafficType,
			boolean isWeFiTraffic,
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi,
			LayerTwoConn session,
			boolean trafficBelongsToCurrentConnection,
			ConnMeasurement connMsr)
	{
		// Returns 0 only when the sample was used to start or update the session; invalid,
		// out-of-order or other-connection samples return 1.
		int result = 1;
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", new StringBuilder(TrafficType(trafficType, isWeFiTraffic))
				.append(" traffic: ")
				.append("time=").append(localTimeMsSince1970)
				.append(", rx=").append(rx)
				.append(", tx=").append(tx));
		}
		boolean ignoreTraffic = !IsValidTraffic(rx, tx);
		if(ignoreTraffic)
		{
			if(trafficBelongsToCurrentConnection)
			{
				StringBuilder infoBuilder = new StringBuilder("Invalid ")
					.append(TrafficType(trafficType, isWeFiTraffic))
					.append(" traffic notification: rx=").append(rx)
					.append(", tx=").append(tx)
					.append(". Ignoring notification.");
				String info = infoBuilder.toString();
				if(WfLog.mLevel >= 4)
				{
					WfLog.Debug("BehaviorMgr", info);
				}
				session.mLastTrafficZeroIgnored = true;
				if(connMsr != null)
				{
					// Capabilities and extended capabilities
					int capex = 0;
					// Capex values 1 and 4 record which counter was zero; connMsr is null for WeFi
					// own traffic, so no capex is set then.
					if(rx == 0)
					{
						// bit 0: rx is zero
						capex = SetBit(1, capex);					
					}
					if(tx == 0)
					{
						// bit 2: tx is zero
						capex = SetBit(4, capex);
					}
					SetCapex(connMsr, capex);
				}
			}
		}
		else
		{
			// Good traffic
			if(trafficBelongsToCurrentConnection)
			{
				session.mLastTrafficZeroIgnored = false;
				if(session.TrafficMakesSense())
				{
					// check update time
					long lastTime = session.GetLastUpdate();	// existing
					// An equal timestamp is accepted; only a strictly older one is dropped.
					if (lastTime > localTimeMsSince1970)
					{
						if (WfLog.mLevel >= 4) {
							WfLog.Debug("BehaviorMgr", new StringBuilder("Traffic update out of order, ignored: ")
							.append("last time=").append(lastTime)
							.append(", current time=").append(localTimeMsSince1970));
						}
					}
					else
					{
						int capex = session.SetTotalAndThroughput(localTimeMsSince1970, rx, tx, usedApi);
						if(connMsr != null)
						{
							SetCapex(connMsr, capex);
						}
						result = 0;
						if(!isWeFiTraffic)
						{
							mTrafficSampleList.HandleTraffic(trafficType, localTimeMsSince1970, rx, tx);
						}
		
						if (WfLog.mLevel >= 5) {
							WfLog.Noise("BehaviorMgr", TrafficLog(TrafficType(trafficType, isWeFiTraffic) + 
									" measurement: " +
									" traffic not yet sent: " , NotSentIgnoreGlitchesTraffic(session)));
						}
						if (WfLog.mLevel >= 4) {
							// Runs only at log level 4 or higher, so the comparison and any crash
							// report depend on the log level.
							CheckIfWefiTrafficExceedsCurrentConnectionTraffic(trafficType, session, localTimeMsSince1970);
						}
					}
				}
				else
				{
					// The first valid sample only sets the baseline, because a throughput needs
					// two samples.
					session.InitTrafficAndStartMeasuringThroughput(localTimeMsSince1970, new Traffic(rx, tx, usedApi));
					result = 0;
				}
				// Marked as sensible after any valid sample of this connection, including an
				// out-of-order one.
				session.SetTrafficMakesSense(true, TSessionTrafficStatus.STS_OK, "");
			}
			else
			{
				// traffic for another connection type. ignore.
				if (WfLog.mLevel >= 4) {
					WfLog.Debug("BehaviorMgr", new StringBuilder(TrafficType(trafficType, isWeFiTraffic)).append(" traffic notification not of current connection."));
				}
			}
			// Runs for every valid sample, even one not of the current connection.
			SaveTraffic(localTimeMsSince1970);
		}
		return result;
	}

	private int HandleTrafficCell(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		CellMeasurement connMsr = mCellMeasurement;
		return HandleTrafficCurrentConnection(TConnType.CNT_CELL, false, localTimeMsSince1970, rx, tx, usedApi, mIncompleteMeasurements.mCellSession, InCellMeasurement(), connMsr);
	}
	
	private int HandleTrafficWimax(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		WimaxMeasurement connMsr = mWimaxMeasurement;
		return HandleTrafficCurrentConnection(TConnType.CNT_WIMAX, false, localTimeMsSince1970, rx, tx, usedApi, mIncompleteMeasurements.mWimaxSession, InWimaxMeasurement(), connMsr);
	}

	private int HandleWeFiOwnTraffic(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		LayerTwoConn session = mIncompleteMeasurements.mWeFiOwnTraffic;
		// Consider initialization
		Traffic total = session.GetTotal();
		// A zero rx total means no baseline yet; the same sample is then passed on below with the
		// session already initialized.
		if(total.mRx == 0)
		{
			// zero.
			// cannot use to compute throughput yet.
			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", new StringBuilder("WeFi own traffic zero: init to current value, ").append("rx=").append(rx).append(", tx=").append(tx).append(", usedApi=").append(usedApi));
			}
			InitWefiOwnTraffic(localTimeMsSince1970, new Traffic(rx, tx, usedApi));
		}
		// WeFi own traffic always counts as belonging to the current connection and never feeds
		// the sample list.
		return HandleTrafficCurrentConnection(TConnType.CNT_NONE, true, localTimeMsSince1970, rx, tx, usedApi, session, true, null);
	}
	
	private String WefiTrafficLog(final ApplicationTraffic wefiTraffic)
	{
		return TrafficLog("WeFi Traffic:", new Traffic(wefiTraffic.Rx(), wefiTraffic.Tx(), wefiTraffic.UsedApi()));
	}

	private String TrafficCellLog(final TrafficCell notif )
	{
		return TrafficLog("TrafficCell notification:", new Traffic(notif.ReceivedBytes(), notif.SentBytes(), notif.UsedApi()));
	}
	
	private String TrafficWimaxLog(final TrafficWimax notif )
	{
		return TrafficLog("TrafficWimax notification:", new Traffic(notif.ReceivedBytes(), notif.SentBytes(), notif.UsedApi()));
	}

	private int Handle(final TrafficWiFi notif )
	{
		if (WfLog.mLevel >= 5) {
			WfLog.Noise("BehaviorMgr", TrafficWiFiLog(notif));
		}		
		long rx = notif.ReceivedBytes();
		long tx = notif.SentBytes();
		int usedApi = notif.UsedApi();
		long localTimeMsSince1970 = notif.LocalTimeMsSince1970();
		mUxt.OnWifiTraffic(rx, tx, localTimeMsSince1970);
		synchronized(this) {
			return HandleTrafficWiFi(localTimeMsSince1970, rx, tx, usedApi);
		}
	}

	private int HandleTrafficWiFi(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		WifiMeasurement connMsr = mWiFiMeasurement;
		LayerTwoConn session = mIncompleteMeasurements.mWiFiSession;		
		// WiFi traffic belongs to the current connection only while WiFi is connected.
		return HandleTrafficCurrentConnection(TConnType.CNT_WIFI, false, localTimeMsSince1970, rx, tx, usedApi, session, connMsr.IsConnected(), connMsr);
	}
	
	private String TrafficWiFiLog(final TrafficWiFi notif )
	{
		final String otherInfo = ", wifiConn=" + mWiFiMeasurement.IsConnected();
		return TrafficAndOtherInfoLog("TrafficWiFi notification:",
				new Traffic(notif.ReceivedBytes(), notif.SentBytes(), notif.UsedApi()),
				otherInfo);
	}
	
	private int Handle(final TrafficApplications notif )
	{
		ApplicationTraffic wefiTraffic = notif.WefiTraffic();
		ArrayList<ApplicationTraffic> allTraffic = notif.Applications();
		if(allTraffic == null)
		{
			allTraffic = new ArrayList<ApplicationTraffic>();
		}
		if(wefiTraffic != null)
		{
			if (WfLog.mLevel >= 5) {
				WfLog.Noise("BehaviorMgr", WefiTrafficLog(wefiTraffic));
			}
			// This adds to the list taken from the notification, so that list also holds the WeFi
			// entry afterwards.
			allTraffic.add(wefiTraffic);
		}
		mUxt.OnApplicationTraffic(notif.LocalTimeMsSince1970(), allTraffic);
		synchronized(this) {
			if(wefiTraffic == null)
			{
				// The application list has already gone to mUxt; only the WeFi entry updates this
				// manager.
				return 0;
			}
			return HandleWeFiOwnTraffic(wefiTraffic.Timestamp(),
					wefiTraffic.Rx(),
					wefiTraffic.Tx(),
					wefiTraffic.UsedApi());
		}
	}
	
	/**
	 * @return always 0
	 */
	private int Handle(final SyncTime notif )
	{
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "SyncTime notification");
		}

		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "SyncTime notification:");
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Local ", mPersist.getLocalMs()));
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Local ", notif.LocalTimeMsSince1970())); 
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Gmt   ", mPersist.getGmtMs()));
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Gmt   ", notif.GmtTimeMsSince1970())); 
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Server", mPersist.getServerMs()));
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Server", notif.ServerTimeMsSince1970())); 
		}

		synchronized(this) {

			// All three stored times zero means no earlier sync, so a big gap change is then not
			// treated as a time jump.
			boolean isFirst = (mPersist.getLocalMs() == 0) && (mPersist.getGmtMs() == 0) && (mPersist.getServerMs() == 0);
			// The old gaps must be read before the setters below overwrite the stored times.
			long oldLocalGmtGap = mPersist.LocalMinusGmt();
			long oldGmtServerGap = mPersist.GmtMinusServer();
			mPersist.setLocalMs(notif.LocalTimeMsSince1970());
			mPersist.setGmtMs(notif.GmtTimeMsSince1970());
			mPersist.setServerMs(notif.ServerTimeMsSince1970());
			long newLocalGmtGap = mPersist.LocalMinusGmt();
			long newGmtServerGap = mPersist.GmtMinusServer();
			boolean bigLocalChange = BigTimeGapChange(newLocalGmtGap - oldLocalGmtGap); //big time change check
			boolean bigGmtChange = BigTimeGapChange(newGmtServerGap - oldGmtServerGap); //big time change check
			boolean ignore = bigLocalChange || bigGmtChange;

			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", "  is first         = " + isFirst); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  oldLocalGmtGap  ", oldLocalGmtGap)); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  newLocalGmtGap  ", newLocalGmtGap)); //logger
				WfLog.Debug("BehaviorMgr", "  Big local change = " + bigLocalChange); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  newGmtServerGap ", newGmtServerGap)); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  oldGmtServerGap ", oldGmtServerGap)); //logger
				WfLog.Debug("BehaviorMgr", "  Big GMT change   = " + bigGmtChange); //logger
			}

			if (ignore && !isFirst) {
				if(WfLog.mLevel >= 2)
				{
					WfLog.Warn("BehaviorMgr", "Big time change. Ignoring current measurement");
				}
				// A time jump marks all three measurements to be ignored, not only the current
				// one.
				mWiFiMeasurement.ignoreThis = true;
				mCellMeasurement.ignoreThis = true;
				mWimaxMeasurement.ignoreThis = true;
			}
			// Stored only after WeFi has started.
			if(mWeFiStarted)
			{
				mIncompleteMeasurements.StoreSelf();
			}
		}
		return 0;
	}
	
	private static String NameAndTimeString(final String name, long time)
	{
		StringBuilder builder = new StringBuilder(name);
		builder.append(" = ");
		builder.append(time);
		builder.append("(");
		builder.append(TimeString(time));
		builder.append(")");
		return builder.toString();
	}
	
	private static String TimeString(long t)
	{
		return TimeGlobals.GetFactory().TimeString(t);
	}
	
	private static String TimeGapString(final String name, long gap)
	{
		StringBuilder builder = new StringBuilder(name);
		builder.append(" = ");
		builder.append(gap);
		builder.append('(');
		if(gap < 0)
		{
			builder.append('-');
			gap = -gap;
		}
		// A year is taken as 365 days. Example: -90061001 gives "-90061001(-1 days and
		// 01:01:01.001)".
		long years = gap / 31536000000L;
		long tmp = gap % 31536000000L; 
		long days = tmp / 86400000L;
		tmp %= 86400000L;
		long hours = tmp / 3600000L;
		tmp %= 3600000L;
		long minutes = tmp / 60000L;
		tmp %= 60000L;
		long seconds = tmp / 1000L;
		long remainder = tmp % 1000L;
		if(years > 0)
		{
			builder.append(years);
			builder.append(" years, ");
		}
		
		// Days are printed whenever years are, even when zero.
		if((years > 0) || (days > 0))
		{
			builder.append(days);
			builder.append(" days and ");
		}
		// hh:mm:ss.sss
		if(hours < 10)
		{
			builder.append('0');
		}
		builder.append(hours);
		builder.append(":");

		if(minutes < 10)
		{
			builder.append('0');
		}
		builder.append(minutes);
		builder.append(":");

		if(seconds < 10)
		{
			builder.append('0');
		}
		builder.append(seconds);
		builder.append('.');
		if(remainder < 100)
		{
			builder.append('0');
		}
		if(remainder < 10)
		{
			builder.append('0');
		}
		builder.append(remainder);
		builder.append(')');
		return builder.toString();
	}
	

	private int Handle(final CnrChange notif )
	{
		final Bssid bssid = notif.GetBssid();
		if(bssid == null)
		{
			if(WfLog.mLevel >= 1)
			{
				WfLog.Err("BehaviorMgr", "CnrChange: BSSID is NULL");
			}
			// A null BSSID returns 1 and leaves the measurement unchanged.
			return 1;
		}
		
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "CnrChange notification" +
					", mCnr="  + notif.Cnr() + 
					",bssid=" + bssid.toString());
		}

		synchronized(this) {

			mWiFiMeasurement.OnCnrChange(notif.Cnr(), notif.GetBssid());
			StoreTempWiFi();
		}
		return 0;
	}
	
	
	private int Handle(final CnuChange notif )
	{
		if (WfLog.mLevel >= 2) {
			WfLog.Warn("BehaviorMgr", "CnuChange notification is obsolete. Ignored");
		}
		// Always 0; the notification has no effect.
		return 0;
	}
	
	private int Handle(final ConnectedDevices notif )
	{
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "ConnectedDevices notification" +
					", num=" + notif.NumDevices());
		}

		synchronized(this) {
			// A count alone carries no addresses, so the peer mask is cleared.
			mWiFiMeasurement.connDev = notif.NumDevices();
			mWiFiMeasurement.connDevMask = 0;
			StoreTempWiFi();
		}
		return 0;
	}
	
	private int Handle(final ConnectedPeersNotif notif )
	{
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, error indication=" + notif.GetError());
		}
		synchronized(this) {
			// The mask is cleared before the error check, so an invalid list leaves mask 0 with
			// connDev -1.
			mWiFiMeasurement.connDevMask = 0;
			ArrayList<Bssid> list = notif.GetList();
			if(notif.GetError() || (list == null))
			{
				// invalid peer list
				mWiFiMeasurement.connDev = -1;
				return 0;
			}
			int size = list.size();
			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, list size is " + size);
			}
			Map<Bssid, Integer> bssidUnique = BaseUtilExt.createMap();
			final Integer no = 0;
			for(int i = 0; i < size; i++)
			{
				Bssid bssidItf = list.get(i);
				bssidUnique.put(bssidItf, no);
				// The last address byte is signed, so masking with 0x3f keeps the shift in 0..63
				// for any value; for example 0xC5 reads as -59 and gives bit 5. Addresses that
				// agree in those six bits share one bit.
				int lastByte = bssidItf.Value()[5];
				int shift = lastByte & 0x3f;
				// The 1L literal keeps the shift in 64 bits; an int shift would wrap at 32.
				mWiFiMeasurement.connDevMask |= (1L << shift);
				if (WfLog.mLevel >= 4) {
					WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, got mac: " + 
							bssidItf.toString() + ", shift = " + shift +
							", mask: " + Long.toHexString(mWiFiMeasurement.connDevMask));
				}
				
			}
			mWiFiMeasurement.connDev = size;
			// The map holds only keys, so a smaller map size means a repeated address; connDev
			// then becomes -2, while -1 marks an error or a null list.
			if(bssidUnique.size() != size)
			{
				// duplicate MAC addresses in the list
				mWiFiMeasurement.connDev = -2;
			}
			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, connDev=" + mWiFiMeasurement.connDev + ", mask" + mWiFiMeasurement.connDevMask);
				WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, mask (decimal format) = " + mWiFiMeasurement.connDevMask);
			}
			StoreTempWiFi();
			return 0;
		}
	}
}; // end of class BehaviorMgr

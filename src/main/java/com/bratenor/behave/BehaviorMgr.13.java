package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.xcpt.WfException;
import java.util.ArrayList;
import uxt.WfUxtItf;

//This class implements BehaviorMgr functionality
class BehaviorMgr  implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf,  WfTimePollingThreadObserverItf, WfAsyncItf, WfLocationMgrObserverItf
{
	private WfDebugInfoItf mDebugInfoMgr;
	private int mMaxItems = 3000; //default maximums for onsite events
	private long mWefiVersion = 0;
	private WifiMeasurement   mWiFiMeasurement = null;
	private Event mEvent = null;
	private WfStorageMgr mStorageMgr = null;
	private boolean mSendingReport = false;// during "Report" the storage is blocked for "Save"-ing. Put the "Save" in "pending".
	private PendingItems mPendingItems = null;
	private BehaveParams mPersist = null;
	private LayerTwoConn.SenselessTraffic mSenselessTrafficData; // Used to log senseless (unbelievable) traffic measurements
	//Measured incomplete session data
	private IncompleteMeasurements mIncompleteMeasurements;

	private WfUxtItf mUxt;
	private boolean mWeFiStarted = false;


	/**
	 * Link speed is stored and passed to UXT even when the RSSI is invalid. Only a valid RSSI
	 * updates the RSSI and link speed averages and reaches UXT's RSSI callback.
	 */
	private void HandleWifiRssiChanged(long localTimeMsSince1970, int rssi, int linkSpeed) {
		if (this.InWifiMeasurement()) {
			//  Wi-Fi is connected?

			boolean rssiIsValid =  BehaveUtils.IsRssiValid(rssi);

			this.mWiFiMeasurement.SetRssi(rssi, rssiIsValid );
			this.mWiFiMeasurement.SetWifiSnr(linkSpeed );

			mUxt.OnWifiLinkSpeedChanged(this.mWiFiMeasurement.GetLastLinkSpeed(), localTimeMsSince1970);

			if ( rssiIsValid ){
				//Update the average rssi
				AddRssiToAverage(TConnType.CNT_WIFI, rssi );
				AddLinkSpeedToAverage(TConnType.CNT_WIFI, linkSpeed );

				// Notify UXT of the rssi change
				mUxt.OnWifiRssiChanged(localTimeMsSince1970, (byte)rssi);
			}
		} else if (WfLog.mLevel >= 2) {
			WfLog.Warn("BehaviorMgr", "Got RSSI change notification while Wi-Fi was not reported as connected");
		}
	}

	/**
	 * Takes both timestamps from the notification, so an event is always stamped with the time it
	 * was observed, not the time it is processed.
	 */
	private void InitEvent( final BaseNotif baseNotif, TRecType recType)
	{
		InitEvent(baseNotif.LocalTimeMsSince1970(),baseNotif.getmLocalTimeMsUtc(), recType);
	}

	private void InitEvent(long localTimeMsSince1970, long localTimeMsUtc, TRecType recType)
	{
		long serverTimeMs = 0;
		// A server time of 0 means no known offset. Otherwise the offset is subtracted: local
		// 1,000,000 with LocalMinusServer 250 gives 999,750.
		if ( 0 < this.mPersist.getServerMs() )
		{
			serverTimeMs = localTimeMsSince1970 - this.mPersist.LocalMinusServer();
		}
		mEvent.Reset(localTimeMsSince1970, serverTimeMs, localTimeMsUtc, recType, mWefiVersion, GetConnectionId());
	}

	private int StoreEvent( final BaseNotif  baseNotif)
	{
		return this.StoreEvent(baseNotif.LocalTimeMsSince1970());
	}

	/**
	 * Returns 0 both when the event is stored and when it is filtered out or rejected for space. A
	 * nonzero value means only that the save or pending add failed.
	 */
	private int StoreEvent(long localTimeMsSince1970)
	{
		int numItems = this.mStorageMgr.NumItems();
		int numPendingItems = this.mPendingItems.NumItems();
		TRecType recType;
		boolean dontStore;
		try {
			 recType = TRecType.FromIntToEnum(mEvent.recType);

		} catch (WfException e) {
			if (WfLog.mLevel >= 2){ WfLog.Warn("BehaviorMgr","Cannot convert from int to TRecType - not storing the event");}
			return  0;
		}
		//filtering noisy events
		switch ( recType )//if true, don't store event
		{
			case RTP_APPROACH_FLOODGATE_LIMIT:
			case RTP_CLIENT_UGM_SELECTION:
			case RTP_ENTER_AIRPLANE_MODE:
			case RTP_EXIT_AIRPLANE_MODE:
			case RTP_FAILED_TO_CONNECT_TO_OPN:
			case RTP_FILE_LIMIT_EXCEEDED:
			case RTP_FILE_LIMIT_RECOVERED:
			case RTP_SETTING_CHANGED:
			case RTP_TRAFFIC_LIMIT_EXCEEDED:
			case RTP_UXT_MEASUREMENTS_DELETED:
			case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF:
			case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON:
			case RTP_WIFI_DISABLED:
			case RTP_WIFI_ENABLED:
				dontStore = false;
				break;
			default:
				dontStore = true;
		}
		if (WfLog.mLevel >= 4) {
			String s = "Storing event: evTmLcl="+ mEvent.evTmLcl+",evTmUtc="+ mEvent.evTmUtc+",connId="+ mEvent.connectionId+",recType="+ mEvent.recType+",cnr="+ mEvent.cnr+",ssid="+S(mEvent.ssid)+",duration="+ mEvent.duration+",int1="+ mEvent.intParam1 +",str1="+mEvent.strParam1+",fail="+mEvent.failReason+",storage="+numItems+",pending="+numPendingItems+",filtered="+dontStore;
			WfLog.Debug("BehaviorMgr",s);
		}
		if (dontStore){ return  0;}
		// Storage and pending items share one limit. With mMaxItems 3000, an ordinary event at
		// 2999 items is dropped and replaced by the file-limit-exceeded event, which falls through
		// and takes slot 3000. After that, everything is rejected below.
		if ((numItems + numPendingItems) == (this.mMaxItems - 1)) {
			if (mEvent.recType != TRecType.RTP_FILE_LIMIT_EXCEEDED.FromEnumToInt()) {
				String str1 = "Cannot store event, Creating limit exceeding event - number of items in storage is bigger than max items,numItems="+(numItems + numPendingItems)+",max="+ this.mMaxItems;
				this.mDebugInfoMgr.AddDebugInfoLine(str1);
				if (WfLog.mLevel >= 4){ WfLog.Debug("BehaviorMgr", str1);}
				this.OnFileLimitExceeded(localTimeMsSince1970);
				return 0;
			}
		}
		else if ((numItems + numPendingItems) >= this.mMaxItems) {
			String str = "Cannot store event - number of items in storage is bigger than max items,numItems="+(numItems + numPendingItems)+",max="+ this.mMaxItems;
			this.mDebugInfoMgr.AddDebugInfoLine(str);
			if(WfLog.mLevel >= 2){WfLog.Warn("BehaviorMgr", str);}
			return  0;
		}
		int res;
		// While a report is being sent, storage must not be written, so the event is parked in the
		// pending list instead.
		if (this.mSendingReport)
		{
			res = this.mPendingItems.Add(this.mEvent);
		}
		else {
			res = this.AddEventToStorage();
		}
		if (res == 0){
			PushObserverItem(this.mSendingReport);
		}
		else {
			if (WfLog.mLevel >= 1){ WfLog.Err("BehaviorMgr", (("Failed to "+ (this.mSendingReport? "add a pending" : "store an") )+" event: ") + res );}

		}
		return res;
	}



	private int AddEventToStorage()
	{
		return this.mStorageMgr.SaveMeasure(this.mEvent);
	}


	/**
	 * Traffic is concluded before checking whether a measurement was started, so the session's
	 * traffic counters are consumed on every call.
	 */
	private void ConcludeWiFiMeasurement(long localTimeMsSince1970, int provisionId, int group, String groups, int batteryChargePercent, TDisconnectReason disconnectReason) {
		this.ConcludeWiFiTraffic();
		boolean externalConnection = this.mWiFiMeasurement.sessType == TSessType.TST_NOT_DECIDED_BY_WEFI;

		boolean wiFiMeasureStarted = this.InWifiMeasurement();

		//Log Wi-Fi conclusion start
		if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","Conclude Wi-Fi: start="+ this.mWiFiMeasurement.crTmLcl +",type="+ this.mWiFiMeasurement.sessType +",wefi started="+ this.mWeFiStarted +",ignore="+ this.mWiFiMeasurement.ignoreThis);
		
		if (!wiFiMeasureStarted)
		{
			if (WfLog.mLevel >= 2) WfLog.Warn("BehaviorMgr","Trying to conclude a Wi-Fi measurement when Wi-Fi measurement was not started. Ignoring.");
		}
		else
		{
			if (externalConnection)  //Handling of Wi-Fi
			{
				if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","Ignoring external session measurement");
				// Don't report external Wi-Fi sessions
				this.mWiFiMeasurement.ignoreThis = true;
			}

			// ignoreThis is one-shot: it suppresses this session only and is cleared so the next
			// session is reported.
			if (this.mWiFiMeasurement.ignoreThis)
			{
				this.mWiFiMeasurement.ignoreThis = false;
			}
			else
			{
				this.AddUnreportedFailureCounters(this.mWiFiMeasurement);

				this.mWiFiMeasurement.provId = provisionId;

				this.mWiFiMeasurement.group = group;

				this.mWiFiMeasurement.groups = groups;

				// Duration is in ms from the session start, e.g. start 10,000 and end 55,000 give
				// 45,000. Senseless traffic is reported only for sessions longer than 30 s.
				this.mWiFiMeasurement.duration =  localTimeMsSince1970 - this.mWiFiMeasurement.crTmLcl;

				if (this.mWiFiMeasurement.duration > 30 * 1000) {
					if (this.mSenselessTrafficData != null) {
						Throwable throwable = mSenselessTrafficData.throwable;
						String info = mSenselessTrafficData.info;
						WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Senseless traffic", throwable, info);
					}
				}

				Traffic total = new Traffic(this.mWiFiMeasurement.GetRx(), this.mWiFiMeasurement.GetTx(), this.mWiFiMeasurement.GetUsedApi());
				this.mPersist.ReportSessionWiFi(total, this.mWiFiMeasurement.duration,this.mWiFiMeasurement.bw);

				if (WfLog.mLevel >= 4) {
					this.ConcludeWiFiMeasurementLog();
				}




				this.mWiFiMeasurement.wefiVersion = this.mWefiVersion;

				this.mWiFiMeasurement.batteryPercentEnd = (byte) batteryChargePercent;
				// Adds the charging interval still open at conclusion, e.g. charging since 40,000
				// and ending at 55,000 adds 15,000 ms.
				if (this.mWiFiMeasurement.batteryChargingStartTime > 0) {
					this.mWiFiMeasurement.batteryChargingDuration  += (localTimeMsSince1970 - this.mWiFiMeasurement.batteryChargingStartTime);//get duration of charging during session
				}

				this.FindBestGradeCnrs(this.mWiFiMeasurement);

				int storeResult =this.StoreWifiMeasurement(this.mWiFiMeasurement, localTimeMsSince1970, disconnectReason);
				if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","StoreMeasurement returned "+ storeResult);
			}
		}
		// Cleared on every path so senseless-traffic data never carries over to the next session.
		this.mSenselessTrafficData = null;
	}

	/**
	 * Fills the Wi-Fi measurement's traffic, throughput, cost, latency, RSSI and link speed from
	 * the incomplete session. It must run before the measurement is stored.
	 */
	private void ConcludeWiFiTraffic()
	{
		LayerTwoConn wifiSession = this.mIncompleteMeasurements.mWiFiSession;
		TSessionTrafficStatus   trafficStatus = wifiSession.GetSessionTrafficStatus();
		ConnMeasurement measurement = this.mWiFiMeasurement;

		if (wifiSession.TrafficMakesSense())
		{
			if (trafficStatus != TSessionTrafficStatus.STS_OK &&
					trafficStatus != TSessionTrafficStatus.STS_NO_TRAFFIC &&
					WfLog.mLevel >= 1)
			{
				WfLog.Err("BehaviorMgr","traffic-makes-sense = true but traffic-status = "+ trafficStatus.getDisplayName());
			}

			WfTotalTrafficHolder notSentHolder = wifiSession.NotSentYet();
			Traffic total = notSentHolder.mIgnoreGlitchesTraffic;
			if (total.mRx < 0 || total.mTx < 0)
			{
				Throwable throwable = new CrossDevException("Traffic makes sense by flag but not by values");
				String info = "rx=" + total.mRx + ",tx=" + total.mTx;
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Traffic makes sense by flag but not by values", throwable, info);
			}

			this.SetTrafficValues(notSentHolder, measurement);
			this.CalculateThroughput(measurement, wifiSession);
			this.CalculateCost(measurement);
		}
		else
		{
			if (trafficStatus == TSessionTrafficStatus.STS_OK)
			{
				if (WfLog.mLevel >= 1){WfLog.Err("BehaviorMgr","traffic-makes-sense = false but traffic-status = ok");}
			}
			else
			{
				if (WfLog.mLevel >= 4){WfLog.Debug("BehaviorMgr","Conclude WiFi Traffic: traffic status: "+ trafficStatus.getDisplayName());}
			}


			Traffic allTraffic = wifiSession.GetTotal();

			// A non-OK status derived from the raw totals replaces the session's own status.
			TSessionTrafficStatus backupTrafficStatus = this.StatusFromTrafficValues(allTraffic);
			if (backupTrafficStatus != TSessionTrafficStatus.STS_OK)
			{
				trafficStatus = backupTrafficStatus;
			}
			// With no usable traffic, rx and tx carry the negated status code, e.g. a status of 3
			// stores -3. StoreWifiMeasurement then raises its negative-traffic crash report for
			// this session.
			int negativeStatus = -trafficStatus.fromEnumToInt();
			measurement.SetRx(negativeStatus);
			measurement.SetTx(negativeStatus);

			// Kept until conclusion so the session results, not this traffic step, decide whether
			// it is reported.
			this.mSenselessTrafficData = wifiSession.GetAndResetSenselessTraffic(); // Store this info for later, i.e. store with the *results* of this session, not the conclusion event

			Throwable throwable=  new CrossDevException("Invalid session traffic");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,"Invalid session traffic",throwable,"Traffic makes sense flag = false, traffic status="+trafficStatus.getDisplayName());
		}

		// Throughput is cleared only after CalculateThroughput has read it.
		wifiSession.ClearThroughput();

		//Update and conclude Wefi traffic
		this.ConcludeWeFiOwnTraffic(measurement);

		//Update and conclude the average latency for the given session
		TConnType  connType  =  TConnType.CNT_WIFI;
		this.ConcludeAverageLatency(measurement, wifiSession, connType);

		//Update and conclude the average RSSI for the given session
		this.ConcludeAverageRssi(measurement, wifiSession, connType);

		//Update and conclude the average Link Speed for the given session
		this.ConcludeAverageLinkSpeed(measurement, wifiSession, connType);
	}


	/**
	 * Copies the six traffic views from the holder into the measurement, rx and tx for each, plus
	 * the API bitflag.
	 */
	private void SetTrafficValues(WfTotalTrafficHolder trafficHolder, ConnMeasurement connMeasure)
	{
		connMeasure.SetUsedApi(trafficHolder.mUsedApisBitflag);

		Traffic tmpTraffic = trafficHolder.mIgnoreGlitchesTraffic;

		connMeasure.SetRx(tmpTraffic.mRx);
		connMeasure.SetTx(tmpTraffic.mTx);


		tmpTraffic = trafficHolder.mIncreaseTraffic;

		connMeasure.SetIncRx(tmpTraffic.mRx);
		connMeasure.SetIncTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mStartAbsTraffic;

		connMeasure.SetStartAbsRx(tmpTraffic.mRx);
		connMeasure.SetStartAbsTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mEndAbsTraffic;

		connMeasure.SetEndAbsRx(tmpTraffic.mRx);
		connMeasure.SetEndAbsTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mNegativeTraffic;

		connMeasure.SetNegDeltaRx(tmpTraffic.mRx);
		connMeasure.SetNegDeltaTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mPositiveTraffic;

		connMeasure.SetPosDeltaRx(tmpTraffic.mRx);
		connMeasure.SetPosDeltaTx(tmpTraffic.mTx);
	}

	private void CalculateThroughput(ConnMeasurement msr, LayerTwoConn session)
	{
		msr.maxRxThrpt = session.SessionMaxRxThrpt();
		msr.maxTxThrpt = session.SessionMaxTxThrpt();
		msr.wAvgRxThrpt = session.SessionWAvgRxThrpt();
		msr.wAvgTxThrpt = session.SessionWAvgTxThrpt();
		msr.maxRxThrptBytes = session.SessionMaxRxThrptBytes();
		msr.maxTxThrptBytes = session.SessionMaxTxThrptBytes();
		msr.thrptTimeMilli = session.SessionThrptTimeMilli();

		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug("BehaviorMgr", "_Thrghpt_ CalculateThroughput: " + msr.maxRxThrpt + " " + msr.maxTxThrpt);
		}
	}

	private void CalculateCost(ConnMeasurement msr)
	{
		msr.capexTrafficCost = (msr.mCapex);

		msr.opexTrafficCost = (msr.mOpex);
	}

	/**
	 * Marks all session traffic as sent and flags it as no traffic, so a later conclusion takes
	 * the invalid-traffic path.
	 */
	private void ZeroWiFiTraffic()
	{
		LayerTwoConn wifiSession = this.mIncompleteMeasurements.mWiFiSession;
		wifiSession.MarkAllAsSent();
		wifiSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC,"ZeroWiFiTraffic");
		wifiSession.ClearThroughput();
	}


	private void ConcludeWiFiMeasurementLog()
	{
			if (WfLog.mLevel >= 4){ WfLog.Debug("BehaviorMgr","ConcludeMeasurement: ignore=" + this.mWiFiMeasurement.ignoreThis + ", sessType=" + this.mWiFiMeasurement.sessType + ", connMode=" + this.mWiFiMeasurement.connMode + ", t=" + this.mWiFiMeasurement.crTmLcl);}
			LogMeasurementTraffic("WiFi", this.mIncompleteMeasurements.mWiFiSession);
	}

	private static void LogMeasurementTraffic(final String connType,final LayerTwoConn connObj)
	{
		if (WfLog.mLevel < 4)
		{
			return;
		}

			if (WfLog.mLevel >= 4){WfLog.Debug("BehaviorMgr",connType + ": ");}

			Traffic NotSentYet = NotSentIgnoreGlitchesTraffic(connObj);
			// A copy of the not-sent traffic, logged as the amount to report.
			Traffic ToReportTraffic = new Traffic(NotSentYet);

			if (WfLog.mLevel >= 4)
			{
				WfLog.Debug("BehaviorMgr", TrafficLog("  Total  ", connObj.GetTotal()));
				WfLog.Debug("BehaviorMgr", TrafficLog("  NotSent", NotSentYet));
				WfLog.Debug("BehaviorMgr", TrafficLog("  Report ", ToReportTraffic));
			}
	}

	private static String TrafficLog(final String header,final  Traffic traffic)
	{
		return TrafficAndOtherInfoLog(header, traffic, "");
	}

	private static String TrafficAndOtherInfoLog(final String header,final  Traffic traffic,final  String xtr)
	{
		String str = "" + header + " Rx=" + traffic.mRx + ", Tx=" + traffic.mTx + xtr;
		return str;
	}

	private void ConcludeMeasurementLog( ConnMeasurement  measurement,LayerTwoConn connObj,TConnType connType)
	{
			if (WfLog.mLevel >= 4){ WfLog.Debug("BehaviorMgr","Conclude "+ TConnTypeStr(connType) +" measurement: ignore="+ measurement.ignoreThis +", t="+ measurement.crTmLcl);}
			LogMeasurementTraffic(TConnTypeStr(connType), connObj);
	}

	/**
	 * Returns the file id of the provision file with the greatest server timestamp. Returns -1
	 * when there are no files. On equal timestamps the earlier file in the list wins, because the
	 * comparison is strict.
	 */
	private int ProvisionId_CALLSBACK()
	{
		int provId = -1;
		ArrayList<BehaviorCacheFileDataItf> provisions = WfBehaveMeta.GetCacheFiles_CALLSBACK("PROV");
		if (provisions != null)
		{
			int MaxNumProvisions = provisions.size();
			if (MaxNumProvisions > 0)
			{
				long maxServerTimestamp = -1;
				for (int i = 0; i < MaxNumProvisions; i++)
				{
					BehaviorCacheFileDataItf  providerFile = provisions.get(i);

					long serverTimestamp = providerFile.GetServerTimestamp();
					if (serverTimestamp > maxServerTimestamp)
					{
						maxServerTimestamp = serverTimestamp;
						provId = providerFile.GetFileId();//get provisionId from latest provision file
					}

				}
			}
		}

		return provId;
	}

	private int StoreWifiMeasurement(WifiMeasurement measurement, long localTimeMsSince1970, TDisconnectReason disconnectReason)
	{
			if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","Store Wi-Fi measurement: connId="+ measurement.connectionId +", parConnId="+ measurement.parentConnId +", duration="+ measurement.duration +", report= "+ this.mSendingReport +", numStore= "+ this.mStorageMgr.NumItems() +", numPending="+ this.mPendingItems.NumItems() +", max="+ this.mMaxItems);
			if (measurement.GetRx()< 0 || measurement.GetTx() < 0)
			{

				CrossDevException ex = new CrossDevException("Negative traffic values: ");
				String info = "connId="+ measurement.connectionId +", parConnId="+ measurement.parentConnId +", dur="+ measurement.duration +", rx="+ measurement.GetRx() +", tx="+ measurement.GetTx()+", wefiRx="+ measurement.wefiRx+", wefiTx="+ measurement.wefiTx+", wefiEngRx="+ measurement.wefiEngRx+", wefiEngTx="+ measurement.wefiEngTx;
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Negative traffic values: ", ex, info);
			}
			int numItems = this.mStorageMgr.NumItems() + this.mPendingItems.NumItems();
			// A measurement is refused from mMaxItems - 1 items onward, so the last slot stays
			// free for the file-limit-exceeded event. At exactly 2999 of 3000 that event is raised
			// once.
			if (numItems >= (this.mMaxItems - 1))
			{
				if (WfLog.mLevel >= 2){ WfLog.Warn("BehaviorMgr","Cannot store measurement, limit exceeded.");}
				if (numItems == (this.mMaxItems - 1))
				{
					this.OnFileLimitExceeded(localTimeMsSince1970);
				}
				return 0;
			}
			int res;
			if (this.mSendingReport)
			{
				res = this.mPendingItems.Add(measurement);
			}
			else
			{
				res = this.AddWifiMeasurementToStorage(measurement, disconnectReason);
			}
			if (res == 0)
			{
				PushObserverItem(this.mSendingReport);
			}
			else
			{
				if (WfLog.mLevel >= 1)
				{
					WfLog.Err("BehaviorMgr","Failed to " + (this.mSendingReport ? "add a pending" : "store a") + " Wi-Fi measurement: " + res);
				}
			}
			return res;
	}

	private int AddWifiMeasurementToStorage( WifiMeasurement msr, TDisconnectReason disconnectReason)
	{
		return mStorageMgr.SaveMeasure(msr, disconnectReason);
	}

}

package com.bratenor.core.impl;
import cache.CommunityCacheObserverItf;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.Traffic;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.opa.WfOpaMgrItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TReconnectReason;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TStayConnectedEvent;
import com.bratenor.types.TVoipCallEvent;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.types.Ssid;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorObserverItf;
import dtct.WfCaptiveConnectDataSupplierItf;

public class ApMgr implements ApMgrInternalItf, ConnPickerItf, ScannerObserverItf, CommunityCacheObserverItf,
        AccessPointSorterSupplierItf, AccessPointSorterObserverItf, BehaviorApProviderItf,
        BehaviorEngineStateProviderItf, WfCellMgrObserverItf, ServiceDetectorObserverItf, WfSystemStateMgrObserverItf,
        WfOpnRealmMgrObserverItf, WfCurrentConnectionsStatusItf, WfCaptiveConnectDataSupplierItf, WfWiFiControllerApSupplierItf,
        WfTimePollingThreadObserverItf, WfTimerObserverItf, WfOpaDataSupplierItf, WfProfileMgrItf {

	private WfWiFiControllerApObserverItf mWiFiController;

	private ServiceDetectorAdv mServiceDetector;

	private BehaviorMgrInternalItf mBehaviorMgr;

	private WfCellMgr mCellMgr;

	private AccessPointSorter mSorter;

	private TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;

	private BeaconItf mAssociatingBeacon;

	private Bssid mConnectedBssid;

	private TWifiConnectPhase mWifiConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;

	private WfOpaMgrItf mOpaMgr;

	private WfWiFiAvailability mWiFiAvailablity;

	private boolean mHasWiFiIpConnection;

	private long mWifiDisconectedTimestamp;
	
	private enum TMergeReason {	
							MGR_NORMAL_SCAN,
							MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,
							MGR_SPOC_CLICKED,
							MGR_NOTIFICATION_CLEARED,
							MGR_PRIORITIZE_NETWORKS,
							MGR_RESELECTION_AFTER_SCREEN_ON};

	/**
	 * Returns the first AP in iteration order whose SSID and beacon type match and whose
	 * encryption falls in the same group as enc, not necessarily the exact mode. A null SSID gives
	 * null.
	 */
	private AccessPoint FindByShared(final Ssid ssid, TBeaconType type, TEncMode enc, boolean onlyVisible) {
		if (ssid == null) {
			return null;
		}
		WfHashMapIterator<Bssid, AccessPoint> it;

		for (it = GetApIterator(); it.hasNext();) {
			final AccessPoint ap = it.next().getValue();
			final AccessPointShared ss = ap.GetSharedData();
			final int encGp = WfCoreType.EncModeGroup(enc);
			if (ss.mSsid.equals(ssid) && ss.mType == type && ss.GetEncModeGroup() == encGp) {
				if (!onlyVisible || ap.IsVisible()) {
					return ap;
				}
			}
		}
		return null;
	}

        /**
         * This runs before a merge. It marks every AP as unseen and clears real-time quality, so
         * that only APs present in the new scan are marked seen again.
         */
        private void PreMerge() {
                WfHashMapIterator<Bssid, AccessPoint> it;
                for (it = GetApIterator(); it.hasNext();) {
                        final AccessPoint ap = it.next().getValue();
                        ap.CheckTimeVindication();
                        ap.IncreaseAge();
                        ap.SetSeenOnLastScan(false);
                        ap.ResetRealTimeQuality();
                }
        }

        private ConnPickerItemItf PostMerge(TMergeReason reason, TScanTrigger scanTrigger) {

                RecalculateQuality();

                // When the connected spot was missing from the scan, the per-AP pass and the
                // availability rebuild are skipped, but a reselection is still considered.
                if (reason != TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN) {
                        boolean isCellDataAvailable = mCellMgr.IsPacketDataAvailable();
                        WfHashMapIterator<Bssid, AccessPoint> it = GetApIterator();
                        // Availability is rebuilt from scratch on each pass, so every AP must
                        // contribute again through PostMergeAccessPoint.
                        mWiFiAvailablity.Reset();
                        boolean isSpocRelevant = IsSpocRelevant();
                        for (; it.hasNext();) {
                                PostMergeAccessPoint(it, isCellDataAvailable, scanTrigger, isSpocRelevant, reason);
                        }

                        WfLog.Debug("ApMgr", "Availabilty spots: " + mWiFiAvailablity.GetContributorsForDebug());
                }

                ConnPickerItemItf suggestion = ReselectionRecommandation(reason);
                WfLog.Debug("ApMgr", "Reselection: " + ("suggesting " + ConnPickerItemString(suggestion)));

                // Not connected to Wi-Fi and no Wi-Fi to suggest (including no suggestion at all)
                // tells the controller that Wi-Fi options are exhausted.
                if (!IsConnectedToWiFi() && !IsWifi(suggestion)) {
                        if (mWiFiController != null) {
                                mWiFiController.OnWifiOptionsExhausted();
                        }
                }

                return suggestion;
        }

        /**
         * A null item counts as not Wi-Fi.
         */
        private static boolean IsWifi(final ConnPickerItemItf suggested) {
                if (suggested == null) {
                        return false;
                }

                TConnPickerItemType type = suggested.GetType();
                return type == TConnPickerItemType.ITT_NORMAL_AP || type == TConnPickerItemType.ITT_RECONNECT_AP;
        }
	private static String ConnPickerItemString(ConnPickerItemItf connPickerItem)
	{
		return connPickerItem == null ? "none" : connPickerItem.toString();
	}
	
	private boolean mDelayedReselection; //true if re-selection was previously delayed (suspected disconnection)
	
	private ConnPickerItemItf ReselectionRecommandation(TMergeReason reason)
	{
		ConnPickerItemItf suggestion = null;
		
		boolean reasonAllowsReselection = ReasonAllowsReselection(reason);
		
		if (!reasonAllowsReselection) {
			return suggestion;
		}
		if (mKeepCurrentConnection) {
			return suggestion;
		}
		
		// The flag is cleared before the conditions are evaluated because ShouldAcceptSuggestion
		// sets it again if it still wants to wait. After that call, a false flag means the delay
		// either ended or was never needed.
		boolean delayedReselection = mDelayedReselection;
		mDelayedReselection = false;
	
		boolean conditionsAllowReselection = ConditionsAllowReselection(reason);
		if (conditionsAllowReselection) {
			ConnPickerItemItf nextEnsemble = GetNext();
			WfLog.Debug("ApMgr", "Reselection: " + "GetNext returned " + ConnPickerItemString(nextEnsemble));
			boolean isReselectionRequired = IsReselectionRequired(nextEnsemble);
			if (isReselectionRequired) {
				suggestion = nextEnsemble;
			}
		} else if (delayedReselection && IsAutomaticMode() && IsScreenOn()) {
			ResetDelayedReselectionParams("Re-selection no longer allowed");
			WfLog.Debug("ApMgr", "Reselection: While in delayed re-selection, conditions no longer allow re-selection. " + "Scheduling scan in " + 15 + " seconds");
			mDelayedReselection = true;
			StartScanTimer(15000L);
		}
		if (!mDelayedReselection) {
			if (delayedReselection) {
				ResetDelayedReselectionParams("Either re-selection done or no longer valid and therefore canceled");
			} else {
				ResetDelayedReselectionParams("Delayed re-selection not needed");
			}
		}
		return suggestion;
	}
	
	private void ResetDelayedReselectionParams(final String reason) {
		// Logs and clears only when something is actually pending, so repeated calls stay quiet.
		if (mDelayedReselection || mNumReselections > 0 || mSuspectedReselectionTime != 0) {
			WfLog.Debug("ApMgr", "Reselection: " + "Resetting delayed re-selection params: " + reason);
			mDelayedReselection = false;
			mNumReselections = 0;
			mSuspectedReselectionTime = 0;
		}
	}

	private boolean IsReselectionRequired(ConnPickerItemItf nextEnsemble)
	{
		AccessPoint connectedAp;
		boolean connectedIsCandidate;
		int connectedQuality = 0;
		int suggestedQuality = 0;
	
		final TConnPickerItemType suggestedType = nextEnsemble.GetType();
		switch (suggestedType)
		{
			case ITT_NORMAL_AP:
				suggestedQuality = nextEnsemble.GetAccessPoint().GetWiFiQuality();
				break;
				
			// Reconnect items skip every quality comparison.
			case ITT_RECONNECT_AP:
				// no further checks - allow re-selection
				return true;
				
			case ITT_CELLULAR:
				suggestedQuality = mCellMgr.GetCellQuality();
				break;
			
			// An exhausted-options item is never a reselection; it is only logged.
			case ITT_CONNECTION_OPTIONS_EXHAUSTED:
				HandleConnectionOptionExhausted();
				return false;
				
			default:
				WfLog.Err("ApMgr", "Unknown connection picker type: " + suggestedType);
				return false;
		}
	
		final boolean connectedToWiFi = IsConnectedToWiFi(); 
		if (connectedToWiFi)
		{
			connectedAp = (AccessPoint)GetConnectedAccessPoint();
		
			// A weak signal only tags the reason. The quality comparison below still decides
			// whether to switch.
			if (mSorter.RssiTooLow(connectedAp))
			{
				nextEnsemble.SetReconnectReason(TReconnectReason.RR_CONNECTED_BAD_SIGNAL);
			}
	
			// Having no IP, or a locally measured lack of uninterrupted Internet, forces the
			// switch regardless of quality.
			if (MustPreferSuggestionOverConnectedWifi(connectedAp))
			{
				nextEnsemble.SetReconnectReason(TReconnectReason.RR_CONNECTED_NO_INTERNET);
				return true;
			}
	
			connectedQuality = connectedAp.GetWiFiQuality();
			connectedIsCandidate = connectedAp.IsConnectionCandidate();
		}
		else
		{
			// When neither Wi-Fi nor cellular is connected, any real suggestion is taken.
			if (!mCellMgr.IsCellConnected())
			{
				WfLog.Debug("ApMgr", "Reselection: No current connection");
				return true;
			}
		
			if (MustPreferSuggestionOverConnectedCell(suggestedType))
			{
				return true;
			}
		
			connectedQuality = mCellMgr.GetCellQuality();
			connectedIsCandidate = true;
		}
		
		TReconnectReason reselectionReason = ShouldAcceptSuggestion(connectedIsCandidate, connectedQuality, suggestedQuality, connectedToWiFi);
		if (reselectionReason != TReconnectReason.RR_NO_RECONNECT) {
			if (reselectionReason != TReconnectReason.RR_UNKNOWN) {
				nextEnsemble.SetReconnectReason(reselectionReason);
			}
			return true;
		}
		return false;
	}

	private TReconnectReason ShouldAcceptSuggestion(boolean connectedIsCandidate,
													int connectedQuality,
													int suggestedQuality,
													boolean isConnectedToWiFi)
	{
		TReconnectReason result = TReconnectReason.RR_NO_RECONNECT;
		int qualityGap = suggestedQuality - connectedQuality;
		final int minGap = WfApQuality.GetReselectionGap();
		WfLog.Debug("ApMgr", "Reselection: connectedIsCandidate=" + connectedIsCandidate + 
								",suggested=" + suggestedQuality + 
								",connected=" + connectedQuality +
								",gap=" + qualityGap + "/" + minGap);
	
		// A suggestion is accepted when it beats the connected quality by at least the reselection
		// gap, or whenever the current connection is no longer a candidate. For example, suggested
		// 70 and connected 55 give a gap of 15, which passes if the minimum gap is 15 or less.
		if (qualityGap >= minGap || !connectedIsCandidate)
		{
			// RR_UNKNOWN means "accept" without naming a reason, so the caller leaves the reason
			// already set on the item unchanged.
			result = TReconnectReason.RR_UNKNOWN;
			if (isConnectedToWiFi) {
				// A negative quality marks a degraded network. Leaving a degraded Wi-Fi for a
				// non-degraded one skips the repeat-and-time delay entirely.
				final boolean isConnectedDegraded = (connectedQuality < 0);
				final boolean isSuggestedDegraded = (suggestedQuality < 0);
				if (isConnectedDegraded && !isSuggestedDegraded) {
					result = TReconnectReason.RR_CONNECTED_DEGREDATION;
					WfLog.Debug("ApMgr", "Reselection: Not delaying. Connected network is degraded and suggested network is not.");
				} else if (connectedIsCandidate) {
					long currentTime = LocalTime();
					long timeSinceSuspected = currentTime - mSuspectedReselectionTime;
					mNumReselections++;
					// Reselection to a better candidate is delayed until two things hold: the
					// suggestion has won on mCountBetterWifiScans evaluations and at least 12000
					// ms have passed since the first one. Each miss sets mDelayedReselection and
					// rescans in 5000 ms. If the count were 3 and scans came at 0, 5 and 10 s, the
					// third would still fail on time (10000 < 12000), and the fourth, at 15 s,
					// would pass.
					boolean conditionsMet = (mNumReselections >= WfApQuality.mCountBetterWifiScans) && (timeSinceSuspected >= 12000L);
					if (!conditionsMet) {
						WfLog.Debug("ApMgr", "Reselection: " + "Conditions not yet established: repeats=" + mNumReselections + "/" + WfApQuality.mCountBetterWifiScans + ",time=" + ReselectionTimeLog(currentTime));
						// Only the first evaluation records the start time. Later ones measure
						// from it.
						if (mNumReselections == 1) { // First time. Init start time
							mSuspectedReselectionTime = currentTime;
						}
						mDelayedReselection = true;
						StartScanTimer(5000L);
						return TReconnectReason.RR_NO_RECONNECT;
					} else {
						ResetDelayedReselectionParams("Delay is done. Performing re-selection");
					}
				}
			}
		}
		return result;
	}

	private String ReselectionTimeLog(long currentTime) {
		StringBuilder ret = new StringBuilder();
		// A start time of 0 means no delay is being measured.
		if (mSuspectedReselectionTime == 0) {
			ret.append("N/R");
		} else {
			ret.append(currentTime - mSuspectedReselectionTime).append("/12000");
		}
		return ret.toString();
	}

	private boolean MustPreferSuggestionOverConnectedWifi(final AccessPoint ap) {
		if (!mHasWiFiIpConnection) {
			WfLog.Debug("ApMgr", "Reselection: Current spot failed to get IP");
			return true;
		}
		boolean mayHaveAccessProblem = ap.IsAccessMeasuredLocally() && !ap.IsInternetVerifiedUninterrupted();
		if (mayHaveAccessProblem) {
			WfLog.Debug("ApMgr", "Reselection: Current spot has no Internet");
			return true;
		} else {
			return false;
		}
	}
	
	private boolean MustPreferSuggestionOverConnectedCell(TConnPickerItemType suggestedType)
	{
		// A cellular connection that was not chosen deliberately gives way to any Wi-Fi or
		// cellular suggestion, so that the choice becomes a deliberate one.
		if (mCellMgr.IsDecidedToStayConnected()) return false;
		
		switch (suggestedType)
		{
			case ITT_NORMAL_AP:
				WfLog.Debug("ApMgr", "Reselection: Connected to cellular, but not by WeFi decision. Decide Wi-Fi");
				return true;
			
			case ITT_CELLULAR:
				WfLog.Debug("ApMgr", "Reselection: Already connected to cellular, but not by WeFi decision. Decide cell now");
				return true;
				
			default:
				break;
		}
		return false;
	}

	private void StartScanTimer(long timeInterval) {
		TimeFactoryItf factory = TimeGlobals.GetFactory();
		try {
			// The timer reports back to this object. Any failure to create or start it is turned
			// into a crash report, so the caller continues without a scheduled scan.
			factory.CreateTimer().Start(timeInterval, this, null);
		} catch (Throwable th) {
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to create scan timer", th, "");
		}
	}
	
	private void HandleConnectionOptionExhausted()
	{
		WfLog.Debug("ApMgr", "Connection options exhausted");
	}

	private long mConnectionPhaseStart;
	private long mConnectionPhaseTimeout;
        private long mInitTime;
        private boolean mKeepCurrentConnection;
        private int mNumReselections;
        private boolean mExpectingWiFiDisconnection;
        private boolean mNeedReselectionAfterScreenOn;
        private long mSuspectedReselectionTime;
        private long mVoipCallStartTime;

        private boolean ConditionsAllowReselection(TMergeReason reason) {
                long localTime = LocalTime();
                long timeSinceConnectingPhaseStart = localTime - mConnectionPhaseStart;
                // True once at least mConnectionPhaseTimeout ms have passed since the connecting
                // phase started. This value is also passed to the screen check.
                boolean connectionPhaseTimeout = !(timeSinceConnectingPhaseStart < mConnectionPhaseTimeout);

		long averageRxLimit = WfApQuality.mRxThresholdBps;
		long averageRx = mBehaviorMgr.GetAverageRxBps();
		boolean cellConnected = mCellMgr.IsCellConnected();
                boolean connected = mConnectedBssid != null || cellConnected;
		boolean decidedToStayConnected = mCellMgr.IsCellConnected() && mCellMgr.IsDecidedToStayConnected();

		boolean inDetection = mServiceDetector.IsActive();
		boolean opaDelayReslection = mOpaMgr.DelayReselection();
                boolean delayWifiDisconnectionTimeout = WifiDisconnectionDelay(localTime);
                boolean enoughTimePassedSinceInit = localTime - mInitTime > 15000L;
		boolean isTrafficPreventingReselection = TrafficPreventsReselection(connected, mConnectedBssid != null, cellConnected && decidedToStayConnected, averageRx, averageRxLimit);

		// This has a side effect that does not depend on any other condition: once the connecting
		// phase runs past its timeout, a failed association or DHCP result is faked, even if
		// reselection stays blocked for other reasons.
		if (connectionPhaseTimeout) {
			OnWifiConnectingPhaseTimeout();
		}

		boolean voipAllowReselection = VoipStateAllowsReselection(localTime);
                boolean stayConnectedAllowReselection = StayConnectedAllowsReselection(localTime);
                boolean screenAllowCondition = ScreenStateAllowsReselection(connectionPhaseTimeout);
		boolean wiFiAllowReselection = WifiStateAllowsReselection();
		boolean isCaptiveBrowserVisible = false;
		if (SingleWeFiApp.getInstance().getCurrentActivity() != null)
			isCaptiveBrowserVisible = SingleWeFiApp.getInstance().getCurrentActivity().contains("WeFiCaptiveBrowserActivity");

		boolean conditionsAllowReselection = (ReasonAllowsReselection(reason) &&
                                stayConnectedAllowReselection &&
				voipAllowReselection &&
                                screenAllowCondition &&
                                wiFiAllowReselection &&
				mConnMode == TConnMode.WCM_AUTOMATIC &&
				enoughTimePassedSinceInit &&
                                connectionPhaseTimeout &&
                                !mExpectingWiFiDisconnection &&
				!isTrafficPreventingReselection &&
				!inDetection &&
				!opaDelayReslection &&
				delayWifiDisconnectionTimeout && !isCaptiveBrowserVisible);

		WfLog.Debug("ApMgr", "Reselection: " + "ConditionsAllowReselection returning " + conditionsAllowReselection + 
				    ". init=" + mExpectingWiFiDisconnection + TimeLimitLog(timeSinceConnectingPhaseStart) +
				    ",stayConnectedAllows=" + stayConnectedAllowReselection +
				    ",voipAllows=" + voipAllowReselection +
                                    ",screenAllows=" + screenAllowCondition +
				    ",screenAllows=" + screenAllowCondition +
				    ",wifiAllows=" + wiFiAllowReselection +
                                    ",connMode=" + mConnMode +
				    ",initWaitPassed=" + enoughTimePassedSinceInit + " (" + (localTime - mInitTime) + ")" +
                                    ",connected=" + connected +
				    ",wifiConn=" + (mConnectedBssid != null) +
				    ",cellDecided=" + decidedToStayConnected +
				    ",rx=" + averageRx + "/" + averageRxLimit +
				    ",inDetect=" + inDetection +
				    ",opaDelay=" + opaDelayReslection +
				    ",noDisconnectionDelay=" + delayWifiDisconnectionTimeout +
				    ",!isCaptiveBrowserVisible=" + !isCaptiveBrowserVisible);
		return conditionsAllowReselection;
	}

	private boolean WifiDisconnectionDelay(long localTime) {
                // True once at least 1000 ms have passed since the last Wi-Fi disconnection.
                return !(localTime - mWifiDisconectedTimestamp < 1000L);
	}

	/**
	 * Traffic can block reselection only on a connection worth keeping: Wi-Fi whose last detection
	 * result is Internet, captive bypassed, or not tested, or cellular that was chosen
	 * deliberately. It blocks when average receive speed is at or above the limit.
	 */
	private boolean TrafficPreventsReselection(boolean connected, boolean wifiConnected, boolean cellFlagA, long rxSpeedPerSecond, long limitSpeedPerSecond) {
		if (!connected) {
			return false;
		} else {
			if (wifiConnected) {
				AccessPoint spot = (AccessPoint)GetConnectedAccessPoint();
				if (spot == null) {
					return false;
				} else {
					TServiceDetectorResult result = spot.GetLastServiceDetectorResult();
					if (result != TServiceDetectorResult.WF_SERVICE_INTERNET && result != TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI && result != TServiceDetectorResult.WF_SERVICE_NOT_TESTED) {
						return false;
					}
				}
			} else if (!cellFlagA) {
				return false;
			}
			return rxSpeedPerSecond >= limitSpeedPerSecond;
		}
	}

	@Override
	public void NotifyVoipCallEvent(TVoipCallEvent voipCallEvent) {
		WfLog.Debug("ApMgr", "NotifyVoipCallEvent: voipCallEvent=" + voipCallEvent);
		switch (voipCallEvent) {
			case VCE_START:
				mVoipCallStartTime = LocalTime();
				break;
			case VCE_END:
				mVoipCallStartTime = 0L;
				break;
			default:
				WfLog.Debug("ApMgr", "NotifyVoipCallEvent: unsupported TVoipCallEvent - " + voipCallEvent);
				break;
		}
	}

        private long mStayConnectedTime;

        @Override
        public void NotifyStayConnectedEvent(TStayConnectedEvent stayConnectedEvent) {
                WfLog.Debug("ApMgr", "NotifyStayConnectedEvent: stayConnectedEvent=" + stayConnectedEvent);
                switch (stayConnectedEvent) {
                        case SCE_START:
                                mStayConnectedTime = LocalTime();
                                break;
                        case SCE_END:
                                mStayConnectedTime = 0L;
                                break;
                        default:
                                WfLog.Debug("ApMgr", "NotifyStayConnectedEvent: unsupported TStayConnectedEvent - " + stayConnectedEvent);
                                break;
                }
        }

        private boolean VoipStateAllowsReselection(long localTime) {
		// VCE_END sets the start time to 0, so with no call in progress the difference is just the
		// local time. A started call blocks reselection for up to 7200000 ms (2 hours) even if
		// VCE_END never arrives.
		return localTime - mVoipCallStartTime > 7200000L ;
	}

        private boolean StayConnectedAllowsReselection(long localTime) {
                // Unlike a VoIP call, stay-connected has no time limit. Reselection stays blocked
                // until SCE_END resets the time to 0. The localTime argument is not used.
                return mStayConnectedTime == 0L ;
        }

	private String FailedToFindConnectedSpotLog() {
		StringBuilder ret = new StringBuilder();
		ret.append("Could not find connected spot, ");
		ret.append("BSSID=");
		if (mConnectedBssid == null) {
			ret.append("Null");
		} else {
			ret.append(mConnectedBssid.toString());
		}
		return ret.toString();
	}

	private boolean ScreenStateAllowsReselection(boolean connectionPhaseTimeout) {
                WfSystemStateMgrItf systemStateMgr = CoreFactory.GetSystemStateMgr();
                if (systemStateMgr.GetScreenState() == TScreenState.SST_SCREEN_ON) {
                        long lastScreenSwitch = systemStateMgr.GetLastScreenSwitchLocalTime();
                        // Within 6000 ms after the screen turns on, reselection is held back and
                        // remembered for later. The exception is an association or DHCP attempt in
                        // progress, which may proceed once its phase has timed out.
                        if (LocalTime() - lastScreenSwitch < 6000L) {
                                mNeedReselectionAfterScreenOn = true;
                                switch (mWifiConnectPhase) {
                                case WCP_ASSOCIATING:
                                case WCP_OBTAINING_IP:
                                    return connectionPhaseTimeout;
                                default:
                                    break;
                                }
                                return false;
                        }
                }
                return true;
        }

	private boolean WifiStateAllowsReselection() {
		WfSystemStateMgrItf systemStateMgr = CoreFactory.GetSystemStateMgr();
		if (systemStateMgr.GetWiFiCardState() == TWiFiCardState.WCD_SWITCHED_OFF) {
			return true;
		} else {
			long lastWifiSwitchTime = systemStateMgr.GetLastWifiSwitchLocalTime();
			long timeSinceWifiSwitch = LocalTime() - lastWifiSwitchTime;
			// After the Wi-Fi card changes state (other than being switched off), reselection
			// waits at least 10000 ms.
			return timeSinceWifiSwitch >= 10000L;
		}
	}

	private String TimeLimitLog(long timeSinceConnectingPhaseStart) {
		StringBuilder ret = new StringBuilder();
		// A start time of 0 means no connecting phase was recorded.
		if (mConnectionPhaseStart == 0) {
			ret.append(",time=N/R");
		} else {
			ret.append(TimeGlobals.TimeIntervalString(",time=", timeSinceConnectingPhaseStart)).append(TimeGlobals.TimeIntervalString("/", mConnectionPhaseTimeout));
		}
		return ret.toString();
	}

	/**
	 * Used when the OS has reported no result within the phase timeout. A failure is reported on
	 * its behalf so that the connection attempt stops blocking reselection. For DHCP, zero traffic
	 * is passed in.
	 */
	private void OnWifiConnectingPhaseTimeout() {
		switch (mWifiConnectPhase) {
		case WCP_ASSOCIATING:
			WfLog.Debug("ApMgr", "Association artificial timeout (by WeFi timer, not by OS event). Faking association failure to allow re-selection.");
			SetAssociateResult(mAssociatingBeacon, false);
			break;
		case WCP_OBTAINING_IP:
			WfLog.Debug("ApMgr", "DHCP artificial timeout (by WeFi timer, not by OS event). Faking DHCP failure to allow re-selection.");
			Traffic traffic = new Traffic(0L, 0L, 0);
			SetDhcpResult((AccessPoint) GetConnectedAccessPoint(), false, traffic, traffic);
			break;
		default:
			break;
		}
	}
}

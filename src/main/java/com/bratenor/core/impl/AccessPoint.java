package com.bratenor.core.impl;

import cache.type.TLocalCacheBitShift;
import cache.type.TLocalCacheEffect;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.loc.WfLocation;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.Wf3rdPartyInfo;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.AccessPointWisprItf;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.core.WfPublicDataItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptiveProtocolType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TSpocButton;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import dtct.wispr.TWisprProxyValues;

import java.util.ArrayList;
import java.util.Map;

import wefi.cl.ApCaptiveRes;
import wefi.cl.ApRes;
import wefi.cl.CaptiveReq;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;
import wefi.cl.ScanResInfo;
import wefi.cl.WispInfoReq;

/**
 * Instances can only be made through Create or Duplicate, because the constructor is private;
 * per-BSSID fields live here and group-wide fields live in mShared.
 */
public class AccessPoint implements MutableAccessPointItf,
		AccessPointInternalItf {
	private static final String mModule = "AccessPoint";
	// Below this RSSI an AP is never considered improved enough for vindication
	private static final int BAD_RSSI = -80;
	// No RSSI vindication if the failure happened above this RSSI
	private static final int BEST_RSSI = -65;
	// Need this much improvement (above failing RSSI) to consider
	// vindication
	private static final int RSSI_IMPROVE_STEP = 5;
	// How many successive times you have to improve in order to get
	// vindicated
	private static final int VINDICATION_QUALIFIER = 3;
	// Number of association/DHCP failures a favorite AP may have before it
	// loses its alternative connection status
	private static final int MAX_CONN_FAILURES_FAVORITE = 3;
	// APs whose youngest shared member is older than this (in scans) may be
	// removed from memory
	private static final int MAX_AGE_TO_KEEP_IN_MEMORY = 5;
	// Max number of SPOC clicks allowed for an AP before it is forgotten for forever
	private static final int MAX_SPOC_DISPLAYS = 2;
	/**
	 * Sentinel meaning no failure RSSI has been recorded; it lies far below the -200 floor that
	 * SetRssi_dBm accepts, so any real reading beats it in OnFailureRssi and
	 * RssiImprovedSinceFailure.
	 */
	private static final int RIDICULOUSLY_LOW_RSSI = -999;

	/**
	 * Assigned only by Create(Bssid) and Duplicate; BssidString tolerates null, but toString and
	 * the log line dereference it.
	 */
	private Bssid mBssid = null;
	private String mApIpAddress;

	// these are the only non-shared Essid-based parameters at the moment:
	// RSSI, RepeatsForConnecting, RepeatsForDisconnecting
	private int mRssi_dBm = -100;
	/**
	 * Written only through SetLastRssi and unrelated to mRssi_dBm updates; SetRssi_dBm never
	 * touches it.
	 */
	private int mLastRssi = -100;
	/**
	 * Consecutive post-scan readings at or above the connecting threshold while disconnected;
	 * SetRssiThresholdRepeats zeroes it whenever the AP is connected.
	 */
	private int mRepeatsForConnecting;
	/**
	 * Consecutive post-scan readings below the remain-connected threshold while connected; zeroed
	 * whenever the AP is disconnected.
	 */
	private int mRepeatsForDisconnecting;
	/**
	 * Counts successive SetRssi_dBm calls that bring the same value; goes back to 1 as soon as the
	 * value differs.
	 */
	private int mSameRssiRepeats = 1;
	/**
	 * Time of the last RSSI value change; ResetScanParams also refreshes it for non-aged APs.
	 */
	private long mLastRssiChange;
	/**
	 * Group state and shared flag bits; null until SetSharedData, and most accessors dereference
	 * it without a check.
	 */
	private AccessPointShared mShared = null;
	/**
	 * Scans since this BSSID was last seen; ResetAge sets it to 0 and IncreaseAge adds one per
	 * scan.
	 */
	private int mAge = 0; // in scans

	private TPreferenceGroup mPrefGroup = TPreferenceGroup.PRG_UNSET;
	private TGuiGroup mGuiGroup = TGuiGroup.GGP_OTHERS;
	/**
	 * Stays 0 until the server supplies a value through SetCnr, which warns when it receives 0.
	 */
	private long mCnr = 0; // Network ID

	// order of enums matters here. see enum names
	private enum TCnrFlag {
		/**
		 * Each constant's ordinal is its bit position in mFlags, so inserting or reordering
		 * constants changes what existing bit values mean.
		 */
		CNR_FLAG_ASSOCIATING, CNR_FLAG_CONNECTED, CNR_FLAG_HAS_TOPOLOGY, CNR_SEEN_ON_LAST_SCAN, CNR_IS_CANDIDATE, CNR_VINDICATED, CNR_DEGRADED_SERVICE, CNR_DISCONNECTED_DUE_TO_RESELECTION
	}

	/**
	 * Per-BSSID bit set indexed by TCnrFlag ordinals; Duplicate copies the whole int.
	 */
	private int mFlags = 0;

	/**
	 * Ordinals are bit positions in mShared.mFlags, so a flag set through one AccessPoint is seen
	 * by every AccessPoint holding the same shared object.
	 */
	private enum TSharedFlag {
		// Shared flags:
		FLAG_ACCESS_MEASURED, FLAG_INTERNET_VERIFIED, FLAG_IS_IN_WHITE_LIST, FLAG_LAN_CONNECTED_WHILE_MEASURING, FLAG_PREMIUM, FLAG_PREMIUM_ASKED, FLAG_PREMIUM_ACCEPTED, FLAG_PREMIUM_CREDS_KNOWN, FLAG_NON_PUBLIC_ASKED, FLAG_NON_PUBLIC_ACCEPTED, FLAG_MARKED_SPOC_BY_SERVER, FLAG_SPOC_DISPLAYED, // used to make sure we don't display one AP as SPOC more than once
		//
		FLAG_HAS_FRESH_CONNECTIVITY_REPORT, FLAG_GROUP_CALCULATED,
		// Set once the youngest member age was reset during the current scan
		FLAG_AGE_RESET_IN_CURRENT_SCAN, FLAG_MULTIPLE_SSID,
		// The AP is known to belong to a forbidden SSID
		FLAG_FORBIDDEN_SSID,
	}

	// personal
	private int mPriorityIndex = -1; // applies inside group
	/**
	 * Only stored, returned and copied in this class.
	 */
	private int mNumReselectRecommendations = 0;
	/**
	 * Per-BSSID category; CTG_NONE makes GetCategory fall back to the shared public data category.
	 */
	private TCategory mCategory = TCategory.CTG_NONE;
	/**
	 * Consecutive RSSI checks that showed enough improvement; reaching VINDICATION_QUALIFIER
	 * vindicates, and SetIsVindicated zeroes it.
	 */
	private int mVindicationCounter = 0;

	/**
	 * Per-BSSID failure count, compared with MaxConnectionFailures to decide loss of alternative
	 * connection status.
	 */
	private int mNumConnectionFailures = 0;

	/**
	 * Holds the clone made in Set3rdPartyInfo, not the caller's object.
	 */
	private Wf3rdPartyInfoItf m3rdPartyInfo;

	/**
	 * Kind of the most recent failure; it selects both the failure limit in MaxConnectionFailures
	 * and the penalty period in CheckTimeVindication.
	 */
	private enum TFailure {
		FLR_ASSOCIATE_OR_DHCP, FLR_INTERNET_TIMEOUT, FLR_CAPTIVE_PORTAL;
	}

	/**
	 * Only DGR_MEASUREMENT causes the best failure RSSI to be reset when degradation is cleared.
	 */
	private enum TDegradeReason {
		DGR_MEASUREMENT, DGR_VINDICATION
	}

	private TFailure mLastFailureType = TFailure.FLR_ASSOCIATE_OR_DHCP;
	/**
	 * 0 means no recorded failure, so CheckTimeVindication sees an elapsed time as long as the
	 * current clock value.
	 */
	private long mLastFailureTimestamp = 0;
	/**
	 * Highest RSSI at which a non-captive failure happened while visible; raised only, and reset
	 * by DoHandleInternetFound or by clearing a measured degradation.
	 */
	private int mBestRssiOnFailure = RIDICULOUSLY_LOW_RSSI;

	/**
	 * Created in Construct; GetWiFiQuality and GetCellQuality tolerate null, but
	 * SetHistoricQuality and the Reset methods dereference it.
	 */
	private WfApQuality mQuality = null;
	private WfUnknownItf mPlatformSpecificOpaque; //different BSSIDs can have different opaque data objects
	
	/**
	 * Returned as GetNaturalPositionInList; SetConnectionOrder reports whether it changed.
	 */
	private int mConnectionOrder = 0;
	/**
	 * One bit per TCacheType ordinal, set by AddCacheType and tested by IsFromCache.
	 */
	private int mCacheTypeBitField = 0;
	public long mDisconnectedTime = 0;
	private TProfileStatus mProfileStatus = TProfileStatus.PFS_UNKNOWN;
	
	private int mWiFiFrequency;
	private String mOperatorFriendlyName;
	private String mVenueName;

	/**
	 * Assigns the BSSID before Construct creates the quality object; the returned AP still has no
	 * shared data, so SetSharedData must follow before shared-state accessors run.
	 */
	public static AccessPoint Create(final Bssid bssid) {
		final AccessPoint ap = Create();
		ap.mBssid = bssid;
		ap.Construct();
		return ap;
	}

	private static AccessPoint Create() {
		return new AccessPoint();
	}

	private void Construct() {
		mQuality = WfApQuality.Create();
	}

	/**
	 * A plain cast, so an AccessPointItf implemented by another class throws ClassCastException.
	 */
	public static AccessPoint UpCast(final AccessPointItf ifc) {
		return (AccessPoint) ifc;
	}

	private AccessPoint() {
	}

	// / Implementation of AccessPointItf

	@Override
	public TCategory GetCategory() {
		// A per-BSSID category wins when set; DoSetCategory writes both places, so the two
		// normally agree.
		if (mCategory != TCategory.CTG_NONE) {
			return mCategory;
		} else {
			return mShared.GetPublicData().GetCategory();
		}
	}

	@Override
	public boolean IsCaptive() {
		return mShared.IsCaptive();
	}

	@Override
	public boolean SetIsCaptive(boolean isCaptive, TLocalCacheEffect localCacheEffect) {
		// A call that does not change the status returns false and has no side effects, including
		// on the local cache bits.
		if (isCaptive == IsCaptive()) {
			return false;
		}
		// Marking an AP captive also marks internet as verified, which in turn sets
		// access-measured, with the same cache effect passed through.
		if (isCaptive != false) {
			SetInternetVerified(true, localCacheEffect);
		}
		mShared.SetIsCaptive(isCaptive);
		// Only ALC_AFFECTS requests mark the local cache; other callers change state without
		// scheduling a cache write.
		if (localCacheEffect == TLocalCacheEffect.ALC_AFFECTS) {
			SetLocalCacheUpdate(TLocalCacheBitShift.LCI_IS_CAPTIVE);
		}
		SetGroupCalculated(false);
		return true;
	}

	@Override
	public boolean IsOpenCaptive() {
		// Captive alone is not enough; the last local detector result must also report internet,
		// so a server-only captive flag returns false.
		return IsCaptive() && IsInternetVerifiedUninterrupted();
	}

	/**
	 * True only for WF_SERVICE_NO_INTERNET; captive and WISPR results do not count as
	 * RSSI-related.
	 */
	public boolean InetFailureMaybeDueToRssi() {
		// can be affected by low rssi
		return mShared.mLastServiceDetectorResult == TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
	}

	@Override
	public TCaptiveLoginType GetLoginType() {
		// APs with no captive data report CLT_UNKNOWN instead of failing.
		final AccessPointCaptive pointCaptive = mShared.GetCaptiveData();
		if (pointCaptive == null) {
			return TCaptiveLoginType.CLT_UNKNOWN;
		}
		return pointCaptive.GetLoginType();
	}

	@Override
	public boolean IsFromCache(TCacheType cacheType) {
		return DoIsFromCache(cacheType);
	}

	@Override
	public void AddCacheType(TCacheType cacheType) {
		DoAddCacheType(cacheType);
	}

	/**
	 * Builds a comma list of cache sources; for example, an AP from both the community public
	 * cache and the local cache gives "PE,local".
	 */
	public String CacheStringForDebug() {
		final StringBuilder sb = new StringBuilder();
		AppendIfFromCache(sb, TCacheType.CTP_COMMUNITY_PUBLIC, "PE");
		AppendIfFromCache(sb, TCacheType.CTP_COMMUNITY_QUALITY, "QE");
		AppendIfFromCache(sb, TCacheType.CTP_LOCAL, "local");
		return sb.toString();
	}

	private void AppendIfFromCache(final StringBuilder sb, TCacheType cacheType,
			final String name) {
		if (IsFromCache(cacheType)) {
			// A comma goes in only when something is already written, so no leading or trailing
			// separator appears.
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(name);
		}
	}

	/**
	 * The ASKED bit records that the user answered; the ACCEPTED bit is only read while ASKED is
	 * set.
	 */
	private boolean PremiumDisclaimerAlreadyResponded() {
		return IsSharedFlagOn(TSharedFlag.FLAG_PREMIUM_ASKED);
	}

	private boolean PremiumDisclaimerAccepted() {
		return PremiumDisclaimerAlreadyResponded()
				&& IsSharedFlagOn(TSharedFlag.FLAG_PREMIUM_ACCEPTED);
	}

	private boolean PremiumDisclaimerDeclined() {
		return PremiumDisclaimerAlreadyResponded()
				&& !IsSharedFlagOn(TSharedFlag.FLAG_PREMIUM_ACCEPTED);
	}

	/**
	 * Accepted maps to CHN_CONNECT, declined to CHN_DENY, and no answer yet to CHN_ASK; after
	 * UnsetPremiumDisclaimerResponse the status is CHN_ASK again, because the ACCEPTED bit is
	 * ignored without ASKED.
	 */
	@Override
	public TSpotHandling GetPremiumDisclaimerStatus() {
		if (PremiumDisclaimerAccepted())
			return TSpotHandling.CHN_CONNECT;
		else if (PremiumDisclaimerDeclined())
			return TSpotHandling.CHN_DENY;
		else
			return TSpotHandling.CHN_ASK;
	}

	/**
	 * Same three-way mapping as the premium disclaimer, read from the non-public ASKED/ACCEPTED
	 * shared bits.
	 */
	@Override
	public TSpotHandling GetNonPublicDisclaimerStatus() {
		if (NonPublicDisclaimerAccepted())
			return TSpotHandling.CHN_CONNECT;
		else if (NonPublicDisclaimerDeclined())
			return TSpotHandling.CHN_DENY;
		else
			return TSpotHandling.CHN_ASK;
	}

	@Override
	public int GetWiFiQuality() {
		// A degraded, unvindicated AP loses 2000000 points; for example, a score of 500 becomes
		// -1999500, which places it below undegraded scores in the normal range.
		int wifiScore = WiFiUndegradedScore();
		if (DegradedAndNotVindicated()) {
			wifiScore -= 2000000;
		}
		return wifiScore;
	}

	private int WiFiUndegradedScore() {
		// Without a quality object the undegraded score is 0.
		return (mQuality != null) ? mQuality.GetWiFiScore() : 0;
	}

	@Override
	public int GetCellQuality() {
		return (mQuality == null) ? 0 : mQuality.GetCellScore();
	}

	/**
	 * Both bits are shared, so the answer applies to every BSSID using the same shared data.
	 */
	public void SetPremiumDisclaimerResponse(boolean ok) {
		SetSharedFlag(true, TSharedFlag.FLAG_PREMIUM_ASKED);
		SetSharedFlag(ok, TSharedFlag.FLAG_PREMIUM_ACCEPTED);
		SetGroupCalculated(false);
	}

	/**
	 * Only ASKED is cleared; the old ACCEPTED bit stays but is ignored until a new response is
	 * recorded.
	 */
	public void UnsetPremiumDisclaimerResponse() {
		SetSharedFlag(false, TSharedFlag.FLAG_PREMIUM_ASKED);
		SetGroupCalculated(false);
	}

	private boolean NonPublicDisclaimerAlreadyResponded() {
		return IsSharedFlagOn(TSharedFlag.FLAG_NON_PUBLIC_ASKED);
	}

	private boolean NonPublicDisclaimerAccepted() {
		return NonPublicDisclaimerAlreadyResponded()
				&& IsSharedFlagOn(TSharedFlag.FLAG_NON_PUBLIC_ACCEPTED);
	}

	private boolean NonPublicDisclaimerDeclined() {
		return NonPublicDisclaimerAlreadyResponded()
				&& !IsSharedFlagOn(TSharedFlag.FLAG_NON_PUBLIC_ACCEPTED);
	}

	public void SetNonPublicDisclaimerResponse(boolean ok) {
		SetSharedFlag(true, TSharedFlag.FLAG_NON_PUBLIC_ASKED);
		SetSharedFlag(ok, TSharedFlag.FLAG_NON_PUBLIC_ACCEPTED);
		SetGroupCalculated(false);
	}

	public void UnsetNonPublicDisclaimerResponse() {
		SetSharedFlag(false, TSharedFlag.FLAG_NON_PUBLIC_ASKED);
		SetGroupCalculated(false);
	}

	public long DisconnectedTime() {
		return mDisconnectedTime;
	}

	/**
	 * A disconnect time affects grouping, so the group must be recalculated.
	 */
	public void SetDisconnectionTime(long disconnectTime) {
		mDisconnectedTime = disconnectTime;
		SetGroupCalculated(false);
	}

	@Override
	public boolean IsPremium() {
		return IsSharedFlagOn(TSharedFlag.FLAG_PREMIUM);
	}

	@Override
	public boolean IsConnectionCandidate() {
		return IsCnrFlagOn(TCnrFlag.CNR_IS_CANDIDATE);
	}

	/**
	 * Per-BSSID flag; CheckTimeVindication skips candidates.
	 */
	public void SetIsConnectionCandidate(boolean isConnectionCandidate) {
		SetCnrFlag(isConnectionCandidate, TCnrFlag.CNR_IS_CANDIDATE);
		SetCnrFlag(isConnectionCandidate, TCnrFlag.CNR_IS_CANDIDATE);
	}

	/**
	 * The creds-known bit counts only while the AP is premium.
	 */
	private boolean IsPremiumCredsKnown() {
		return IsPremium()
				&& IsSharedFlagOn(TSharedFlag.FLAG_PREMIUM_CREDS_KNOWN);
	}

	@Override
	public TServiceDetectorResult GetLastServiceDetectorResult() {
		return mShared.mLastServiceDetectorResult;
	}

	@Override
	public TInternetStatus InternetStatus() {
		// Unknown until access is measured; DoSetInternetVerified always sets measured, so any
		// call to it moves the status to verified or no-internet.
		TInternetStatus retVal = TInternetStatus.WF_INTERNET_UNKNOWN;
		if (IsAccessMeasured()) {
			if (IsInternetVerified()) {
				retVal = TInternetStatus.WF_INTERNET_VERIFIED;
			} else {
				retVal = TInternetStatus.WF_NO_INTERNET;
			}
		}
		return retVal;
	}

	public boolean IsInternetVerified() {
		return IsSharedFlagOn(TSharedFlag.FLAG_INTERNET_VERIFIED);
	}

	// A captive AP counts as having internet as long as it has no connection failures
	@Override
	public boolean HasInternet() {
		// A captive AP counts as having internet while this BSSID has no failures; other APs rely
		// on the shared verified flag.
		if (IsCaptive())
			return mNumConnectionFailures == 0;
		else
			return IsInternetVerified();
	}

	@Override
	public boolean SetInternetVerified(boolean flag, TLocalCacheEffect localCahceEffect) {
		// The cache bit and group reset happen only when the verified flag actually flips, though
		// access-measured is set on every call.
		final boolean changed = DoSetInternetVerified(flag);
		if (changed) {
			if (localCahceEffect == TLocalCacheEffect.ALC_AFFECTS) {
				SetLocalCacheUpdate(TLocalCacheBitShift.LCI_INTERNET_VERIFIED);
			}
			SetGroupCalculated(false);
		}
		return changed;
	}

	@Override
	public void SetSuccessfullyLoggedInBefore() {
		// Only upgrades the last detector result to WF_SERVICE_INTERNET; the test timestamp and
		// fresh-report flag are left unchanged.
		if (!mShared.mLastServiceDetectorResult.hasInternet()) {
			mShared.mLastServiceDetectorResult = TServiceDetectorResult.WF_SERVICE_INTERNET;
			SetGroupCalculated(false);
		}
	}

	public boolean IsVindicated() {
		return IsCnrFlagOn(TCnrFlag.CNR_VINDICATED);
	}

	/**
	 * Any change of the vindicated flag, either way, restarts the vindication counter.
	 */
	private void SetIsVindicated(boolean isVindicated) {
		SetCnrFlag(isVindicated, TCnrFlag.CNR_VINDICATED);
		ResetVindicationCounter();
	}

	private void ResetVindicationCounter() {
		mVindicationCounter = 0;
	}

	private int IncreaseVindicationCounter() {
		return ++mVindicationCounter;
	}

	private int GetVindicationCounter() {
		return mVindicationCounter;
	}

	public boolean IsForbiddenSsid() {
		return IsSharedFlagOn(TSharedFlag.FLAG_FORBIDDEN_SSID);
	}

	public void SetIsForbiddenSsid(boolean isForbiddenSsid) {
		SetSharedFlag(isForbiddenSsid, TSharedFlag.FLAG_FORBIDDEN_SSID);
	}

	private boolean DoSetInternetVerified(boolean flag) {
		// The old value is read before the write so the caller learns whether it flipped.
		final boolean internetFlagChanged = IsInternetVerified() != flag;
		SetSharedFlag(flag, TSharedFlag.FLAG_INTERNET_VERIFIED);
		SetAccessMeasured(true);
		return internetFlagChanged;
	}

	/**
	 * Reads the last local detector result, not the shared verified flag, so verification that
	 * came only from the server does not count here.
	 */
	public boolean IsInternetVerifiedUninterrupted() {
		return mShared.mLastServiceDetectorResult.hasInternet();
	}

	/**
	 * Results that mean a captive or WISPR login problem; both vindication checks return early on
	 * these, so such APs are never vindicated by RSSI or time.
	 */
	private boolean FailedDueToCaptive() {
		switch (mShared.mLastServiceDetectorResult) {
		case WF_SERVICE_CAPTIVE:
		case WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED:
		case WF_SERVICE_WISPR_LOGIN_REJECTED:
		case WF_SERVICE_WISPR_NEED_CREDENTIALS:
		case WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN:
		case WF_SERVICE_WISPR_SERVER_ERROR:
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean SetLoginType(TCaptiveLoginType loginType, TLocalCacheEffect localCacheEffect) {
		// The cache bit and group reset follow only a real change of login type.
		boolean changed = DoSetLoginType(loginType);
		if (changed) {
			if (localCacheEffect == TLocalCacheEffect.ALC_AFFECTS) {
				SetLocalCacheUpdate(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE);
			}
			SetGroupCalculated(false);
		}
		return changed;
	}

	/**
	 * CLT_UNKNOWN never overwrites a known login type; on an AP without captive data a non-unknown
	 * type is only logged and nothing changes.
	 */
	private boolean DoSetLoginType(TCaptiveLoginType loginType) {
		boolean changed = false;

		final AccessPointCaptive captiveAP = mShared.GetCaptiveData();

		if (captiveAP == null) {
			if (loginType != TCaptiveLoginType.CLT_UNKNOWN) {
				WfLog.Warn(mModule,
						ApLogString("Cannot set login type on a non-captive AP"));
			}
		} else {
			// The previous type is read before the write so the change can be detected.
			final TCaptiveLoginType curLoginType = GetLoginType();
			if (loginType != TCaptiveLoginType.CLT_UNKNOWN) {
				captiveAP.SetLoginType(loginType);
				if (curLoginType != loginType) {
					changed = true;
				}
			}
		}

		return changed;
	}

	@Override
	public boolean SetCategory(TCategory category, TLocalCacheEffect localCacheEffect) {
		return DoSetCategory(category, localCacheEffect);
	}

	private boolean DoSetCategory(TCategory category, TLocalCacheEffect localCacheEffect) {
		boolean changed = DoSetCategory(category);
		if (changed) {
			if (localCacheEffect == TLocalCacheEffect.ALC_AFFECTS) {
				SetLocalCacheUpdate(TLocalCacheBitShift.LCI_CATEGORY);
			}
			SetGroupCalculated(false);
		}
		return changed;
	}

	private boolean DoSetCategory(TCategory category) {
		WfPublicData pub = mShared.GetPublicData();
		// Returns false only when both the per-BSSID and the shared category already match;
		// otherwise both are rewritten, and the shared write also receives the multiple-SSID flag.
		if (pub.GetCategory() == category && mCategory == category) {
			return false;
		}
		mCategory = category;
		pub.SetCategory(category, IsMultipleSsid());
		return true;
	}

	public int GetSameRssiRepeats() {
		return mSameRssiRepeats;
	}

	public long GetLastRssiChangeTime() {
		return mLastRssiChange;
	}

	// setter for a shared flag field
	private boolean SetAccessMeasured(boolean flag) {
		// The group is reset only on an actual change of the measured flag.
		final boolean measuredChanged = IsAccessMeasured() != flag;

		SetSharedFlag(flag, TSharedFlag.FLAG_ACCESS_MEASURED);

		if (measuredChanged) {
			SetGroupCalculated(false);
		}

		return measuredChanged;
	}

	// getter for a shared flag field
	private boolean IsAccessMeasured() {
		return IsSharedFlagOn(TSharedFlag.FLAG_ACCESS_MEASURED);
	}

	// ignore server data
	@Override
	public boolean IsAccessMeasuredLocally() {
		// Any detector result other than WF_SERVICE_NOT_TESTED counts; ResetInternetTestResult
		// restores that value.
		return mShared.mLastServiceDetectorResult != TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
	}

	/**
	 * While this shared flag is set, SetWisprLocalResults, SetMeasuredCaptiveDetails and
	 * SetInternetTestResult discard their input.
	 */
	public void SetLanConnectedWhileMeasuring(boolean lanConnectedWhileMeasuring) {
		SetSharedFlag(lanConnectedWhileMeasuring, TSharedFlag.FLAG_LAN_CONNECTED_WHILE_MEASURING);
	}

	private boolean IsLanConnectedWhileMeasuring() {
		return IsSharedFlagOn(TSharedFlag.FLAG_LAN_CONNECTED_WHILE_MEASURING);
	}

	/**
	 * Returns true if something changed
	 */
	public boolean HandleTopology(final ApRes apRes)
			throws WfException {
		// Scan info is handled first, so a missing scan section throws before captive and public
		// info are applied; the three results are ORed so any part can report a change.
		boolean changed = false;

		ScanResInfo scanIfo = apRes.getScanRes();
		changed |= HandleScanResInfo(scanIfo);

		ApCaptiveRes captive = apRes.getCaptiveRes();
		changed |= HandleApCaptiveRes(captive);

		PublicInfoRes publicInfoRes = apRes.getPublicInfo();
		// A null public info section resolves to CTG_NONE, which clears the category.
		changed |= HandlePublicInfoRes(
				publicInfoRes, /* treatUgm */ false);

		// Gaining topology for the first time counts as a change even when every field matched.
		boolean hadTopology = HasTopology();
		SetHasTopology(true);
		if (!hadTopology) {
			changed = true;
		}

		// Runs after every successful topology reply: the fresh-report flag is cleared and the
		// shared data drops its captive report.
		MarkAsReportedToServer();

		return changed;
	}

	private void MarkAsReportedToServer() {
		SetHasFreshConnectivityReport(false);
		mShared.NullifyCaptiveReport();
	}

	private boolean HandleScanResInfo(final ScanResInfo scanResInfo)
			throws WfException {
		boolean changed = false;

		// A null scan section is treated as a malformed reply.
		if (scanResInfo == null) {
			throw new WfException("Scan Info is null");
		}

		changed |= SetCnr(scanResInfo.getCnrId());

		return changed;
	}

	/**
	 * Returns "changed"
	 */
	public boolean HandleLocationRes(final LocationRes locationRes) {
		// A null location clears any stored server location; a map type that fails to decode is
		// logged, falls back to MPT_NOT_MAPPED, and the coordinates are still stored.
		boolean changed = false;
		if (locationRes == null) {
			if (null != mShared.GetLocationFromServer()) {
				mShared.SetLocationFromServer(null);
				changed = true;
			}
		} else {
			double latitude = locationRes.getLat();
			double longitude = locationRes.getLongt();
			TMapType mapType = TMapType.MPT_NOT_MAPPED;

			try {
				mapType = TMapType.FromIntToEnum(locationRes.getMapType());
			} catch (WfException e) {
				WfLog.Warn(mModule, ApLogString("Got bad map type from server"));
			}

			changed |= SetServerMapping(latitude, longitude, mapType);
		}
		return changed;
	}

	// returns true on any changes, false otherwise
	// affects cache
	private boolean HandleApCaptiveRes(final ApCaptiveRes captiveInfo) {
		final boolean changed = DoHandleApCaptiveRes(captiveInfo);
		if (changed) {
			SetGroupCalculated(false);
		}
		return changed;
	}

	/**
	 * A null section or service type 0 makes the AP non-captive; otherwise it becomes captive and
	 * the login type is decoded, falling back to CLT_CREDENTIALS when the value is corrupt.
	 */
	private boolean DoHandleApCaptiveRes(final ApCaptiveRes captiveInfo) {
		boolean changed = false;

		if (captiveInfo == null) {
			changed |= SetIsCaptive(false, TLocalCacheEffect.ALC_AFFECTS);
			return changed;
		}

		if (0 == captiveInfo.getServiceType()) {
			changed |= SetIsCaptive(false, TLocalCacheEffect.ALC_AFFECTS);
			return changed;
		}

		changed |= SetIsCaptive(true, TLocalCacheEffect.ALC_AFFECTS);

		TCaptiveLoginType loginType;
		try {
			loginType = TCaptiveLoginType.FromIntToEnum(captiveInfo
					.getLoginType());
		} catch (WfException e) {
			WfLog.Warn(mModule,
					ApLogString("Corrupted captive response: " + e.toString()));
			loginType = TCaptiveLoginType.CLT_CREDENTIALS;
		}

		changed |= DoSetLoginType(loginType);

		return changed;
	}

	/**
	 * Returns whether something changed
	 */
	public boolean HandlePublicInfoRes(final PublicInfoRes pubRes,
			boolean treatUgm) {
		// A null reply is treated as category CTG_NONE; an undecodable value is logged and becomes
		// CTG_OTHER.
		boolean changed = false;

		int productCatInt = TCategory.CTG_NONE.fromEnumToInt();

		if (pubRes != null) {
			productCatInt = pubRes.getCategory();
		}

		TCategory productCategory;
		try {
			productCategory = TCategory.FromIntToEnum(productCatInt);
		} catch (WfException e) {
			WfLog.Warn(mModule, ApLogString("Server returns unknown category " + productCatInt));
			productCategory = TCategory.CTG_OTHER; // fall back
		}
		// The category is always written with ALC_AFFECTS, so a changed category is scheduled for
		// the local cache.
		changed |= SetCategory(productCategory, TLocalCacheEffect.ALC_AFFECTS);

		if (changed) {
			SetLocalCacheUpdate(TLocalCacheBitShift.LCI_CATEGORY);
			SetGroupCalculated(false);
		}

		return changed;
	}

	@Override
	public boolean SetWispr(boolean isWispr, TLocalCacheEffect localCacheEffect) {
		boolean changed = DoSetWispr(isWispr, localCacheEffect);
		if (changed) {
			if (localCacheEffect == TLocalCacheEffect.ALC_AFFECTS) {
				SetLocalCacheUpdate(TLocalCacheBitShift.LCI_IS_WISPR);
			}
			SetGroupCalculated(false);
		}
		return changed;
	}

	/**
	 * The change is measured against the old WISPR status before anything is written; the AP is
	 * made captive first and its captive data is then dereferenced to set the protocol.
	 */
	private boolean DoSetWispr(boolean isWispr, TLocalCacheEffect localCacheEffect) {
		boolean changed = isWispr != IsWispr();

		if (isWispr) {
			SetIsCaptive(true, localCacheEffect);
			mShared.GetCaptiveData().SetProtocolType(
					TCaptiveProtocolType.CPT_WISPR);
		} else {
			// Turning WISPR off only resets the protocol type; the AP stays captive.
			final AccessPointCaptive captiveAP = mShared.GetCaptiveData();
			if (captiveAP != null) {
				captiveAP.SetProtocolType(TCaptiveProtocolType.CPT_UNKNOWN);
			}
		}
		return changed;
	}

	@Override
	public boolean IsWispr() {
		// Requires both captive status and a WISPR protocol type, so IsWispr guards every later
		// GetCaptiveData dereference.
		final boolean changed = IsCaptive()
				&& mShared.GetCaptiveData().GetProtocolType() == TCaptiveProtocolType.CPT_WISPR;
		return changed;
	}

	@Override
	public AccessPointWisprItf GetWisprDetails() {
		return (IsWispr()) ? mShared.GetCaptiveData().GetWispr() : null;
	}

	/**
	 * SetWispr runs first so the shared WISPR results are stored on an AP already marked captive
	 * with the WISPR protocol.
	 */
	public void SetWisprLocalResults(final String networkId,
			final String locationName, final String loginUrl,
			final String logoffUrl, TWisprProxyValues proxyValues,
			final String wisprLogoffUrl) {

		// Don't set anything if in parallel to measurement there was lan
		// connection
		if (IsLanConnectedWhileMeasuring()) {
			return;
		}
		// enforce that an Wispr network is captive
		SetWispr(true, TLocalCacheEffect.ALC_AFFECTS);

		mShared.SetWisprLocalResults(networkId, locationName, loginUrl,
				logoffUrl, proxyValues, wisprLogoffUrl);
	}

	@Override
	public boolean SetPremium(boolean premium) {
		boolean retVal = false;
		// Premium is a shared flag; the group resets only when it flips.
		if (IsPremium() != premium) {
			SetSharedFlag(premium, TSharedFlag.FLAG_PREMIUM);
			retVal = true;
		}
		if (retVal) {
			SetGroupCalculated(false);
		}
		return retVal;
	}

	@Override
	public boolean SetPremiumCredsKnown(boolean premiumCredsKnown) {
		boolean retVal = false;
		// Creds-known can only change while premium; on a non-premium AP the call returns false
		// and stores nothing.
		if (IsPremium() && IsPremiumCredsKnown() != premiumCredsKnown) {
			SetSharedFlag(premiumCredsKnown,
					TSharedFlag.FLAG_PREMIUM_CREDS_KNOWN);
			retVal = true;
		}

		if (retVal) {
			SetGroupCalculated(false);
		}

		return retVal;
	}

	@Override
	public void SetBssidSpecificOpaque(final WfUnknownItf opaqueObj) {
		// The opaque object may be set once per BSSID; a second call logs and throws
		// IllegalStateException, even if the object is the same.
		if (mPlatformSpecificOpaque != null) {
			String error = "BSSID specific opaque already set: " + mBssid.toString();
			WfLog.Err(mModule, error);
			throw new IllegalStateException(error);
		}
		mPlatformSpecificOpaque = opaqueObj;
	}

	@Override
	public boolean SetConnectionOrder(int connectionOrder) {
		final boolean changed = mConnectionOrder != connectionOrder;
		mConnectionOrder = connectionOrder;
		return changed;
	}

	public boolean IsWisprCredsKnown() {
		if (!IsWispr()) {
			return false;
		}
		return mShared.GetCaptiveData().IsWisprCredsKnown();
	}

	@Override
	public TBeaconType GetType() {
		return mShared.mType;
	}

	@Override
	public final Bssid GetBssid() {
		return mBssid;
	}
	
	@Override
	public int GetWiFiFrequency() {
	    return mWiFiFrequency;
	}
	
	@Override
	public String GetWiFiVenueName() {
	    return mVenueName;
	}
	
	@Override
	public String GetWiFiOperatorFriendlyName() {
	    return mOperatorFriendlyName;
	}

	@Override
	public TEncMode GetEncMode() {
		return mShared.mEncMode;
	}

	public void SetEncMode(TEncMode encMode) {
		final boolean encModeChanged = (mShared.mEncMode != encMode);
		mShared.mEncMode = encMode;
		if (encModeChanged)
			SetGroupCalculated(false);
	}

	public int GetEncModeGroup() {
		return WfCoreType.EncModeGroup(GetEncMode());
	}

	@Override
	public final Ssid GetSsid() {
		return mShared.mSsid;
	}

	@Override
	public String getApIpAddress() {
		return mApIpAddress;
	}

	public void setApIpAddress(String apIp) {
		this.mApIpAddress = apIp;
	}

	@Override
	public int GetRssi_dBm() {
		return mRssi_dBm;
	}

	@Override
    public int GetLastRssi_dBm() {
        return mLastRssi;
    }

	// Note: if you (re)connect to the AP, don't call me, rather SetIsConnected
	// or ResetRepeats
	public void OnAccessPointAppearace() {
		// Connecting repeats start at WfApQuality.mCountMinRssiScans, the same maximum
		// RssiThresholdLog shows them against, and disconnecting repeats start at 0.
		mRepeatsForConnecting = WfApQuality.mCountMinRssiScans;
		mRepeatsForDisconnecting = 0;
		SetGroupCalculated(false);
	}

	public void ResetRepeats() {
		mRepeatsForConnecting = 0;
	}

	public int GetRepeatsForConnecting() {
		return mRepeatsForConnecting;
	}

	public int GetRepeatsForDisconnecting() {
		return mRepeatsForDisconnecting;
	}

	@Override
	public boolean HasProfile() {
		// Both PFS_UNKNOWN and PFS_NO_PROFILE count as no profile.
		return ((mProfileStatus != TProfileStatus.PFS_UNKNOWN) && (mProfileStatus != TProfileStatus.PFS_NO_PROFILE));
	}

	@Override
	public TProfileStatus GetProfileStatus() {
		return mProfileStatus;
	}

	@Override
	public boolean HasTopology() {
		return IsCnrFlagOn(TCnrFlag.CNR_FLAG_HAS_TOPOLOGY);
	}

	private void SetHasTopology(boolean hasTopology) {
		SetCnrFlag(hasTopology, TCnrFlag.CNR_FLAG_HAS_TOPOLOGY);
	}

	private boolean SeenOnLastScan() {
		return IsCnrFlagOn(TCnrFlag.CNR_SEEN_ON_LAST_SCAN);
	}

	public void SetSeenOnLastScan(boolean seenOnLastScan) {
		SetCnrFlag(seenOnLastScan, TCnrFlag.CNR_SEEN_ON_LAST_SCAN);
	}

	@Override
	public final WfLocationItf GetLocation() {
		return WfLocation.Duplicate(mShared.GetLocationFromServer());
	}

	@Override
	public final WfPublicDataItf GetPublic() {
		return WfPublicData.Duplicate(mShared.GetPublicData());
	}

	@Override
	public final WfAddressItf GetAddress() {
		return WfAddress.Duplicate(mShared.GetAddressData());
	}


	/**
	 * A profile of status PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI is enough; otherwise home/friend or
	 * workplace affinity, or WPA2-Enterprise encryption, makes the AP a favorite.
	 */
	public boolean IsFavorite() {
		if (GetProfileStatus() == TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI) {
			return true;
		} else {
			final TAffinity affinity = GetAffinity();
		return
				affinity == TAffinity.APA_HOME_OR_FRIEND
						|| affinity == TAffinity.APA_WORKPLACE
							|| GetEncMode() == TEncMode.ENC_WPA2_ENTERPRISE;
	}
	}

	public boolean IsPublic() {
		// Either a category (per-BSSID or shared) or captive status makes the AP public.
		return HasCategory() || IsCaptive();
	}

	public boolean SetCnr(long cnr) {
		// A zero or a changed CNR is logged but still stored; the result says only whether the
		// value differs.
		if (cnr == 0) {
			WfLog.Warn(mModule, ApLogString("Got 0 CNR"));
		}
		if (mCnr != 0 && cnr != mCnr) {
			WfLog.Warn(mModule, ApLogString("CNR changed"));
		}
		boolean changed = mCnr != cnr;

		mCnr = cnr;

		return changed;
	}

	private void ResetUgmStatus() {
		mShared.GetPublicData().SetUgmStatus(TUgmStatus.UGMS_UNKNOWN_YET);
	}

	public boolean SetMeasuredCaptiveDetails(
			TCaptiveLoginType captiveLoginType, final String domain,
			final String params) {
		boolean changed = false;
		// don't use stale measurement data if LAN was connected mid way
		if (!IsLanConnectedWhileMeasuring()) {
			// The AP is marked captive before its captive data is dereferenced, and the login type
			// is then passed through SetLoginType so an unknown type leaves the stored one
			// unchanged.
			changed |= SetIsCaptive(true, TLocalCacheEffect.ALC_AFFECTS);
			mShared.GetCaptiveData().SetLocallyMeasuredCaptiveDetails(
					captiveLoginType, domain, params);
			changed |= SetLoginType(captiveLoginType, TLocalCacheEffect.ALC_AFFECTS);
		}
		return changed;
	}

	@Override
	public long GetCnr() {
		return mCnr;
	}

	@Override
	public TUgmStatus GetUgmStatus() {
		// OPN APs always report UGMS_NOT_ALLOWED, whatever status is stored.
		if (IsOpn()) {
			return TUgmStatus.UGMS_NOT_ALLOWED;
		} else {
			return mShared.GetPublicData().GetUgmStatus();
		}
	}

    public void SetUgmStatus(TUgmStatus ugmStatus) {
		mShared.GetPublicData().SetUgmStatus(ugmStatus);
    }

	public void SetProfileStatus(TProfileStatus profileStatus) {
		// Repeating the current status does nothing, so the group is not reset.
		if (profileStatus == mProfileStatus) {
			return;
		}
		mProfileStatus = profileStatus;
		SetGroupCalculated(false);
	}

	public boolean IsEncrypted() {
		return (mShared.mEncMode != TEncMode.ENC_NONE);
	}

	public boolean HasCategory() {
		return (GetCategory() != TCategory.CTG_NONE);
	}

	private boolean IsLoginTypeAcceptTerms() {
		return GetLoginType() == TCaptiveLoginType.CLT_ACCEPT_TERMS;
	}

	/**
	 * Anything other than accept-terms, including CLT_UNKNOWN on a non-captive AP, counts as
	 * needing credentials.
	 */
	public boolean LoginRequiresCredentials() {
		return !IsLoginTypeAcceptTerms();
	}

	/**
	 * True only for an encrypted AP that also has a profile.
	 */
	public boolean IsPwdUnlocked() {
		boolean enc = IsEncrypted();
		boolean profile = HasProfile();
		return (enc && profile);
	}

	/**
	 * Applies one local internet test: it updates the verified flag and captive state, stores the
	 * result and timestamp, then resets or increments failure counters; the boolean result covers
	 * only flag and result changes, not the failure counters.
	 */
	public boolean SetInternetTestResult(
			TServiceDetectorResult serviceDetectorResult,
			boolean isCaptive, boolean connectedByWeFi,
			final Map<Bssid, AccessPoint> allBssids) {
		boolean changed = false;

		// Don't use stale measurement info if LAN was connected mid way
		if (IsLanConnectedWhileMeasuring()) {
			WfLog.Debug(mModule, "Got Internet test result while LAN conencted. Ignoring");
			return false;
		}

		// A canceled test changes nothing, not even vindication or the timestamp.
		if (serviceDetectorResult == TServiceDetectorResult.WF_SERVICE_CANCELED) {
			WfLog.Debug(mModule, "Internet test result is \"Canceled\". Ignoring");
			return false;
		}

		boolean hasInternet = serviceDetectorResult.hasInternet();

		// Any result without internet removes vindication before the failure is counted.
		if (!hasInternet) {
			SetIsVindicated(false);
		}

		switch (serviceDetectorResult) {
		// Internet results set verified; the captive and WISPR outcomes listed below leave the
		// verified flag as it was.
		case WF_SERVICE_INTERNET:
		case WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
			changed |= SetInternetVerified(true, TLocalCacheEffect.ALC_AFFECTS);
			break;

		case WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED:
		case WF_SERVICE_CAPTIVE:
		case WF_SERVICE_WISPR_LOGIN_REJECTED:
		case WF_SERVICE_WISPR_NEED_CREDENTIALS:
		case WF_SERVICE_WISPR_SERVER_ERROR:
			break;

		// Any other result, including WF_SERVICE_NO_INTERNET and
		// WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN, clears the verified flag.
		default:
			changed |= SetInternetVerified(false, TLocalCacheEffect.ALC_AFFECTS);
			break;
		}

		// Captive is set before CreateCaptiveServerReport, so the report finds captive data to
		// mark.
		if (isCaptive) {
			changed |= SetIsCaptive(true, TLocalCacheEffect.ALC_AFFECTS);
			CreateCaptiveServerReport();
		}

		changed |= SetLastServiceDetectionResult(serviceDetectorResult);

		// Stamped for every accepted result; GotNoInternetRecently measures from it.
		mShared.mLastInetTestTimestamp = Now();

		// Success resets failures; anything else adds one failure and one shared behavior-manager
		// internet failure.
		if (hasInternet) {
			HandleInternetFound(allBssids);
		} else {
			HandleNoInternet(serviceDetectorResult, isCaptive, connectedByWeFi);
		}

		if (changed) {
			SetGroupCalculated(false);
		}

		return changed;
	}

	/**
	 * When the shared data is flagged multiple-SSID, every AP in the map holding the same shared
	 * object gets its failures and best failure RSSI reset, not only this BSSID.
	 */
	private void HandleInternetFound(final Map<Bssid, AccessPoint> allBssids) {
		if (IsMultipleSsid()) {
			// Clear failures of every AP sharing this AP's shared data
			WfHashMapIterator<Bssid, AccessPoint> iter = CreateApIterator(allBssids);
			while (iter.hasNext()) {
				AccessPoint ap = (AccessPoint) iter.next().getValue();
				AccessPointShared sharedAp = ap.mShared;
				if (mShared.equals(sharedAp)) {
					ap.DoHandleInternetFound();
				}
			}
		} else {
			DoHandleInternetFound();
		}
	}

	private WfHashMapIterator<Bssid, AccessPoint> CreateApIterator(final Map<Bssid, AccessPoint> allBssids) {
		return (new WfHashMapIterator<Bssid, AccessPoint>(allBssids));
	}

	private void DoHandleInternetFound() {
		ResetConnectionFailures();
		ResetBestRssiOnFailure();
	}

	private void HandleNoInternet(TServiceDetectorResult serviceDetectorResult,
			boolean isCaptive, boolean connectedByWeFi) {
		// A captive AP whose result is not plain no-internet is charged a captive-portal failure;
		// every other case is an internet timeout.
		IncreaseConnectionFailures((isCaptive && serviceDetectorResult != TServiceDetectorResult.WF_SERVICE_NO_INTERNET) ? TFailure.FLR_CAPTIVE_PORTAL
				: TFailure.FLR_INTERNET_TIMEOUT);

		IncreaseBehaviorMgrInternetTestFailures();
	}

	public int NumConnectionFailures() {
		return mNumConnectionFailures;
	}

	/**
	 * Records time and type, raises the best failure RSSI unless the failure was captive, and
	 * always clears vindication.
	 */
	private void IncreaseConnectionFailures(TFailure lastFailureType) {
		IncreaseConnectionFailures(Now(), lastFailureType);
		boolean connectionFault = lastFailureType == TFailure.FLR_CAPTIVE_PORTAL;
		OnFailureRssi(mRssi_dBm, connectionFault);
		SetGroupCalculated(false);
	}

	/**
	 * The best failure RSSI only rises, and only while the AP is visible; for example, failures at
	 * -78 and then -72 leave -72, and a later failure at -75 keeps -72.
	 */
	private void OnFailureRssi(int rssi, boolean dueToCaptive) {
		if (!dueToCaptive && GetAge() == 0 // *this is visible
				&& rssi > BestRssiOnFailure()) {
			SetBestRssiOnFailure(rssi);
		}

		// Every failure removes vindication, so an AP must earn it again.
		SetIsVindicated(false);
		ResetVindicationCounter();
	}
	private void IncreaseBehaviorMgrInternetTestFailures() {
		mShared.mBehaviorMgrData.IncreaseInternetTestFailures();
	}

	public void ResetBehaviorMgrConnectionFailureCounters() {
		mShared.mBehaviorMgrData.ResetFailures();
	}

	private boolean IsCnrFlagOn(TCnrFlag flag) {
		// The bit is 1 shifted by the ordinal; CNR_FLAG_CONNECTED, ordinal 1, is bit value 2.
		return ((mFlags & (1 << flag.ordinal())) != 0);
	}

	private void SetCnrFlag(boolean flag, TCnrFlag cnrFlag) {
		final int bitSwitch = (1 << cnrFlag.ordinal());
		if (flag) {
			mFlags |= bitSwitch;
		} else {
			mFlags &= (~bitSwitch);
		}
	}

	private boolean IsSharedFlagOn(TSharedFlag flag) {
		// Same scheme on the shared int; FLAG_GROUP_CALCULATED, ordinal 13, is bit value 8192.
		return ((mShared.mFlags & (1 << flag.ordinal())) != 0);
	}

	private void SetSharedFlag(boolean flag, TSharedFlag sharedFlag) {
		final int bitSwitch = (1 << sharedFlag.ordinal());
		if (flag) {
			mShared.mFlags |= bitSwitch;
		} else {
			mShared.mFlags &= (~bitSwitch);
		}
	}

	public boolean IsVisible() {
		return !IsAged();
	}

	public  boolean IsAged() {
		// A connected AP never counts as aged, whatever its scan age.
		return (mAge > 0) && !IsConnected();
	}

	public int GetAge()
	{
		return mAge;
	}

	public boolean ShouldRemoveFromMemory() {
		// Removal needs the youngest BSSID sharing this data to be older than 5 scans, and this AP
		// must be neither connected, associating nor seen on the last scan; a youngest age of 6
		// qualifies.
		boolean retVal = (mShared.mYoungestMemberAge > MAX_AGE_TO_KEEP_IN_MEMORY)
				&& !IsConnected() && !IsAssociating()
				&& !SeenOnLastScan();
		return retVal;
	}

	public boolean GotNoInternetRecently() {
		// Only a stored plain no-internet result counts, and only when it was set less than
		// 21600000 ms ago.
		boolean noInternet = mShared.mLastServiceDetectorResult == TServiceDetectorResult.WF_SERVICE_NO_INTERNET;
		if (!noInternet)
			return false;
		// within the last 6 hours
		return Now() - mShared.mLastInetTestTimestamp < 21600000L;
	}

	public void ResetAge() {
		mAge = 0;
		// Seeing this member again makes it the youngest, so the shared minimum drops to 0 as
		// well.
		mShared.mYoungestMemberAge = 0;
	}

	public int IncreaseAge() {
		mAge++;

		// The first member aged in a scan overwrites the shared youngest age and sets the flag;
		// later members can only lower it; for example, members reaching ages 7 and then 3 leave
		// 3. The flag must be cleared once per scan, or the minimum can never rise.
		if (AgeResetInCurrentScan()) {
			if (mAge < mShared.mYoungestMemberAge) {
				mShared.mYoungestMemberAge = mAge;
			}
		} else {
			mShared.mYoungestMemberAge = mAge;
			SetAgeResetInCurrentScan(true);
		}

		return mAge;
	}

	/**
	 * Replaces the shared object outright, so flags and captive data are then read from the new
	 * group.
	 */
	public void SetSharedData(AccessPointShared spotSpecific) {
		mShared = spotSpecific;
		SetGroupCalculated(false);
	}

	public AccessPointShared GetSharedData() {
		return mShared;
	}

	/**
	 * For each AP, one builds the scanInfoForThisBssid by calling
	 * SetRssi_dBm() on each AP repeatedly. The spot calculates the various
	 * per-AP variables (repeats for min, repeats since best, etc). After
	 * finished building data, system must call OnAccessPointAppearace to
	 * populate the rest of the non-gathered data
	 *
	 * @param rssi_dBm
	 */
	public void SetRssi_dBm(int rssi_dBm, long now,
			boolean setThrshRepeatAfterScan) {
		// Readings of 0 or above, and -200 or below, are ignored completely, including the
		// threshold repeat update.
		if (rssi_dBm >= 0) {
			return;
		}
		if (rssi_dBm <= -200) {
			return;
		}
		// A repeated value is counted but does not refresh the change time or re-check
		// vindication.
		if (mRssi_dBm == rssi_dBm) {
			mSameRssiRepeats++;
			//here we don't update RepeatsForConnecting/Disconnecting as it was not a new scan!
		} else {
			mSameRssiRepeats = 1;
			mLastRssiChange = now;
			mRssi_dBm = rssi_dBm;

			// Re-check RSSI vindication of failed or degraded APs
			if (mShared != null
					&& (LostAlternativeConnectionStatus() || DegradedService())) {
				CheckRssiVindication();
			}
		}
		// Threshold repeats advance only when the caller marks this call as the post-scan one, so
		// several calls within one scan count once.
		if (setThrshRepeatAfterScan) {
			SetRssiThresholdRepeats(mRssi_dBm);
		}
	}

	public void SetLastRssi(int lastRssi) {
		mLastRssi = lastRssi;
	}
	
	/**
	 * Set WiFi frequency for this AP.
	 * @param wifiFrequency, in MHz
	 */
	public void SetWiFiFrequency(int wifiFrequency) { this.mWiFiFrequency = wifiFrequency; }

    /**
     * Set WiFi Venue Name
	 * @param venueName
     */
    public void SetWiFiVenueName(final String venueName) {    this.mVenueName = venueName; }

    /**
     * Set WiFi Operator Friendly Name
     * @param operatorFriendlyName
     */
    public void SetWiFiOperatorFriendlyName(final String operatorFriendlyName) {  this.mOperatorFriendlyName = operatorFriendlyName;  }

	// Counts successive scans above the connecting threshold (when disconnected)
	// or below the remain-connected threshold (when connected)
	private void SetRssiThresholdRepeats(int lastRssi) {
		// For example, with a connecting threshold of -75, a disconnected AP at -70 adds one
		// connecting repeat and one at -80 resets it; while connected, each reading below the
		// remain-connected threshold adds one disconnecting repeat.
		int minRssiForConnecting = GetMinRssiForConnecting();
		int minRssiToRemainConnected = GetMinRssiToRemainConnected();

		if (IsConnected()) {
			mRepeatsForConnecting = 0;
			if (mRssi_dBm < minRssiToRemainConnected) {
				mRepeatsForDisconnecting++;
			} else {
				mRepeatsForDisconnecting = 0;

			}
		} else { // Start for disconnected case
			mRepeatsForDisconnecting = 0;

			if (mRssi_dBm >= minRssiForConnecting) {
				mRepeatsForConnecting++;
			} else {
				mRepeatsForConnecting = 0;
			}
		}
	}

	// Sets the vindication in the "connected status" sense.
	private void CheckRssiVindication() {
		// Captive-type failures are never cleared by signal strength.
		if (FailedDueToCaptive()) {
			return;
		}

		// For example, with a best failure RSSI of -78, a reading of -73 improves by 5 and counts;
		// the third consecutive counting change vindicates.
		if (RssiImprovedSinceFailure()) {
			if (!IsVindicated()) {
				if (IncreaseVindicationCounter() >= VINDICATION_QUALIFIER) {
					Vindicate("RssiVindication");
				} else {
					WfLog.Debug(mModule,
							ApLogString("Vindication counter increased to "
									+ GetVindicationCounter() + "/" + VINDICATION_QUALIFIER + ",rssi="
									+ mRssi_dBm));
				}
			}
		} else {
			// A favorite keeps its vindication when the signal falls back; any AP's partial
			// counter is discarded.
			if (IsVindicated() && !IsFavorite()) {
				UnVindicate();
			}
			if (GetVindicationCounter() > 0) {
				ResetVindicationCounter();
				WfLog.Debug(mModule, ApLogString("Vindication counter reset, rssi="
						+ mRssi_dBm));
			}
		}
	}

	/**
	 * Time-based recovery is only for favorites that are not currently connection candidates, and
	 * never after captive-type failures.
	 */
	public void CheckTimeVindication() {
		if (FailedDueToCaptive()) {
			return;
		}

		if (!IsFavorite() || IsConnectionCandidate()) {
			return;
		}

		long INET_PENALTY_PERIOD = WfApQuality.mInetPenaltyPeriodMillis;
		long CONN_PENALTY_PERIOD = WfApQuality.mConnPenaltyPeriodMillis;
		long PENALTY_PERIOD = INET_PENALTY_PERIOD;
		switch (mLastFailureType) {
		case FLR_ASSOCIATE_OR_DHCP:
			PENALTY_PERIOD = CONN_PENALTY_PERIOD;
			break;
		case FLR_INTERNET_TIMEOUT:
			PENALTY_PERIOD = INET_PENALTY_PERIOD;
			break;
		default:
			WfLog.Err(mModule, "Unsupported TFailure: " + mLastFailureType);
		}
		// This assignment decides the period: connection-level failures use the connection
		// penalty, and every other type uses the internet penalty.
		PENALTY_PERIOD = (mLastFailureType == TFailure.FLR_ASSOCIATE_OR_DHCP) ? CONN_PENALTY_PERIOD
				: INET_PENALTY_PERIOD;

		// Any AP which was never a problem before will have 0 failure timestamp
		// So it can recover any time!
		long timeFromLastFailure = Now() - GetLastFailureTimestamp();
		// For example, after an association failure at time T the AP is vindicated on the first
		// check later than T plus the connection penalty period.
		if (timeFromLastFailure > PENALTY_PERIOD) {
			Vindicate("TimeVindication (Favorite)");
		}
	}

	/**
	 * Vindication also zeroes the counter through SetIsVindicated.
	 */
	private void Vindicate(final String reason) {
		SetIsVindicated(true);
		WfLog.Debug(mModule, ApLogString("Vindicated,rssi=" + mRssi_dBm
				+ ", trigger=" + reason));
	}

	private void UnVindicate() {
		SetIsVindicated(false);
		WfLog.Debug(mModule, ApLogString("Un-Vindicated,rssi=" + mRssi_dBm));
	}

	public void ResetScanParams(long now) {
		// Aged APs keep their old change time so it still reflects the last time they were seen.
		if (!IsAged()) {
			mLastRssiChange = now;
		}
	}

	@Override
	public boolean IsConnected() {
		return IsCnrFlagOn(TCnrFlag.CNR_FLAG_CONNECTED);
	}

	@Override
	public TGuiGroup GetGuiGroup() {
		return mGuiGroup;
	}

	@Override
	public TAffinity GetAffinity() {
		return mShared.mAffinity;
	}

	public void Set3rdPartyInfo(Wf3rdPartyInfoItf info) { //we hold a deep copy of the object to avoid our and external changes to the object (immutable)
		this.m3rdPartyInfo = Wf3rdPartyInfo.CloneInterface(info);
	}

	@Override
	public Wf3rdPartyInfoItf Get3rdPartyInfo() {
		return m3rdPartyInfo;
	}

	/**
	 * Nothing happens unless the state flips; connecting clears the reselection and associating
	 * flags, while disconnecting resets the shared UGM status.
	 */
	public void SetIsConnected(boolean isConnected) {
		final boolean connectedChanged = (IsConnected() != isConnected);
		if (connectedChanged) {
			SetGroupCalculated(false);
			if(isConnected) {
				SetDisconnectedDueToReselection(false);
			} else
				ResetUgmStatus();
			SetCnrFlag(isConnected, TCnrFlag.CNR_FLAG_CONNECTED);
			if (isConnected) {
				SetCnrFlag(false, TCnrFlag.CNR_FLAG_ASSOCIATING);
			}
		}
	}

	/**
	 * Entering association clears the connected flag, so the two states are exclusive for
	 * transitions made here.
	 */
	public boolean SetIsAsscociating(boolean isAssociating) {
		boolean changed = IsAssociating() != isAssociating;

		if(changed) {
			SetCnrFlag(isAssociating, TCnrFlag.CNR_FLAG_ASSOCIATING);
			if (isAssociating) {
				SetCnrFlag(false, TCnrFlag.CNR_FLAG_CONNECTED);
			}
		}
		return changed;
	}

	private boolean IsAssociating() {
		return IsCnrFlagOn(TCnrFlag.CNR_FLAG_ASSOCIATING);
	}

	public TPreferenceGroup GetPreferenceGroup() {
		return mPrefGroup;
	}

	/**
	 * Sentinel groups are rejected with IllegalArgumentException; the GUI group is derived from
	 * the preference group, then OPN rules may override it, and the shared group is marked
	 * calculated, undoing the resets done by other setters.
	 */
	public void SetPreferenceGroup(TPreferenceGroup preferenceGroup) {
		if (preferenceGroup == TPreferenceGroup.PRG_UNSET
				|| preferenceGroup == TPreferenceGroup.PRG_MAXIMUM) {
			throw new IllegalArgumentException(
					"illegal preference group");
		}
		mPrefGroup = preferenceGroup;
		// These must be in synch:
		mGuiGroup = PrefGroup2GuiGroup(preferenceGroup);
		SetGuiGroupByOpn();
		SetGroupCalculated(true);
	}

	@Override
	public boolean HasFreshConnectivityReport() {
		return IsSharedFlagOn(TSharedFlag.FLAG_HAS_FRESH_CONNECTIVITY_REPORT);
	}

	private void SetHasFreshConnectivityReport(boolean flag) {
		SetSharedFlag(flag, TSharedFlag.FLAG_HAS_FRESH_CONNECTIVITY_REPORT);
	}

	public boolean GroupCalculated() {
		return IsSharedFlagOn(TSharedFlag.FLAG_GROUP_CALCULATED);
	}

	public void SetGroupCalculated(boolean set) {
		SetSharedFlag(set, TSharedFlag.FLAG_GROUP_CALCULATED);
	}

	/**
	 * Degradation without vindication is what triggers the quality penalty and the "dgr" log
	 * marker.
	 */
	public boolean DegradedAndNotVindicated () {
		return DegradedService() && !IsVindicated();
	}

	public boolean DegradedService () {
		return IsCnrFlagOn(TCnrFlag.CNR_DEGRADED_SERVICE);
	}

	public void SetDegradationMeasurement(boolean isDegraded) {
		TDegradeReason reason = TDegradeReason.DGR_MEASUREMENT;
		SetDegradedService  (isDegraded, reason);
	}

	/**
	 * Marks or clears degraded service. Clearing it after a measurement
	 * also resets the best RSSI on failure when the current RSSI is below it.
	 *
	 * @param degrade
	 * @param reason
	 */
	private void SetDegradedService(boolean degrade, TDegradeReason reason) {
		// Degrading is handled like a non-captive failure at the current RSSI; clearing after a
		// measurement with best failure -70 and current RSSI -75 resets the best to the sentinel.
		SetCnrFlag(degrade, TCnrFlag.CNR_DEGRADED_SERVICE);
		if (degrade) {
			OnFailureRssi(mRssi_dBm, false /* Not CP */);
		} else {
			if (reason == TDegradeReason.DGR_MEASUREMENT
					&& mRssi_dBm < BestRssiOnFailure()) {
				ResetBestRssiOnFailure();
			}
		}
	}

	public boolean DisconnectedDueToReselection () {
		return IsCnrFlagOn(TCnrFlag.CNR_DISCONNECTED_DUE_TO_RESELECTION);
	}

	public void SetDisconnectedDueToReselection (boolean flag) {
		SetCnrFlag(flag, TCnrFlag.CNR_DISCONNECTED_DUE_TO_RESELECTION);
	}

	private boolean AgeResetInCurrentScan() {
		return IsSharedFlagOn(TSharedFlag.FLAG_AGE_RESET_IN_CURRENT_SCAN);
	}

	public void SetAgeResetInCurrentScan(boolean flag) {
		SetSharedFlag(flag, TSharedFlag.FLAG_AGE_RESET_IN_CURRENT_SCAN);
	}

	private boolean IsMultipleSsid() {
		return IsSharedFlagOn(TSharedFlag.FLAG_MULTIPLE_SSID);
	}

	public void SetIsMultipleSsid() {
		SetSharedFlag(true, TSharedFlag.FLAG_MULTIPLE_SSID);
	}

	@Override
	public boolean LostAlternativeConnectionStatus() {
		// For example, a favorite with association failures loses status at 3 failures, and a
		// non-favorite at 1; an internet or captive failure costs status after 1 for any AP.
		int maxFailures = MaxConnectionFailures();

		return NumConnectionFailures() >= maxFailures;
	}

	private int MaxConnectionFailures(){
		switch (mLastFailureType)
		{
		case FLR_ASSOCIATE_OR_DHCP:
			return (IsFavorite()) ? MAX_CONN_FAILURES_FAVORITE : 1;

		default:
			return 1;
		}

	}

	private boolean RssiImprovedSinceFailure() {
		// Examples: a reading of -85 never qualifies; a best failure of -60 never qualifies; with
		// no recorded failure (-999), any reading from -80 up qualifies because -70 minus -999 is
		// 929.
		if (mRssi_dBm < BAD_RSSI) {
			return false;
		}
		int failureScore = BestRssiOnFailure();
		if (failureScore > BEST_RSSI) {
			// No vindication if you failed on a very good spot. This is not for
			// deterministic failures. This
			// RSSI was good and stable, but you didn't connect to it.
			return false;
		}

		return mRssi_dBm - BestRssiOnFailure() >= RSSI_IMPROVE_STEP;
	}

	@Override
	public int GetMinRssiToRemainConnected() {
		// OPN APs use their own remain-connected threshold.
		int minRssi = WfApQuality.mMinRssiToRemainConnected;
		if (IsOpn()) {
			minRssi = WfApQuality.mOpnMinRssiToRemainConnected;
		}
		return minRssi;
	}
	
	@Override
	public int GetMinRssiForConnecting() {
		// OPN APs use their own connecting threshold.
		int minRssi = WfApQuality.mMinRssiForConnecting;
		if (IsOpn()) {
			minRssi = WfApQuality.mOpnMinRssiForConnecting;
		}
		return minRssi;
	}

	// ///
	// ------------------------- OPN -------------------------
	// ///

	@Override
	public WfOpnWifiItf GetOpnDetails() {
		// Null-safe on missing shared data, so IsOpn is false before SetSharedData.
		return (mShared != null) ? mShared.mOpn : null;
	}

	// Based on data received from server
	@Override
	public boolean IsSpoc() {
		// Needs the server mark, no display yet in this shared data, and fewer than 2 clicks ever;
		// 2 clicks end SPOC for good.
		return IsMarkedAsSpocByServer() && !IsSpocClickedNow()
				&& mShared.mNumSpocClicksEver < MAX_SPOC_DISPLAYS;
	}

	private boolean IsMarkedAsSpocByServer() {
		return IsSharedFlagOn(TSharedFlag.FLAG_MARKED_SPOC_BY_SERVER);
	}

	// Mark the spot as a SPOC spot (based on the flag sent from the server)
	public void MarkAsSpocByServer(boolean isSpoc) {
		SetSharedFlag(isSpoc, TSharedFlag.FLAG_MARKED_SPOC_BY_SERVER);
	}

	public void SetSpocDisplayed()
	{
		// Displays are recorded only for server-marked, not yet displayed, non-aged APs.
		if(!IsMarkedAsSpocByServer())
			return;
		if(IsSpocClickedNow())
			return;
		if(IsAged())
			return;
		SetSharedFlag(true, TSharedFlag.FLAG_SPOC_DISPLAYED);
	}

	public void SetSpocClicked(TSpocButton click) {
		switch (click) {
		case SPB_YES:
			// Yes increments up to 127 so the count stays within a byte and marks the local cache;
			// No jumps straight to the limit, without a cache mark.
			if (mShared.mNumSpocClicksEver < Byte.MAX_VALUE ) {
				mShared.mNumSpocClicksEver++;
				SetLocalCacheUpdate(TLocalCacheBitShift.LCI_SPOC_CLICKS);
			}
			break;

		case SPB_NO:
			mShared.mNumSpocClicksEver = MAX_SPOC_DISPLAYS;
			break;

		default:
			break;
		}
	}

	private boolean IsOpn() {
		return GetOpnDetails() != null;
	}

	/**
	 * Only marks existing captive data as locally measured; a non-captive AP is logged and left
	 * unchanged.
	 */
	private void CreateCaptiveServerReport() {
		final AccessPointCaptive captiveAP = mShared.GetCaptiveData();
		if (captiveAP == null) {
			WfLog.Warn(mModule, ApLogString("CreateCaptiveServerReport called on" +
					" a non captive spot"));
			return;
		}

		captiveAP.SetLocallyMeasuredAsCaptive();
	}

	private boolean IsSpocClickedNow(){
		return IsSharedFlagOn(TSharedFlag.FLAG_SPOC_DISPLAYED);
	}

	public void ResetConnectionFailures() {
		// Failure type and best failure RSSI are kept; the timestamp is zeroed, and the group
		// resets only if there were failures.
		if (NumConnectionFailures() == 0) {
			return;
		}
		mNumConnectionFailures = 0;
		mLastFailureTimestamp = 0;
		SetGroupCalculated(false);
	}

	public boolean IsInBlackList() {
		return GetUserPreference() == TUserPreference.UPRF_BLACKLIST;
	}

	@Override
	public boolean IsInWhiteList() {
		// Any explicit user preference overrides the shared whitelist bit.
		if (GetUserPreference() != TUserPreference.UPRF_NONE) {
			return false;
		}
		return IsSharedFlagOn((TSharedFlag.FLAG_IS_IN_WHITE_LIST));
	}

	@Override
	public WfUnknownItf GetSharedOpaque() {
		return mShared.mPlatformSpecificOpaque;
	}
	
	@Override
	public int GetNaturalPositionInList() {
		return mConnectionOrder;
	}
	
	@Override
	public WfUnknownItf GetBssidSpecificOpaque() {
		return mPlatformSpecificOpaque;
	}

	public void SetInWhiteList(boolean isInWhiteList) {
		final boolean alterStatus = isInWhiteList != IsInWhiteList();
		if (alterStatus) {
			SetSharedFlag(isInWhiteList, TSharedFlag.FLAG_IS_IN_WHITE_LIST);
			SetGroupCalculated(false);
		}
	}

	@Override
	public void SetUserPreference(TUserPreference preference) {
		// Returning to UPRF_NONE also clears this BSSID's failure count.
		final boolean preferenceChanged = (preference != mShared.mUserPref);

		if (preferenceChanged) {
			mShared.mUserPref = preference;
			// check if we should reset failures
			if (preference == TUserPreference.UPRF_NONE)
				ResetConnectionFailures();
			SetGroupCalculated(false);
		}
	}
	
	@Override
	public void SetAffinity(TAffinity affinity) {
        final boolean affinityChanged = (affinity != mShared.mAffinity);

		if (affinityChanged) {
			mShared.mAffinity = affinity;
			SetGroupCalculated(false);
		}
	}

	@Override
	public void SetNumSpocClicks(int spocClicks) {
		// Values outside 0 to 127 are ignored, so the byte cast never wraps.
		if (spocClicks >= 0 && spocClicks <= Byte.MAX_VALUE ) {
			mShared.mNumSpocClicksEver = (byte)spocClicks;
		}
	}
	
	@Override
	public int GetNumSpocClicksEver() {
		return mShared.mNumSpocClicksEver;
	}

	@Override
	public TUserPreference GetUserPreference() {
		return mShared.mUserPref;
	}

	@Override
	public void SetHistoricQuality(int wifiScoreInput, int cellScoreInput) {
		mQuality.SetHistoricScore (wifiScoreInput, cellScoreInput);
	}

	@Override
	public void ResetHistoricQuality() {
		mQuality.ResetHistoricValues();

	}

	@Override
	public void SetOpn(WfOpnWifiItf opnWifi, TLocalCacheEffect localCacheEffect ) {
		// An invalid OPN is stored as null, so the AP is then treated as non-OPN everywhere.
		mShared.mOpn = GetValidOpn(opnWifi);
		SetGroupCalculated(false);
	}

	//Return null for invalid OPN
	private WfOpnWifiItf GetValidOpn(final WfOpnWifiItf opn) {
		if (opn == null) {
			return null;
		}

		TWpaAuthType wpaAuthType = opn.GetWpaAuthType();
		// A WPA2-Enterprise AP whose OPN entry has WAT_DONT_CONNECT is rejected.
		if (GetEncMode() == TEncMode.ENC_WPA2_ENTERPRISE &&
				wpaAuthType == TWpaAuthType.WAT_DONT_CONNECT) {
			WfLog.Debug(mModule, ApLogString(
					"OPN by SSID but WPA2-Enterprise authentication type not specified in" +
					" OPN file"));
			return null;
		}
		return opn;
	}

	public void ResetRealTimeQuality() {
		mQuality.ResetRealTimeValues();
	}

	public WfApQuality GetAccessPointQuality() {
		return mQuality;
	}

	public AccessPoint Duplicate()
	{
		// Per-BSSID values are assigned one by one; the BSSID, shared data and quality go through
		// their own Duplicate methods, and the opaque reference is assigned directly, so both APs
		// refer to the same opaque object.
		AccessPoint copy = AccessPoint.Create();

		copy.mBssid = mBssid.Duplicate();
		copy.mShared = mShared.Duplicate();
		copy.mQuality = mQuality.Duplicate();
		copy.mApIpAddress = mApIpAddress;
		
		copy.mRssi_dBm = mRssi_dBm;
		copy.mLastRssi = mLastRssi;
		copy.mRepeatsForConnecting = mRepeatsForConnecting;
		copy.mRepeatsForDisconnecting = mRepeatsForDisconnecting;
		copy.mSameRssiRepeats = mSameRssiRepeats;
		copy.mLastRssiChange = mLastRssiChange;

		copy.mAge = mAge;

		copy.mPrefGroup = mPrefGroup;
		copy.mGuiGroup = mGuiGroup;
		copy.mCnr = mCnr;
		copy.mFlags = mFlags;

		copy.m3rdPartyInfo = Wf3rdPartyInfo.CloneInterface(m3rdPartyInfo);

		copy.mPriorityIndex = mPriorityIndex;
		copy.mNumReselectRecommendations = mNumReselectRecommendations;
		copy.mCategory = mCategory;
		copy.mVindicationCounter = mVindicationCounter;
		copy.mNumConnectionFailures = mNumConnectionFailures;
		copy.mLastFailureType = mLastFailureType;
		copy.mLastFailureTimestamp = mLastFailureTimestamp;
		copy.mBestRssiOnFailure = mBestRssiOnFailure;
		
        copy.mConnectionOrder = mConnectionOrder;
        copy.mCacheTypeBitField = mCacheTypeBitField;
        copy.mDisconnectedTime = mDisconnectedTime;
        copy.mProfileStatus = mProfileStatus;
        
        copy.mWiFiFrequency = mWiFiFrequency;
        copy.mVenueName = mVenueName;
        copy.mOperatorFriendlyName = mOperatorFriendlyName;
        copy.mApIpAddress = mApIpAddress;
        copy.mPlatformSpecificOpaque = mPlatformSpecificOpaque;
		return copy;
	}

	@Override
	public CaptiveReq GetCaptiveReq() {
		// Non-captive APs have no captive report.
		if (!IsCaptive()) {
			return null;
		}
		return mShared.GetCaptiveData().GetReportToServer();
	}

	@Override
	public WispInfoReq GetWispInfoReq() {
		// Non-WISPR APs have no WISPR request.
		if (!IsWispr()) {
			return null;
		}
		return mShared.GetWisprInfoRequest();
	}
	
	/////// private Methods ////////////////////////

	private boolean SetServerMapping(double latitude, double longitude, TMapType mapType) {
		// Coordinates are compared with exact double equality; no stored location counts as a
		// change, and only a change replaces the location.
		boolean changed = false;
		WfLocation currentLocation = GetServerLocation();
		if (currentLocation != null) {
			changed |= latitude != currentLocation.GetLatitude();
			changed |= longitude != currentLocation.GetLongitude();
			changed |= mapType != currentLocation.GetMapType();
		} else
			changed = true;

		if (changed) {
			SetServerLocation(WfLocation.Create(
					latitude, longitude, mapType));
		}
		return changed;
	}

	/**
	 * Forgets the local test result and timestamp but leaves the verified flag and group state as
	 * they are.
	 */
	public void ResetInternetTestResult() {
		SetHasFreshConnectivityReport(false);
		mShared.mLastServiceDetectorResult = TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
		mShared.mLastInetTestTimestamp = 0;
	}

	private boolean SetLastServiceDetectionResult(
			TServiceDetectorResult serviceDetectorResult) {
		// The first result after a report was consumed always counts as a change, even if it
		// equals the stored one; a repeated result while the flag is still set does not.
		boolean hadFreshConnectivityReport = HasFreshConnectivityReport();

		SetHasFreshConnectivityReport(true);

		boolean changed = !hadFreshConnectivityReport;
		changed |= serviceDetectorResult != mShared.mLastServiceDetectorResult;

		mShared.mLastServiceDetectorResult = serviceDetectorResult;

		if (changed) {
			SetGroupCalculated(false);
		}

		return changed;
	}

	private WfLocation GetServerLocation() {
		return mShared.GetLocationFromServer();
	}

	private void SetServerLocation(WfLocation location) {
		mShared.SetLocationFromServer(location);
	}

	private static TGuiGroup PrefGroup2GuiGroup(
			TPreferenceGroup preferenceGroup) {

		TGuiGroup retVal;

		// Only approved and unlikely have their own GUI groups; every other preference group shows
		// as GGP_OTHERS.
		switch (preferenceGroup) {
		case PRG_APPROVED:
			retVal = TGuiGroup.GGP_APPROVED;
			break;
		case PRG_UNLIKELY:
			retVal = TGuiGroup.GGP_SIGN_IN;
			break;
		default:
			retVal = TGuiGroup.GGP_OTHERS;
		}

		return retVal;
	}

	private void SetGuiGroupByOpn() {
		// Only open and WPA2-Enterprise OPN APs are regrouped; other encryptions keep the mapped
		// group.
		WfOpnWifiItf opn = GetOpnDetails();
		if (opn == null) {
			return;
		}
		
		TEncMode encMode = GetEncMode();
		if (encMode == TEncMode.ENC_NONE) {
			mGuiGroup = SetGuiGroupByOpenOpn(opn);
		}

		else if(encMode == TEncMode.ENC_WPA2_ENTERPRISE) {
			mGuiGroup = SetGuiGroupByWpa2EnterpriseOpn(opn);
		}
	}

	private TGuiGroup SetGuiGroupByOpenOpn(final WfOpnWifiItf opn) {

		// An open OPN AP is approved if the last local test found internet or credentials exist
		// for its realm; otherwise it needs sign-in.
		if (GetLastServiceDetectorResult().hasInternet()) {
			return TGuiGroup.GGP_APPROVED;
		}

		if (OpnWithCredentials(opn)) {
			return TGuiGroup.GGP_APPROVED;
		} else {
			return TGuiGroup.GGP_SIGN_IN;
		}
	}

	private TGuiGroup SetGuiGroupByWpa2EnterpriseOpn(final WfOpnWifiItf opn) {
		
		// A WPA2-Enterprise OPN AP is approved if it has a profile or realm credentials.
		if (HasProfile()) {
			return TGuiGroup.GGP_APPROVED;
		}
		
		if (OpnWithCredentials(opn)) {
			return TGuiGroup.GGP_APPROVED;
		}
		else {
			return TGuiGroup.GGP_SIGN_IN;
		}
	}

	private static boolean OpnWithCredentials(final WfOpnWifiItf opn) {
		if (opn == null) {
			return false;
		}
		
		// Accept-terms OPN entries never count as having credentials, even when the realm holds
		// some.
		if (opn.IsAcceptTermsRequired()) {
			return false;
		}

		String realmStr = opn.GetRealmId();
		WfOpnRealmItf realm = CoreFactory.GetOpnRealmMgr().GetRealm(realmStr);
		return (realm != null) && realm.HasCredentials();
	}

	///////// Debug assists /////////////
	private String SsidString() {
		Ssid ssid = mShared.mSsid;
		if(ssid == null) {
			return "<null>";
		} else {
			return ssid.toString();
		}
	}
	private String BssidString() {
		if(mBssid == null) {
			return "<null>";
		} else {
			return mBssid.toString();
		}
	}

	public String ApString()
	{
		// Produces the BSSID followed by the SSID in double quotes, with "<null>" for a missing
		// part.
		return BssidString() + " \"" + SsidString() + "\"";
	}

	public String ApLogString(final String format)
	{
		// Appends the AP identity after the message, for example "Got 0 CNR: " followed by the
		// BSSID and quoted SSID.
		return format + ": " + ApString();
	}

	private String ApLogString(final StringBuilder format)
	{
		return ApLogString(format.toString());
	}

	public boolean IsAdHoc() {
		return GetType() == TBeaconType.WF_BEACON_AD_HOC;
	}

	public int GetLocalCacheUpdateFlags() {
		return mShared.mLocalCacheUpdateFlags;
	}

	public void OnLocalCacheUpdated() {
		// Clears every pending bit for all members sharing the data, so call it only after the
		// whole group is written to the cache.
		mShared.mLocalCacheUpdateFlags = 0;
	}

	private void SetLocalCacheUpdate(TLocalCacheBitShift bitShift) {
		// The bit is 1 shifted by the TLocalCacheBitShift ordinal, in the shared int that
		// GetLocalCacheUpdateFlags reads.
		mShared.mLocalCacheUpdateFlags |= 
				(1 << bitShift.ordinal());
	}
	
	@Override
	public int GetPriorityIndex() {
		return mPriorityIndex;
	}

	public void SetPriorityIndex (int priorityIndex) {
		mPriorityIndex = priorityIndex;
	}

    @Override
    public int GetPriorityGrade() {
        // The grade includes the degradation penalty.
        return GetWiFiQuality();
    }

	@Override
	public int GetNumReselectRecommendations() {
		return mNumReselectRecommendations;
	}
	
	@Override
	public TWeFiOpnBypassStatus GetWeFiOpnBypassStatus() {
		final AccessPointCaptive captiveAP = mShared.GetCaptiveData();
		// Without captive data the bypass status is OBS_NONE.
		return captiveAP == null ? TWeFiOpnBypassStatus.OBS_NONE :
								   captiveAP.mWeFiOpnBypassStatus;
	}

	public void SetNumReselectRecommendations (int numReselectRecommendations) {
		mNumReselectRecommendations = numReselectRecommendations;
	}

	@Override
	public TConnType GetConnType() {
		return TConnType.CNT_WIFI;
	}

	@Override
	public BeaconItf CloneBeacon() {
		// Takes a snapshot of the current beacon fields as a separate Beacon.
		return Beacon.Create(GetType(), GetBssid(), GetSsid(), getApIpAddress(), GetEncMode(),
		                     GetRssi_dBm(), HasProfile(), GetWiFiFrequency(), GetWiFiVenueName(), GetWiFiOperatorFriendlyName());
	}
	
	@Override
	public WfUnknownItf GetPlatformSpecificData() { return null; } // wifi ap doesn't have platform specific data

	@Override
	public String toString() { //for debug purposes
		// Debug format: SSID, then bracketed BSSID, encryption, profile, detector result, internet
		// status, captive flag and bypass status, followed by quality, RSSI and CNR.
		StringBuilder strBuilder = new StringBuilder("");
		final Ssid ssid = GetSsid();
		final Bssid bssid = GetBssid();
		final TEncMode encMode = GetEncMode();
		strBuilder.append(ssid.toString());
		strBuilder.append(" [");
		strBuilder.append(bssid.toString());
		strBuilder.append("][");
		strBuilder.append(WfCoreType.TEncMode2String(encMode));
		strBuilder.append("][");
		strBuilder.append(GetProfileStatus());
		strBuilder.append("][");
		strBuilder.append(GetLastServiceDetectorResult());
		strBuilder.append("][");
		strBuilder.append(InternetStatus());
		strBuilder.append("][");
		strBuilder.append("isCptv=");
		strBuilder.append(IsCaptive());
		strBuilder.append("][");
		strBuilder.append(GetWeFiOpnBypassStatus());
		strBuilder.append("]");
		strBuilder.append(",");
		strBuilder.append("qw=");
		strBuilder.append(GetWiFiQuality());
		strBuilder.append(",");
		strBuilder.append("qc=");
		if (GetAccessPointQuality() == null){
			strBuilder.append("n/a");
		} else {
			strBuilder.append(GetCellQuality());
		}
		strBuilder.append(",");
		strBuilder.append("rssi=");
		strBuilder.append(GetRssi_dBm());
		strBuilder.append(",");
		strBuilder.append("cnr=");
		strBuilder.append(GetCnr());
		return strBuilder.toString();
	}

    @Override
    public AccessPointItf CloneAccessPoint() {
        return Duplicate();
    }

    /////////////// Logging support /////////////////////////////////////////
	private static ArrayList<String> logFields;
	private static String logHeader;
	// Index of the field currently being appended
	private static int logFieldIndex;

	public static void AppendLogHeader(StringBuilder strBuilder) {
		// Builds the header lazily on first use; AppendLogLine relies on it having run, since
		// CompleteToWidth reads logFields.
		InitLogFields();
		strBuilder.append(logHeader);
	}

	private static void InitLogFields() {
		// A non-null header means the fields are already built, so later calls return at once.
		if(logHeader != null) {
			return;
		}
		logFields = new ArrayList<String>();

		AddField("BSSID            ");
		AddField("SSID                            ");  //32 chars
		AddField("cnd");
		AddField("con");
		AddField("grp ");
		AddField("gui ");
		AddField("pos");
		AddField("age");
		AddField("mul");
		AddField("type");
		AddField("enc  ");
		AddField("prfl");
		AddField("pref");
		AddField("cat ");
		AddField("fail");
		AddField("lost");
		AddField("best");
		AddField("rssi");
		AddField("thrs");
		AddField("localTest");
		AddField("vrfd");
		AddField("cptv");
		AddField("opnBps");
		AddField("opcp");
		AddField("logn");
		AddField("ugm");
		AddField("tplg");
		AddField("wht");
		AddField("dgd");
		AddField("fav");
		AddField("qw ");
		AddField("qc ");
		AddField("afty");
		AddField("dfl");
		AddField("ifl");
		AddField("Extra");

		// The four leading spaces match the width AppendApIndex writes, for example " 7. ".
		StringBuilder strBuilder = new StringBuilder("    ");
		final int numFields = logFields.size();
		for(int i=0; i<numFields; i++) {
			strBuilder.append(logFields.get(i));
			strBuilder.append(' ');
		}
		// Removes the separator after the last label.
		strBuilder.setLength(strBuilder.length() - 1);
		logHeader = strBuilder.toString();
	}

	private static void AddField(final String string) {
		logFields.add(string);
	}

	// Appends the requested line of this AP; returns the next line index (-1: no more lines)
	public int AppendLogLine(final int apIndex, final int lineIndex, StringBuilder strBuilder) {
		final int newLine = -1;

		// Each AP has a single line; any index other than 0 appends nothing, and the return value
		// is always -1.
		if(lineIndex != 0) { //requested a wrong line
			return newLine;
		}
		AppendApIndex(strBuilder, apIndex);
		AppendLogLine0(strBuilder);
		return newLine;
	}

	private void AppendLogLine0(StringBuilder strBuilder) {
		TCaptiveLoginType captiveLoginType = TCaptiveLoginType.CLT_UNKNOWN;
		boolean isCaptive = IsCaptive();
		if(isCaptive)
			captiveLoginType = GetLoginType();

		// AppendField calls must follow the AddField order, because each value is padded to the
		// label at the same index; 35 padded values fill the columns, and the CNR, degraded score,
		// OPN and SPOC text fill the last, unpadded one.
		logFieldIndex = 0;
		final Bssid bssid = GetBssid();
		final Ssid ssid = GetSsid();
		final WfApBehaviorMgrData behaviorMgrData = GetBehaviorMgrData();
		AppendField(strBuilder, bssid.toString());
		AppendField(strBuilder, SsidLog(ssid.toString(), IsForbiddenSsid()));
		AppendField(strBuilder, IsConnectionCandidate());
		AppendField(strBuilder, ConnectedStateSymbol());
		AppendField(strBuilder, WfTypeStr.TPreferenceGroup_(GetPreferenceGroup()));
		AppendField(strBuilder, WfTypeStr.TGuiGroup_(GetGuiGroup()));
		AppendField(strBuilder, GetNaturalPositionInList());
		AppendField(strBuilder, GetAge());
		AppendField(strBuilder, IsMultipleSsid());
		AppendField(strBuilder, WfTypeStr.TBeaconType_(GetType()));
		AppendField(strBuilder, WfTypeStr.TEncMode_(GetEncMode()));
		AppendField(strBuilder, WfTypeStr.TProfileStatus_(GetProfileStatus()));
		AppendField(strBuilder, WfTypeStr.TUserPreference_(GetUserPreference()));
		AppendField(strBuilder, GetCategory().fromEnumToInt());
		AppendField(strBuilder, NumConnectionFailures());
		AppendField(strBuilder, LostAlternativeConnectionStatusSymbol());
		AppendField(strBuilder, BestRssiOnFailure());
		AppendField(strBuilder, GetRssi_dBm());
		AppendField(strBuilder, RssiThresholdLog());
		AppendField(strBuilder, WfTypeStr.TServiceDetectorResult_(GetLastServiceDetectorResult()));
		AppendField(strBuilder, IsInternetVerified());
		AppendField(strBuilder, isCaptive);
		AppendField(strBuilder, GetOpnBypassStatusName(isCaptive));
		AppendField(strBuilder, IsOpenCaptive());
		AppendField(strBuilder, WfTypeStr.TCaptiveLoginType_(captiveLoginType));
		AppendField(strBuilder, WfTypeStr.TUgmStatus_(GetUgmStatus()));
		AppendField(strBuilder, HasTopology());
		AppendField(strBuilder, IsInWhiteList());
		AppendField(strBuilder, DegradedStatusSymbol());
		AppendField(strBuilder, IsFavorite());
		AppendWifiQualityField(strBuilder);
		AppendCellQualityField(strBuilder);
		AppendField(strBuilder, GetAffinityLog());
		AppendField(strBuilder, behaviorMgrData.GetAssociateAndDhcpFailures());
		AppendField(strBuilder, behaviorMgrData.GetInternetTestFailures());
		strBuilder.append("cnr="); strBuilder.append(mCnr);
		appendDegradedScore(strBuilder);
		appendOpn(strBuilder);
		AppendSpoc(strBuilder);
	}

	private String GetOpnBypassStatusName(boolean isCaptive) {
		// Non-captive APs show "-" in the bypass column.
		String opnBypassStatusName = "-";
		if (isCaptive) {
			opnBypassStatusName = 
					WfTypeStr.TWeFiOpnBypassStatus_(GetWeFiOpnBypassStatus());
		}
		return opnBypassStatusName;
	}

	private String GetAffinityLog() {
		// "hom*" marks an encrypted, non-OPN AP whose profile is not created by the app and whose
		// affinity is none or local other.
		if (IsSuspectedAsHome()) {
			return "hom*";
		}
		else {
			return WfTypeStr.TAffinity_(GetAffinity());
		}
	}

	private static String SsidLog(final String ssidStr, boolean forbidden) {
		String res = ssidStr;
		if (forbidden) {
			res = new StringBuilder(ssidStr).append(" (FORBID)").toString();
		}
		return res;
	}

	private void AppendSpoc(StringBuilder sb) {
		// Only server-marked SPOC APs get this suffix.
		if (!IsMarkedAsSpocByServer())
			return;
		sb.append(" SPOC: ");
		sb.append("clickedNow="); sb.append(IsSpocClickedNow()); sb.append(",");
		sb.append("clickedEver="); sb.append(mShared.mNumSpocClicksEver);
	}

	//retry/max
	private String RssiThresholdLog() {
		StringBuilder sb = new StringBuilder("");
		int repeats;
		int maxRepeats;
		// Shows repeats against the configured maximum for the current state; for example, 2
		// repeats and a maximum of 3 print " 2/3", and 12 repeats print ">9/3".
		if (IsConnected()) {
			repeats = GetRepeatsForDisconnecting();
			maxRepeats = WfApQuality.mCountBadRssiScans;
		} else {
			repeats = GetRepeatsForConnecting();
			maxRepeats = WfApQuality.mCountMinRssiScans;
		}

		if (repeats > 9) {
			sb.append(">9");
		} else {
			sb.append(" "); sb.append(repeats);
		}
		sb.append("/"); sb.append(maxRepeats);
		return sb.toString();
	}

	private void appendDegradedScore(StringBuilder sb) {
		// Printed only when the penalty applies, with the penalized and original scores.
		if (!DegradedAndNotVindicated()) {
			return;
		}
		sb.append(" Score: ");
		sb.append(GetWiFiQuality());
		sb.append("(before: "); sb.append(WiFiUndegradedScore());
		sb.append(")");
	}

	private static String OtherAcceptedRealmsStr(final WfOpnWifiItf opn) {
		// Produces "(a,b)" for two realms, or "()" when the list is null or empty.
		StringBuilder sb = new StringBuilder("(");
		ArrayList<String> otherRealms = opn.GetOtherAcceptedRealms();
		if (otherRealms != null) {
			final int countE = otherRealms.size();
			for (int index = 0; index < countE; index++) {
				if (index > 0) {
					sb.append(",");
				}
				sb.append(otherRealms.get(index));
			}
		}
		sb.append(")");
		return sb.toString();
	}

	private void appendOpn(StringBuilder sb) {
		boolean creds = false;
		WfOpnWifiItf opn = GetOpnDetails();
		if (opn == null)
			return;

		String realmStr = opn.GetRealmId();
		// Credentials are looked up only for OPN entries that do not require accepting terms.
		if (!opn.IsAcceptTermsRequired()) {
			WfOpnRealmItf realm = CoreFactory.GetOpnRealmMgr().GetRealm(realmStr);
			if (realm != null) {
				creds = realm.HasCredentials();
			}
		}

		sb.append(" OPN: ");
		sb.append("realm="); sb.append(realmStr); sb.append(",");
		sb.append("acceptTerms="); sb.append(opn.IsAcceptTermsRequired()); sb.append(",");
		sb.append("auto="); sb.append(opn.IsAutoConnect()); sb.append(",");
		sb.append("wispr="); sb.append(opn.IsWisprAutoLogin()); sb.append(",");
		sb.append("creds="); sb.append(creds); sb.append(",");
		sb.append("wpaAuth="); sb.append(WfTypeStr.TWpaAuthType_(opn.GetWpaAuthType())); sb.append(",");
		sb.append("operatorType="); sb.append(WfTypeStr.TOperatorType_(opn.GetOperatorType())); sb.append(",");
		sb.append("other realms="); sb.append(OtherAcceptedRealmsStr(opn));
	}

	private String LostAlternativeConnectionStatusSymbol() {
		String retVal;
		// "V" means lost, "V-" lost but vindicated, and "-" not lost.
		if (LostAlternativeConnectionStatus()) {
			retVal = "V" + (IsVindicated() ? "-" : "");
		} else
			retVal = "-";
		return retVal;
	}

	private String DegradedStatusSymbol() {
		String retVal;
		// Same symbols for degraded service.
		if (DegradedService()) {
			retVal = "V" + (IsVindicated() ? "-" : "");
		} else
			retVal = "-";
		return retVal;
	}

	private String ConnectedStateSymbol() {
		// "V" for connected, "o" for associating, "-" otherwise.
		String retval = "-";
		if(IsConnected()) {
			retval = "V";
		} else if(IsAssociating()) {
			retval = "o";
		}
		return retval;
	}

	private static void AppendField(StringBuilder sb, long value) {
		// The width used is the number of characters the value added.
		final int len0 = sb.length();
		sb.append(value);
		CompleteToWidth(sb, sb.length() - len0);
	}

	private void AppendWifiQualityField(StringBuilder sb) {
		if (DegradedAndNotVindicated()) {
			// A degraded, unvindicated AP shows "dgr" instead of its penalized score.
			AppendField(sb, "dgr");
		} else {
			AppendField(sb, GetWiFiQuality());
		}
	}

	private void AppendCellQualityField(StringBuilder sb) {
		if (mQuality == null) {
			AppendField(sb, "n/a");
		} else {
			AppendField(sb, GetCellQuality());
		}
	}

	private static void AppendField(StringBuilder sb, int value) {
		AppendField(sb, (long) value);
	}

	private static void AppendField(StringBuilder sb, boolean value) {
		AppendField(sb, WfTypeStr.boolean_(value));
	}

	private static void AppendField(StringBuilder sb, final String value) {
		final int len0 = value.length();
		sb.append(value);
		CompleteToWidth(sb, len0);
	}

	// Add spaces
	private static void CompleteToWidth(StringBuilder sb, int valueLengh) {
		if (logFieldIndex >= logFields.size() - 1)
			return; //last field, don't complete
		int spaceCount = FieldWidth(logFieldIndex) - valueLengh;
		for (; spaceCount > 0; spaceCount--) {
			sb.append(' ');
		}
		sb.append(' '); //Leave at least one space
		logFieldIndex++;
	}

	private static int FieldWidth(int index) {
		final String field = logFields.get(index);
		return (field.length());
	}

	private static void AppendApIndex(StringBuilder strBuilder, int apIndex) {
		// Indices 0 to 9 get a leading space so they line up with two-digit indices.
		if (apIndex < 10) {
			strBuilder.append(' ');
		}
		strBuilder.append(apIndex);
		strBuilder.append(". ");
	}

	public WfApBehaviorMgrData GetBehaviorMgrData() {
		return mShared.mBehaviorMgrData;
	}

	public void SetAssociateFailure() {
		OnAssociateOrDhcpFailure();
	}

	public void SetDhcpFailure() {
		OnAssociateOrDhcpFailure();
	}

	/**
	 * Overwrites the last type and time with the latest failure, so penalty selection follows only
	 * the most recent failure.
	 */
	private int IncreaseConnectionFailures(long failureTime,
			TFailure lastFailureType) {
		mLastFailureTimestamp = failureTime;
		mLastFailureType = lastFailureType;
		mNumConnectionFailures++;
		return mNumConnectionFailures;
	}

	// When does the failure happen
	private long GetLastFailureTimestamp() {
		return mLastFailureTimestamp;
	}

	private void SetBestRssiOnFailure(int rssi) {
		mBestRssiOnFailure = rssi;
	}

	private void ResetBestRssiOnFailure() {
		mBestRssiOnFailure = RIDICULOUSLY_LOW_RSSI;
	}

	private int BestRssiOnFailure() {
		return mBestRssiOnFailure;
	}

	public void RecalculateQuality(final WfCellItf wfCellItf) {
		   // Pushes the current RSSI, cell, affinity, user-profile and public status into the
		   // quality object; the fourth argument is true only for an encrypted AP whose profile
		   // was not created by the app.
		   GetAccessPointQuality().SetRealTimeValues  (GetRssi_dBm(), wfCellItf,
				   GetAffinity(),
				   IsEncrypted() && 
				   (GetProfileStatus() == TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI), 
				   IsPublic(), GetOpnDetails());
	}

	private boolean IsSuspectedAsHome() {
		// OPN APs are never flagged as suspected home.
		if (GetOpnDetails() != null) {
			return false;
		}
		
		if (IsEncrypted() && 
			(GetProfileStatus() == TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI)) {
			TAffinity affinity = GetAffinity();
			return ((affinity == TAffinity.APA_NONE) ||
				    (affinity == TAffinity.APA_LOCAL_OTHER));
		}
		return false;
	}

	public static String ApMsg(final AccessPoint ap, final String msg) {
		// A null AP yields the message followed by ": <null>".
		if (ap == null) {
			return new StringBuilder(msg).append(": <null>").toString();
		}
		return ap.ApLogString(msg);
	}

	private void OnAssociateOrDhcpFailure()
	{
		// Association and DHCP failures count both per BSSID and in the shared behavior-manager
		// data.
		IncreaseConnectionFailures(TFailure.FLR_ASSOCIATE_OR_DHCP);
		mShared.mBehaviorMgrData.IncreaseAssociateAndDhcpFailures();
	}


	private static long Now()
	{
		return TimeGlobals.GetFactory ().GmtTime();
	}


	private void DoAddCacheType(final TCacheType cacheType) {
		mCacheTypeBitField |= CacheTypeBit(cacheType);
	}

	private boolean DoIsFromCache(final TCacheType cacheType) {
		return (CacheTypeBit(cacheType) & mCacheTypeBitField) != 0;
	}

	private static int CacheTypeBit(final TCacheType cacheType) {
		// The bit is 1 shifted by the cache type ordinal, within one int.
		return 1 << cacheType.ordinal();
	}

	public void ResetQualityHistoricValues() {
		mQuality.ResetHistoricValues();
	}

	public void ResetQualityRealTimeValues() {
		mQuality.ResetRealTimeValues();
	}

	@Override
	public boolean SetWeFiOpnBypassStatus(TWeFiOpnBypassStatus src, TLocalCacheEffect localCacheEffect) {
		boolean retVal = false;
		final AccessPointCaptive captiveAP = mShared.GetCaptiveData();
		// Without captive data nothing is stored and false is returned; a change is cached only
		// with ALC_AFFECTS, and the group calculation is not reset.
		if (captiveAP != null) {
			if (captiveAP.mWeFiOpnBypassStatus != src)
			{
				captiveAP.mWeFiOpnBypassStatus = src;
				retVal = true;
				if (localCacheEffect == TLocalCacheEffect.ALC_AFFECTS) {
					SetLocalCacheUpdate(TLocalCacheBitShift.LCI_OPN_BYPASS);
				}
			}
		}
		return retVal;
	}
}

/*
 * Platform-provided fallbacks, one getter per setting, for use when the configuration tree lacks a
 * value: two flags, int counts and thresholds, and three long periods. Implementations decide each
 * answer; callers only read.
 */
package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Platform defaults for values that may be missing from the configuration.
 */
public interface WfConfDefaultsItf extends WfUnknownItf
{
  /** Whether server URLs are built with https. */
  boolean IsSslProtocol();

  boolean IsControlWifiOffAllowed();

  /** Default of /wefi/runtime collect_telephony_info; non-zero sends telephony info in connect. */
  int GetCollectTelephonyInfo();

  int GetNumInetTests();

  int GetSrvrIntervalMinTime();

  int GetMinRssiForConnecting();

  int GetMinRssiToRemainConnected();

  int GetOpnMinRssiForConnecting();

  int GetOpnMinRssiToRemainConnected();

  int GetCountMinRssiScans();

  int GetCountBadRssiScans();

  int GetCountBetterWifiScans();

  int GetSignifRssiChangeToScan();

  long GetInetPenaltyPeriodSec();

  long GetConnPenaltyPeriodSec();

  long GetTmRemoveFromBlacklistSec();
}

/*
 * Enumerates what one internet tester can conclude. The values run from plain internet, through a
 * captive portal and no internet, to the ways a WISPr, terms or HTML login can fail.
 */
package dtct;

/**
 * Result of an internet tester, before ServiceDetector maps it to TServiceDetectorResult.
 * ISDR_RESULT_UNAVAILABLE_YET is never reported: it ends a state transition without ending the
 * detection.
 */
public enum TInternalServiceDetectorResult
{
    ISDR_INTERNET,
    ISDR_INTERNET_CAPTIVE_BYPASSED_BY_WEFI,
    ISDR_NO_INTERNET,
    ISDR_CAPTIVE,
    ISDR_CANCELED,
    ISDR_UNDETERMINED,
    ISDR_RESULT_UNAVAILABLE_YET,
    ISDR_NO_RESPONSE_FROM_ANY_TESTER,
    ISDR_WISPR_NEED_CREDENTIALS,
    ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN,
    ISDR_WISPR_LOGIN_REJECTED,
    ISDR_WISPR_SERVER_ERROR,
    ISDR_ACCEPT_TERMS_FAILED,
    ISDR_HTML_LOGIN_FAILED;

    /**
     * Internet was verified, directly or after a captive portal was passed.
     */
    public boolean hasInternet()
    {
        // Only these two values count. A captive portal that was not passed, ISDR_UNDETERMINED,
        // ISDR_CANCELED and every failure give false.
        return this == ISDR_INTERNET || this == ISDR_INTERNET_CAPTIVE_BYPASSED_BY_WEFI;
    }
}

/*
 * Lists every outcome a service test can give: not tested, internet, no internet, several
 * captive-portal and WISPR cases, canceled and timeout. Two helpers fold these outcomes into
 * yes-or-no answers that callers can test without naming each constant.
 */
package com.bratenor.types.dtct;

public enum TServiceDetectorResult
{
    WF_SERVICE_UNKNOWN,
    WF_SERVICE_NOT_TESTED,
    WF_SERVICE_INTERNET,
    WF_SERVICE_NO_INTERNET,
    WF_SERVICE_CAPTIVE,
    WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED,
    WF_SERVICE_CANCELED,
    WF_SERVICE_WISPR_NEED_CREDENTIALS,
    WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN,
    WF_SERVICE_WISPR_LOGIN_REJECTED,
    WF_SERVICE_WISPR_SERVER_ERROR,
    WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI,
    WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI,
    WF_SERVICE_TIMEOUT,
    WF_SERVICE_BYPASS_UNFINISHED;

    /**
     * Internet was verified, directly or after WeFi bypassed a captive portal.
     */
    public boolean hasInternet()
    {
        // The bypass case without internet is captive but not internet; e.g.
        // WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI gives isCaptive true and hasInternet
        // false.
        return this == WF_SERVICE_INTERNET || this == WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI;
    }

    /**
     * A captive portal (plain, WISPR or form) stands or stood in the way to the internet.
     */
    public boolean isCaptive()
    {
        switch (this)
        {
        case WF_SERVICE_CAPTIVE:
        case WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED:
        case WF_SERVICE_WISPR_NEED_CREDENTIALS:
        case WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN:
        case WF_SERVICE_WISPR_LOGIN_REJECTED:
        case WF_SERVICE_WISPR_SERVER_ERROR:
        case WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
        case WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
        case WF_SERVICE_BYPASS_UNFINISHED:
            return true;
        // UNKNOWN, NOT_TESTED, INTERNET, NO_INTERNET, CANCELED and TIMEOUT end up here, and so
        // does any constant added later until it is listed above.
        default:
            return false;
        }
    }
}

package com.bratenor.net.canon;

/**
 * The kind of network a canonical name designates.
 */
public enum TCanonicalType
{
    /** the name could not be parsed */
    CANON_UNKNOWN,
    /** "/WLAN/ssid/bssid/x" */
    CANON_WIFI,
    /** "/3GPP/plmn/lac/cid" */
    CANON_3GPP_GSM,
    /** "/3GPP2/sid/nid/bsid" */
    CANON_3GPP2_CDMA
}

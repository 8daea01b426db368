/*
 * Read-only result of parsing one canonical name; WfCanonicalName.CreateInterface builds it and
 * reports bad input here instead of throwing.
 */
package com.bratenor.net.canon;

import com.bratenor.types.Bssid;
import com.bratenor.util.types.Ssid;

/**
 * A parsed canonical network name. A null part is a wildcard, unless GetError is not null, in
 * which case every part is null.
 */
public interface WfCanonicalNameItf
{
    /** null when the name was parsed, else why it could not be */
    String GetError();

    /**
     * CANON_UNKNOWN whenever GetError is not null.
     */
    TCanonicalType GetType();

    Ssid GetSsid();

    Bssid GetBssid();

    Integer GetGsmPlmn();

    Integer GetGsmLac();

    Integer GetGsmCid();

    Integer GetCdmaSid();

    Integer GetCdmaNid();

    Integer GetCdmaBsid();
}

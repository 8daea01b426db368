/*
 * Empty marker interfaces, one per quality cache parameter, used only as type arguments. Generic
 * type arguments are erased at run time, so the separation they give exists only when compiling.
 * Adding a parameter means adding one interface here.
 */
package cache.qual.param;

/**
 * The names of the quality cache file parameters, used as the type argument of QInt, QFloat and
 * QRange so that parameters cannot be passed in one another's place.
 */
public class QParam
{
    /**
     * These interfaces have no members. A QInt<QPid> and a QInt<QMaxQw> hold the same int field,
     * yet one cannot be assigned to the other.
     */
    public interface QPid {}
    public interface QMaxQw {}
    public interface QMaxQc {}
    public interface QDefaultH_WiFi {}
    public interface QDefaultH_UnknownCell {}
    public interface QDefaultH_1xRTT {}
    public interface QDefaultH_CDMA {}
    public interface QDefaultH_EDGE {}
    public interface QDefaultH_eHRPD {}
    public interface QDefaultH_Ethernet {}
    public interface QDefaultH_EVDO {}
    public interface QDefaultH_EVDO_A {}
    public interface QDefaultH_EVDO_B {}
    public interface QDefaultH_GPRS {}
    public interface QDefaultH_HSDPA {}
    public interface QDefaultH_HSPA {}
    public interface QDefaultH_HSPA_PLUS {}
    public interface QDefaultH_HSUPA {}
    public interface QDefaultH_iDen {}
    public interface QDefaultH_LTE {}
    public interface QDefaultH_WiMAX {}
    public interface QWifiRssiScore {}
    public interface QCellRssiScore {}
    public interface QPublicFw {}
    public interface QPrivateFw {}
    public interface QEncryptedFw {}
    public interface QNationalRoamingFc {}
    public interface QInternationalRoamingFc {}
    public interface QOpnOwnFw {}
    public interface QOpnPartnerFw {}
    public interface QOpnCompetitorFw {}
    public interface QOpnCorporateFw {}
    public interface QCellCongestionFc {}
    public interface QOpexF {}
    public interface QCapexF {}
    public interface QWifiF {}
    public interface QCellF {}
    public interface QMaxOpex {}
    public interface QMaxCapex {}
    public interface QRssiWifi {}
    public interface QRssiCell {}

    /**
     * The private constructor means QParam is never instantiated; it serves only as a namespace
     * for the nested interfaces.
     */
    private QParam()
    {
    }
}

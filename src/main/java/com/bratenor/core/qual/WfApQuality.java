package com.bratenor.core.qual;

import com.bratenor.logger.WfLog;
import com.bratenor.types.TAffinity;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * The AP quality is a number in the range 0 to 1M. The higher it is the better it is. The quality calculation is made of two parts: <br>
 * a. Calculate a realtime quality number, based on the RSSI. <br>
 * b. Use the historic data, or defaults if no historic data is known. <br>
 * The two quality numbers are added together. <br>
 * 
 * In addition, there is a multiplier for factoring in the categorization and agreements with the current OPN, if set. If the current OPN is not set,
 * then a none-OPN multiplier will be used, representing whether the AP is encrypted and whether it's public, if needed. <br>
 */
public class WfApQuality {

    private final static String module = "WfApQuality";

    public static int mReselectionPercent = 16; // must be an integer between 0 and 100. Set to how much % I like better the current AP
                                                // selection vs. the best

    public static final int MAX_QUALITY = 1000000;

    public static float mWifiF = (float)1.0; // factor for all wifi-related factors together
    public static float mCellF = (float)0.5; // factor for all cell-related factors together

    public static float mEncryptedFw = (float)1.2; // WiFi AP which is encrypted but with a profile fetched from an external source

    public static float mInternationalRoamingFc = (float)1.0; // applied to the Cell coverage when roaming internationally or of unknown type
    public static float mNationalRoamingFc = (float)1.0; // same as mInternationalRoamingFc, but this one is applied if the Cell roaming is
                                                         // within the same country

    public static float mPrivateFw = (float)1.2; // the AP is a private one, e.g. a home one or at work
    public static float mPublicFw = (float)1.1; // the AP is reported to be public

    // multipliers applied when the AP is part of an OPN (Operator Network), by the OPN type
    public static float mOpnOwnFw = (float)1.1; // the OPN is the operator's own
    public static float mOpnPartnerFw = (float)1.1; // the OPN is a partner
    public static float mOpnCorporateFw = (float)1.0; // the OPN is a corporate one
    public static float mOpnCompetitorFw = (float)1.0; // the OPN is a competitor's

    public static float mCapexF = (float)1.0; // weight of the capex in the cost multiplier
    public static float mOpexF = (float)1.0; // weight of the opex in the cost multiplier
    public static float mCongestionF = (float)0; // multiplier for a congested OPN

    public static float mMaxCapex = (float)1.0E9; // normalizing factor for the capex
    public static float mMaxOpex = (float)1.0E9; // normalizing factor for the opex

    public static long mLatencyThresholdMili = 500; // 0.5 sec
    public static long mLatencyThresholdTimeMili = 30000; // 30 sec
    public static int mOrigMaxQ = 170;

    // AP historic/default quality default values
    public static int mDefaultHw = 23;
    public static int mDefaultHc = 18;
    /**
     * This also scales the reselection gap in GetReselectionGap.
     */
    public static int mMaxQw = 127;
    public static int mMaxQc = 127;

    // Cell coverage quality
    public static int mCellRssiMin = -100; // the factor 0 is applied for any actual RSSI less than this value

    public static int mCellRssiMax = -80; // the factor 1 (i.e. no reduction) is applied for any actual RSSI greater than this value
    public static int mCellRssiScore = 74;

    // WIFI RSSI normalization
    public static int mWifiRssiMin = -82; // the factor 0 is applied for any actual RSSI less than this value
    public static int mWifiRssiMax = -70; // the factor 1 (i.e. no reduction) is applied for any actual RSSI greater than this value
    public static int mWiFiRssiScore = 74;

    public static long mRxThresholdBps = 25000; // 25K

    // Configurable values for handling, filled in by WfApQualityConfig
    public static int mMinRssiForConnecting;
    public static int mMinRssiToRemainConnected;
    public static int mOpnMinRssiForConnecting;
    public static int mOpnMinRssiToRemainConnected;
    public static int mCountMinRssiScans;
    public static int mCountBadRssiScans;
    public static int mCountBetterWifiScans;
    public static int mSignifRssiChangeToScan;
    public static long mInetPenaltyPeriodMillis;
    public static long mConnPenaltyPeriodMillis;
    public static long mTmRemoveFromBlacklistMillis;

    public static WfNetTechQuality mNetTechQuality; // built-in default quality per network technology

    // utilities
    public static void InitStatic ()
    {
        // The table is created on the first call only; later calls keep the existing table and its
        // values.
        if (mNetTechQuality == null)
            mNetTechQuality = WfNetTechQuality.Create();
    }

    // Make sure the gap is not below 5 points (otherwise it will work like 2 APs with the same quality)
    public static int GetReselectionGap ()
    {
        int Rv;

        // With the defaults, 127 * (16 / 100) = 20.32, truncated to 20. The float divisor keeps
        // 16/100 from becoming integer 0. A percentage of 4 or less gives 5 or less, which is
        // raised to the floor of 5.
        Rv = (int)(mMaxQw * (mReselectionPercent / (float)100));

        return (Rv <= 5)? 5 : Rv; // the reselection gap should be not below equivalent of 5 points - otherwise it means the qualities are the
                                  // same
    }

    // Methods
    public static WfApQuality Create ()
    {
        WfApQuality Rv = new WfApQuality();

        Rv.Construct();

        return Rv;
    }

    public WfApQuality Duplicate ()
    {
        // Create supplies fresh real-time and total objects, which are replaced by copies so the
        // duplicate shares no WfQuality with the source. mHistoric stays null if the source has
        // none.
        WfApQuality Rv = Create();

        Rv.mHistoric = WfQuality.Duplicate(mHistoric);
        Rv.mRealTime = WfQuality.Duplicate(mRealTime);
        Rv.mTotal    = WfQuality.Duplicate(mTotal);
        Rv.mFw       = mFw;
        Rv.mFc       = mFc;

        return Rv;
    }

    public void SetHistoricScore (int wifiScore, int cellScore)    {
        // -1 marks an unknown score. On first creation it is stored as -1 and later replaced by
        // the default in GetHistorical*. On later calls SetSafeValue keeps the earlier known score
        // instead.
        if (mHistoric == null)
            mHistoric = WfQuality.Create(wifiScore, cellScore);
        else
            mHistoric.SetSafeValue(wifiScore, cellScore);
        Recalculate();
    }

    public void SetRealTimeValues (int wifiRssi_dBm,
                                   final WfCellItf cellData,
                                   TAffinity       affinity,
                                   boolean         isEncryptedWithExternalProfile,
                                   boolean         isPublic,
                                   final WfOpnWifiItf opn
                                   )
    {
        float FWiFiRssiFactor;
        float FCellRssiFactor;
        boolean CellDataAvailable;
        int WifiScore;
        int CellScore;

        // Without cell data, both the real-time cell score and mFc are 0, so the total cell score
        // becomes 0 whatever the historic cell score is.
        CellDataAvailable = cellData != null && cellData.IsDataAvailable();

        FWiFiRssiFactor = WiFiRssiFactor(wifiRssi_dBm);
        FCellRssiFactor = (CellDataAvailable)? CellRssiFactor(cellData.GetRssi_dBm()) : (float)0.0;
        // Each factor lies within 0..1, so real-time scores stay within 0..74 with the defaults
        // and never equal the -1 marker that SetSafeValue skips.
        WifiScore = (int) (mWiFiRssiScore * FWiFiRssiFactor);
        CellScore = (int) (mCellRssiScore * FCellRssiFactor);
        mRealTime.SetSafeValue(WifiScore, CellScore);
        mFw = GetMutiplierFw(affinity, isEncryptedWithExternalProfile, isPublic, opn);
        mFc = (CellDataAvailable)? GetMultiplierFc(cellData) : (float)0.0;
        Recalculate();
    }

    public void ResetHistoricValues ()
    {
        // The total is not recomputed here. The defaults replace the historic scores at the next
        // Recalculate.
        mHistoric = null;
    }

    public void ResetRealTimeValues ()
    {
        // mFw and mFc keep their last values, so the total becomes the multipliers times the
        // historic or default scores alone.
        mRealTime.Set(0, 0);
        Recalculate();
    }

    public int GetWiFiScore ()
    {
        return mTotal.GetWiFiScore();
    }

    public int GetCellScore ()
    {
        return mTotal.GetCellScore();
    }

    public boolean HasHistoricCellScore ()
    {
        if (mHistoric == null)
            return false;
        // -1 is the unknown marker, as passed to SetHistoricScore.
        return mHistoric.GetCellScore() != -1;
    }

    //////////////////////////////////////////////////////////////////
    // implementation
    private WfQuality mHistoric; // the historic quality, null if unknown

    private WfQuality mRealTime; // the real time quality (RSSI)
    private WfQuality mTotal; // calculated total quality

    private float mFw = (float)1.0; // current quality multiplier for WiFi, derived from OPN and other factors
    private float mFc = (float)1.0; // current quality multiplier for Cell, derived from OPN and other factors

    private WfApQuality ()
    {
    }

    private void Construct ()
    {
        mHistoric = null; // info may not exist
        mRealTime = WfQuality.Create(0, 0); // no RSSI reading yet
        mTotal = WfQuality.Create(0, 0);
    }

    private void Recalculate ()
    {
        int TotalWiFiScore;
        int TotalCellScore;

        // Worked example with the defaults and no history: Wi-Fi RSSI -76 dBm gives factor 0.5 and
        // a real-time score of 37, so the total is (23 + 37) * 1.0 = 60. A home AP with mPrivateFw
        // 1.2 gets 72 instead. Results are truncated toward zero.
        TotalWiFiScore = (int) (mFw * (GetHistoricalWiFiScore() + mRealTime.GetWiFiScore()));
        TotalCellScore = (int) (mFc * (GetHistoricalCellScore() + mRealTime.GetCellScore()));
        mTotal.Set(TotalWiFiScore, TotalCellScore);
    }

    private static float GetMutiplierFw (TAffinity       affinity,
                                         boolean         isEncryptedWithExternalProfile,
                                         boolean         isPublic,
                                         final WfOpnWifiItf opn
                                         )
    {
        // CNT_UNKNOWN with the relevance flag false makes the OS roaming factor 1.0. A Wi-Fi AP
        // with no OPN and no private affinity therefore gets 1.0, mEncryptedFw or mPublicFw.
        float Rv = QualityMultiplier(mWifiF,
                                   affinity,
                                   isEncryptedWithExternalProfile,
                                   isPublic,
                                   opn, // OPN of the AP
                                   TCellNetworkType.CNT_UNKNOWN, // the OS's Cell info is irrelevant to the WiFi quality
                                   false
                                   );
        return Rv;
    }

    private static float GetMultiplierFc (final WfCellItf cellData)
    {
        float Rv;
        final WfOpnCellItf Opn = cellData.GetOpn();

        // APA_NONE means the private multiplier never applies to cell. The result is mCellF times
        // the OPN multiplier, or times the OS roaming factor when there is no OPN.
        Rv = QualityMultiplier(mCellF,
                TAffinity.APA_NONE,
                false,
                false,
                Opn,
                cellData.GetNetworkType(), // network type like "ROAMING" vs. "Home" etc.. Used if there is no OPN info.
                true
                );
        return Rv;

    }

    private int GetHistoricalWiFiScore ()
    {
        // Missing history and the -1 marker both fall back to the default, which is 23 for Wi-Fi.
        if (mHistoric == null)
            return mDefaultHw;
        int WiFiScore = mHistoric.GetWiFiScore();
        return (WiFiScore != -1)? WiFiScore : mDefaultHw;
    }

    private int GetHistoricalCellScore ()
    {
        if (mHistoric == null)
            return mDefaultHc;
        int CellScore = mHistoric.GetCellScore();
        return (CellScore != -1)? CellScore : mDefaultHc;
    }

    private static float WiFiRssiFactor (int rssi_dBm) // the more the better
    {
        // The RSSI is clamped to [-82, -70] with the defaults and then mapped linearly to 0..1.
        // For example, -76 dBm gives 6 / 12 = 0.5, and anything at or above -70 gives 1.
        if (rssi_dBm < mWifiRssiMin)
            rssi_dBm = mWifiRssiMin;
        else if (rssi_dBm > mWifiRssiMax)
            rssi_dBm = mWifiRssiMax;
        float Rv = (rssi_dBm - mWifiRssiMin) / (float) (mWifiRssiMax - mWifiRssiMin);
        return Rv;
    }

    private static float CellRssiFactor (int rssi_dBm) // the more the better
    {
        // The RSSI is clamped to [-100, -80] and mapped linearly. For example, -90 dBm gives 10 /
        // 20 = 0.5.
        if (rssi_dBm < mCellRssiMin)
            rssi_dBm = mCellRssiMin;
        else if (rssi_dBm > mCellRssiMax)
            rssi_dBm = mCellRssiMax;
        float Rv = (rssi_dBm - mCellRssiMin) / (float) (mCellRssiMax - mCellRssiMin);
        return Rv;
    }

    // Quality for features table - based on my cellular RSSI
    public static int CellDefaultScore (WfCellItf cellData)
    {
        // This uses the same formula as the live cell total, with the default historic score.
        // Example: -90 dBm gives 37, and (18 + 37) * 0.5 = 27 with no OPN and roaming factors of
        // 1.0. Missing cell data gives 0.
        if (cellData == null || !cellData.IsDataAvailable())
            return 0;
        float FCellRssiFactor = CellRssiFactor(cellData.GetRssi_dBm());
        int cellScore = (int) (mCellRssiScore * FCellRssiFactor);
        int Rv = (int) (GetMultiplierFc(cellData) * (mDefaultHc + cellScore));
        return Rv;
    }

    private static float QualityMultiplier (
            float                 techMultiplier, // multiplier of the technology (WiFi or Cell)
            TAffinity             affinity,
            boolean               isEncryptedWithExternalProfile,
            boolean               isPublic,
            final WfOpnBaseItf    opn, // the OPN, may be null
            TCellNetworkType      osReportedType, // Cell type reported by the OS, e.g. roaming
            boolean               osReportedTypeRelevant // whether osReportedType should be taken into account
            )
    {
        final float Rv = techMultiplier*
               CategorizationMultiplier(affinity,
                                        isEncryptedWithExternalProfile,
                                        isPublic,
                                        opn,
                                        osReportedType,
                                        osReportedTypeRelevant);
        return Rv;
    }

    private static float CategorizationMultiplier (
        TAffinity         affinity,
        boolean           isEncryptedWithExternalProfile,
        boolean           isPublic,
        final WfOpnBaseItf opn,
        TCellNetworkType  osReportedType,
        boolean           osReportedTypeRelevant
        )
    {
        // The order matters. Home or workplace affinity wins over any OPN, and an OPN wins over
        // the encryption and public flags. mEncryptedFw applies only to APs that are not public.
        // affinity must not be null, since the switch would throw.
        switch (affinity)
        {
            case APA_HOME_OR_FRIEND:
            case APA_WORKPLACE:
                return mPrivateFw;

            default: // if not friend, workplace (the unknown affinity falls into here, too)
                // if there is OPN, it has a higher priority than affinity of non-friend and non-workplace APs.
                if (opn != null) // if there is OPN info, then the OS info is not used
                    return OpnMultiplier(opn);
                else if          (!isPublic && isEncryptedWithExternalProfile)
                    return mEncryptedFw;
                else // no OPN: use the OS roaming info and whether the AP is public
                    return OsRoamingAndPublicMultiplier(isPublic, osReportedType, osReportedTypeRelevant);
        }
    }

    private static float OpnMultiplier(final WfOpnBaseItf opn)    {
        // This is a product of three factors, so a zero in any one of them zeroes the whole
        // multiplier. That happens with the congested type while mCongestionF is 0, or with a cost
        // at or above its cap.
        float Rv = OpnTypeMultiplier(opn) * OpexMultiplier(opn) * CapexMultiplier(opn);
        return Rv;
    }

    private static float OsRoamingAndPublicMultiplier (boolean        isPublic,
                                                       TCellNetworkType osReportedType,
                                                       boolean        osReportedTypeRelevant)    {
        // With the defaults, a public AP without an OPN gets 1.0 * 1.1 = 1.1.
        float Rv = OsRoamingMultiplier(osReportedType, osReportedTypeRelevant) * ((isPublic)? mPublicFw : (float)1.0);
        return Rv;
    }

    private static float OsRoamingMultiplier(TCellNetworkType osReportedType, boolean osReportedTypeRelevant)    {
        if (osReportedTypeRelevant)
        {
            // An unknown cell type is weighted like international roaming. With both roaming
            // factors at 1.0 by default, the OS type currently changes nothing.
            switch (osReportedType)
            {
                case CNT_ROAMING_NATIONAL:
                    return  mNationalRoamingFc;

                case CNT_ROAMING_INTERNATIONAL:
                case CNT_UNKNOWN:
                case CNT_ROAMING_UNKNOWN_TYPE:
                    return  mInternationalRoamingFc;

                default:
                    return (float)1.0;
            }
        }
        else // the OS reported type is not relevant
            return (float)1.0;
    }

    private static float OpnTypeMultiplier(final WfOpnBaseItf opn)    {
        TOpnOperatorType opnOperatorType = opn.GetOperatorType();
        switch (opnOperatorType)
        {
            case OPN_NONE:
                return      (float)1.0;

            case OPN_OPERATOR:
                return      mOpnOwnFw;

            case OPN_PARTNER:
                return      mOpnPartnerFw;

            case OPN_CORPORATE:
                return      mOpnCorporateFw;

            case OPN_COMPETITOR:
                return      mOpnCompetitorFw;

            case OPN_NATIONAL_ROAMING:
                return      mNationalRoamingFc;

            case OPN_INTERNATIONAL_ROAMING:
                return      mInternationalRoamingFc;

            case OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO:
                return mCongestionF;

            default:
                WfLog.Warn(module, new StringBuilder("Unknown OPN type: ").append(opnOperatorType).append(". Using no OPN multiplier"));
                return (float)1.0;
        }
    }

    private static float CapexMultiplier(final WfOpnBaseItf opn)    {
        return CostMultiplier(opn.GetCapex(), mMaxCapex, mCapexF);
    }

    private static float OpexMultiplier(final WfOpnBaseItf opn)    {
        return CostMultiplier(opn.GetOpex(), mMaxOpex, mOpexF);
    }

    // Returns 0 if monetaryCap is not positive
    private static float CostMultiplier(float opn_cost, float monetaryCap, float penaltyFactor)    {
        // The penalty is linear. A cost of 5.0E8 with cap 1.0E9 and weight 1.0 gives 1 - 0.5 =
        // 0.5. A cost at or above the cap is clamped to 0. A negative cost gives more than 1,
        // because there is no upper clamp.
        float Rv = (monetaryCap > 0)? (float)1.0 - penaltyFactor*opn_cost/monetaryCap : (float)0.0;
        Rv = (Rv < 0)? 0 : Rv;
        return Rv;
    }

}

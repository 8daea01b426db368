/*
 * Typed access to user preferences stored under one branch key. Booleans are kept as 0 or 1 ints,
 * enums as strings converted through WfConfEnumStr, and premium handling as "value,timestamp".
 * Open and Close check the key's state first, so repeated calls do nothing extra.
 * GetPremiumHandling turns an expired deny back into ask and writes that back with a fresh
 * timestamp.
 */
package conf.wrap;

import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.util.lang.xcpt.WfException;

import conf.TConnFilterUser;
import conf.WfConfEnumStr;
import conf.WfConfigArrayItf;
import conf.WfConfigKeyItf;

class WfPreferences implements WfPreferencesItf {

    public static WfPreferences Create(WfConfigKeyItf aBranchTopKey, long aPremiumDenyPeriod) {
        return new WfPreferences(aBranchTopKey, aPremiumDenyPeriod);
    }

    @Override
    public void Open() throws WfException {
        // Opens only a non-null key that is not already open, so a second Open does nothing.
        if (null != mBranchTopKey && !mBranchTopKey.IsOpen()) {
            mBranchTopKey.Open();
        }
    }

    @Override
    public void Close() {
        if (null != mBranchTopKey && mBranchTopKey.IsOpen()) {
            mBranchTopKey.Close();
        }
    }

    @Override
    public void SetConnectWifi(boolean aValue) throws WfException {
        mBranchTopKey.SetInt32("connect_wifi", aValue ? 1 : 0);
    }

    @Override
    public boolean GetConnectWiFi() throws WfException {
        // Wi-Fi and cellular connection both default to enabled when nothing is stored.
        return WfConfigWrapper.GetSafeBool(mBranchTopKey, "connect_wifi", true);
    }

    @Override
    public void SetConnectCell(boolean aValue) throws WfException {
        mBranchTopKey.SetInt32("connect_cell", aValue ? 1 : 0);
    }

    @Override
    public boolean GetConnectCell() throws WfException {
        return WfConfigWrapper.GetSafeBool(mBranchTopKey, "connect_cell", true);
    }

    /**
     * Returns the existing "spots" array or creates it; a WfException is logged as a crash report,
     * with whether the key is null or open, and null is returned instead of the error.
     */
    @Override
    public WfSpotPreferenceArrayItf GetOrCreateSpotPreferences() throws WfException {
        WfSpotPreferenceArray res = null;

        try{
            WfConfigArrayItf spots = mBranchTopKey.GetSubArray("spots");
            if (null != spots) {
                res = WfSpotPreferenceArray.Create(spots);
            } else {
                spots = mBranchTopKey.CreateSubArray("spots");

                if (null != spots) {
                    res = WfSpotPreferenceArray.Create(spots);
                }
            }
        }
        catch(WfException e){
            WfLog.CreateCrashReport(
                    TCrashReportType.CRT_EXCEPTION,
                    "Failed to get spot user-preference array",
                    e,
                    "mBranchTopKey is " + (null == mBranchTopKey? "Null":"not Null") +
                    " and is "+
                    ((null != mBranchTopKey && mBranchTopKey.IsOpen())? "open" : "not open") );
        }

        return res;
    }

    @Override
    public TConnFilterUser GetUserConnFilter() throws WfException {
        // An absent "user_conn_filter" yields CFU_SERVER.
        final TConnFilterUser defaultValue = TConnFilterUser.CFU_SERVER;
        String val = mBranchTopKey.GetString("user_conn_filter");
        TConnFilterUser res = defaultValue;
        if (null != val) {
            res = WfConfEnumStr.String2TConnFilterUser(val);
        }
        return res;
    }

    @Override
    public void SetUserConnFilter(TConnFilterUser aFilter) throws WfException {
        String val = WfConfEnumStr.TConnFilterUser2String(aFilter);
        mBranchTopKey.SetString("user_conn_filter", val);
    }

    /**
     * Stores the handling string, a comma and the current time, e.g. at time 5000 the stored value
     * ends with ",5000".
     */
    @Override
    public void SetPremiumHandling(TSpotHandling aHandling) throws WfException {
        String val = WfConfEnumStr.TSpotHandling2String(aHandling);
        StringBuilder sb = new StringBuilder(val);

        String time = Long.toString(Now());
        sb.append(",").append(time);
        mBranchTopKey.SetString("premium", sb.toString());
    }

    @Override
    public TSpotHandling GetPremiumHandling() throws WfException {
        String val = GetPremiumHandlingRaw();

        // The comma must have text on both sides: "ask,0" (comma at 3, length 5) passes, while
        // ",5" or "ask," throw WfException.
        int comma = val.indexOf(',');
        if (comma <= 0 || comma >= val.length() - 1) {
            throw new WfException("Bad Premium value: \"" + val + "\"");
        }

        String valueStr = val.substring(0, comma);

        TSpotHandling handling = WfConfEnumStr.String2TSpotHandling(valueStr);
        // A deny expires after mPremiumDenyPeriod, e.g. stored time 1000, now 5000, period 3000:
        // 4000 > 3000 gives CHN_ASK, written back with the current time. A failed write is ignored
        // and ask is still returned. A non-numeric timestamp makes Long.parseLong throw
        // NumberFormatException, not WfException.
        if (handling == TSpotHandling.CHN_DENY) {
            String timeStr = val.substring(comma + 1);
            long time = Long.parseLong(timeStr);
            long pastTime = Now() - time;
            if (pastTime > mPremiumDenyPeriod) {
                handling = TSpotHandling.CHN_ASK;
                try {
                    SetPremiumHandling(handling);
                } catch (WfException wfe) {
                }
            }
        }

        return handling;
    }

    @Override
    public TSpotHandling GetNonPublicHandling() throws WfException {
        return GetSpotHandling("non_public");
    }

    @Override
    public void SetNonPublicHandling(TSpotHandling aHandling) throws WfException {
        SetSpotHandling("non_public", aHandling);
    }

    private WfPreferences(WfConfigKeyItf aBranchTopKey, long aPremiumDenyPeriod) {
        mBranchTopKey = aBranchTopKey;
        mPremiumDenyPeriod = aPremiumDenyPeriod;
    }
    @Override
    public boolean GetUserApprovalForAcceptTerms() throws WfException {
        // Acceptance of terms defaults to not approved.
        return WfConfigWrapper.GetSafeBool(mBranchTopKey, "user_approval_for_accept_terms", false);
    }

    /**
     * A field with no stored value yields CHN_DENY.
     */
    private TSpotHandling GetSpotHandling(String aFieldName) throws WfException {
        final TSpotHandling defaultValue = TSpotHandling.CHN_DENY;
        String val = mBranchTopKey.GetString(aFieldName);

        TSpotHandling res = defaultValue;
        if (null != val) {
            res = WfConfEnumStr.String2TSpotHandling(val);
        }
        return res;
    }

    private void SetSpotHandling(String aFieldName, TSpotHandling aHandling) throws WfException {
        String val = WfConfEnumStr.TSpotHandling2String(aHandling);
        mBranchTopKey.SetString(aFieldName, val);
    }

    /**
     * With no stored "premium" value, the default string "ask,0" is parsed exactly like a stored
     * one.
     */
    private String GetPremiumHandlingRaw() throws WfException {
        // by default ask, with timestamp 0
        final StringBuilder sb = new StringBuilder("ask");
        sb.append(",").append("0");
        return WfConfigWrapper.GetSafeString(mBranchTopKey, "premium", sb.toString());
    }

    /**
     * The same clock both stamps stored values and measures their age, so the deny period is in
     * its units.
     */
    private long Now() throws WfException {
        return TimeGlobals.GetFactory().LocalTime();
    }

    private WfConfigKeyItf mBranchTopKey;
    private long mPremiumDenyPeriod;
}

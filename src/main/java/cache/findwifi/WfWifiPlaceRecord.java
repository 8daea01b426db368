/*
 * Describes one Wi-Fi network: SSID, encryption mode, category, captive flag, an optional venue
 * and a creation time. Create rejects a null or blank SSID with NullPointerException, builds the
 * record and then copies the venue name into mApName. equals and hashCode ignore the SSID and the
 * other network fields. They compare only the venue coordinates, truncated to four decimals, and
 * mApName, so records with different SSIDs at the same named venue and position are equal.
 */
package cache.findwifi;

import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;

public class WfWifiPlaceRecord {
    private String mSsid; 
    private TEncMode mEncMode; 
    private TCategory mCategory;
    private boolean mIsCaptive; 
    private WfVenueRecord mVenue; // optional record
    private long mGmtCreateTime; 
    private String mApName; 
    private int mPseudoRandom;

    public static WfWifiPlaceRecord Create(final String ssid, TEncMode encMode, TCategory category, boolean isCaptive, WfVenueRecord venue, long gmtCreateTime) {
        if (IsNullOrEmpty(ssid)) {
            throw new NullPointerException("WfWifiPlace: SSID is null or empty");
        }
        
        WfWifiPlaceRecord obj = new WfWifiPlaceRecord(ssid, encMode, category, isCaptive, venue, gmtCreateTime);
        // Construct must run after the constructor has stored the venue, because it reads mVenue;
        // with no venue, mApName stays null.
        obj.Construct();
        return (obj);
    }
    
    private void Construct() {
        if (mVenue != null) {
            mApName = mVenue.GetName();
        }
    }

    private WfWifiPlaceRecord(final String ssid, TEncMode encMode, TCategory category, boolean isCaptive, WfVenueRecord venue, long gmtCreateTime) {
        mSsid = ssid;
        mEncMode = encMode;
        mCategory = category;
        mIsCaptive = isCaptive;
        mVenue = venue;
        mGmtCreateTime = gmtCreateTime;
    }
    
    public String GetSsid() {
        return (mSsid);
    }

    public TEncMode GetEncMode() {
        return (mEncMode);
    }

    public TCategory GetCategory() {
        return (mCategory);
    }

    public boolean GetIsCaptive() {
        return (mIsCaptive);
    }

    public WfVenueRecord GetVenue() {
        return (mVenue);
    }

    public long GetCreateTime() {
        return mGmtCreateTime;
    }
    
    /**
     * Returns 0 until SetPseudoRandom is called.
     */
    public int GetPsueoRandom() {
        return (mPseudoRandom);
    }
    
    public void SetPseudoRandom(int psueoRandom) {
        // Example: input 1 gives t = 2654435761, which the modulo leaves unchanged and the int
        // cast wraps to -1640531535.
        long t = ((long)psueoRandom) * 2654435761L; // multiply by 2^32/phi
        t = t % (4294967296L); // modulo 2^32
        mPseudoRandom = (int)t;
    }
    
    private static boolean IsNullOrEmpty(final String val) {
        if (val == null) {
            return (true);
        }
        String trim = val.trim();
        return (trim.length() == 0);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append(mSsid);
        sb.append(",enc=");
        // toString reads the encryption mode and category codes directly, so both must be non-null
        // here.
        sb.append(mEncMode.fromEnumToInt());
        
        sb.append(",cat=");
        sb.append(mCategory.fromEnumToInt());
        
        sb.append(",cptv=");
        sb.append(mIsCaptive);
        
        sb.append(",venue=");
        if (mVenue == null) {
            sb.append("Null");
        } else {
            sb.append("{");
            mVenue.AppendString(sb);
            sb.append("}");
        }
        return (sb.toString());
     }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // A missing venue counts as coordinates 0,0, so hashCode agrees with equals, which uses
        // the same substitution and the same truncation.
        double lat = (mVenue != null) ? ReducePrecision(mVenue.GetLatitude()) : 0;
        double lon = (mVenue != null) ? ReducePrecision(mVenue.GetLongitude()) : 0;
        long temp = Double.doubleToLongBits(lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = prime * result + (int) (temp ^ (temp >>> 32));

        result = prime * result + ((mApName == null) ? 0 : mApName.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof WfWifiPlaceRecord))
            return false;
        WfWifiPlaceRecord rhs = (WfWifiPlaceRecord)obj;

        double lat1 = 0.0;
        double lon1 = 0.0;
        if (mVenue != null) {
            lat1 = ReducePrecision(mVenue.GetLatitude());
            lon1 = ReducePrecision(mVenue.GetLongitude());
        }
        double lat2 = 0.0;
        double lon2 = 0.0;
        WfVenueRecord venue = rhs.GetVenue();
        if (venue != null) {
            lat2 = ReducePrecision(venue.GetLatitude());
            lon2 = ReducePrecision(venue.GetLongitude());
        }
        
        if (lat1 != lat2) {
            return (false);
        }
        if (lon1 != lon2) {
            return (false);
        }
        // Two records without a venue both get 0,0 and a null mApName, so they are always equal to
        // each other.
        if (mApName == null) {
            if (rhs.mApName != null) {
                return (false);
            }
        } else if (!mApName.equals(rhs.mApName)) {
            return (false);
        }
        return (true);
    }
    
    /**
     * Truncates toward zero instead of rounding: 12.345678 becomes 12.3456 and -12.345678 becomes
     * -12.3456.
     */
    private static double ReducePrecision(double val) {
        val = (int)(val * 10000);
        val = val / 10000;
        return val;
    }

}

/*
 * Holds one venue's name, coordinates, address parts and location type, plus a distance that
 * callers set after creation. Create passes every text field through ValueOrNull, which trims it
 * and turns null, empty or whitespace-only input into WfStringUtils.NullString(). The constructor
 * then drops deeper address parts when a shallower one is missing. AppendString writes the fields
 * in a fixed order and is shared with WfWifiPlaceRecord.toString, which wraps its output in
 * braces.
 */
package cache.findwifi;

import com.bratenor.util.lang.lang.WfStringUtils;

public class WfVenueRecord {
    private String mName;
    private double mLatitude;
    private double mLongitude;
    private String mCountry;
    private String mState;
    private String mCity;
    private String mStreet;
    private String mZipCode;
    /**
     * The constructor always assigns this field from its argument, so this initial value is
     * replaced, even by null.
     */
    private TLocationType mLocationType = TLocationType.LCT_INDOOR; 
    /**
     * Stays -1 until SetDistanceInMeters is called, so -1 means no distance has been set.
     */
    private double mDistance = -1; 

    public static WfVenueRecord Create(final String name, double latitude, double longitude, final String country, final String state, final String city, final String street, final String zipCode, TLocationType locationType) {
        return new WfVenueRecord(name, latitude, longitude, country, state, city, street, zipCode, locationType);
    }

    private WfVenueRecord(final String name, double latitude, double longitude, final String country, final String state, final String city, final String street, final String zipCode, TLocationType locationType) {
         mName = ValueOrNull(name);
         mLatitude = latitude;
         mLongitude = longitude;
         
         mCountry = ValueOrNull(country);
         mState = ValueOrNull(state);
         mCity = ValueOrNull(city);
         mStreet = ValueOrNull(street);
         mZipCode = ValueOrNull(zipCode);
         mLocationType = locationType;
         
         // The country check runs before the city check, so a city cleared here is the value the
         // next test sees; the zip code is never cleared by either check.
         if (mCountry == null) {
             // If we have no country we must have no deeper address part
             mState = WfStringUtils.NullString();
             mCity = WfStringUtils.NullString();
         }
         if (mCity == null) {
             // If we have no city we must have no deeper address part
             mStreet = WfStringUtils.NullString();
         }
    }
    
    public String GetName() {
        return (mName);
    }
    
    public double GetLatitude() {
        return (mLatitude);
    }
    
    public double GetLongitude() {
        return (mLongitude);
    }

    public String GetCountry() {
        return (mCountry);
    }
    
    public String GetState() {
        return (mState);
    }

    public String GetCity() {
        return (mCity);
    }
    
    public String GetStreet() {
        return (mStreet);
    }
    
    public String GetZipCode() {
        return (mZipCode);
    }
    
    public TLocationType GetLocationType() {
        return (mLocationType);
    }
    
    public double GetDistanceInMeters() {
        return (mDistance);
    }
    
    public void SetDistanceInMeters(double distanceInMeters) {
        mDistance = distanceInMeters;
    }

    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        AppendString(sb);
        return (sb.toString());
    }
    
    /**
     * Output has the form name,lat=..,lon=..,address={country,state,city,street,zip},loc=code; the
     * location type must be non-null because its code is read directly.
     */
    public void AppendString(StringBuilder sb) {
        sb.append(mName);
        sb.append(",lat=");
        sb.append(mLatitude);
        sb.append(",lon=");
        sb.append(mLongitude);
        sb.append(",address={");
        sb.append(mCountry);
        sb.append(",");
        sb.append(mState);
        sb.append(",");
        sb.append(mCity);
        sb.append(",");
        sb.append(mStreet);
        sb.append(",");
        sb.append(mZipCode);
        sb.append("},loc=");
        sb.append(mLocationType.fromEnumToInt());
    }

    /**
     * Example: "  Paris " yields "Paris", while null, "" and "   " all yield
     * WfStringUtils.NullString().
     */
    private static String ValueOrNull(final String value) {
        if (value == null) {
            return (WfStringUtils.NullString());
        }
        String trimmed = value.trim();
        if (trimmed.length() == 0) {
            return (WfStringUtils.NullString());
        }
        return (trimmed);
    }

}

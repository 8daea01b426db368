/*
 * Describes a venue's position and postal address plus its location type and name, as a
 * Parcelable. The public constructors route through set(), so a new venue is either a
 * field-by-field copy of another one or reset to defaults. Parceled copies come from CREATOR,
 * which uses the inherited readFromParcel instead of set().
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeANDSFVenue extends WeFiParcelable implements Parcelable {

    private double 				m_lat;// Latitude
    private double          	m_long;// Longitude
    private String 				m_country;
    private String 				m_state;
    private String 				m_city;
    private String 				m_street;
    private String 				m_zipCode;
    private VenueLocationType 	m_locationType = null;
    private String 				m_venueName;


    /**
     * Passing null makes set() apply the defaults: zero coordinates, empty strings and a null
     * location type.
     */
    public WeANDSFVenue() {
        set(null);
    }

    private WeANDSFVenue(Parcel in) {
        // Skips set(), so the fields hold exactly what readFromParcel restores.
        readFromParcel(in);
    }

    /**
     * A null argument behaves like the default constructor and yields the empty defaults.
     */
    public WeANDSFVenue( WeANDSFVenue locationInfo )
    {
        set(locationInfo);
    }

    @Override
    public String toString() {
        // With the defaults this prints "{lat: 0.0,lng: 0.0,country:
        // ,state:,city:,st:,zip:,type:null,Name:"; the closing brace is never appended.
        return "{lat: " + m_lat + ",lng: " + m_long + "," +
                "country: " + m_country + ",state:" + m_state + "," +
                "city:" + m_city + ",st:" + m_street+ ",zip:" + m_zipCode + "," +
                "type:" + m_locationType +
                ",Name:" + m_venueName
                ;
    }


    /**
     * Copies every field from the given venue, with the location type copied by reference; null
     * resets this venue instead of leaving its old values in place.
     */
    public void set(  WeANDSFVenue venue ) {
        if ( null != venue ) {
            m_lat = venue.m_lat;         m_long = venue.m_long;
            m_country = venue.m_country; m_state = venue.m_state; m_city = venue.m_city;
            m_street = venue.m_street;   m_zipCode = venue.m_zipCode; m_locationType = venue.m_locationType;
            m_venueName = venue.m_venueName;
        }
        else {
            // The defaults give (0.0, 0.0) as coordinates and empty, non-null address strings, so
            // string getters return "" rather than null.
            m_lat = 0;         m_long = 0;
            m_country = ""; m_state = ""; m_city = "";
            m_street = "";   m_zipCode = ""; m_locationType = null;
            m_venueName = "";
        }
    }


    public double getLatitude() {
        return m_lat;
    }

    public void setLatitude(double m_lat) {
        this.m_lat = m_lat;
    }

    public double getLongitude() {
        return m_long;
    }

    public void setLongitude(double m_Long) {
        this.m_long= m_Long;
    }

    public String getCountry() {
        return m_country;
    }

    public void setCountry(String m_country) {
        this.m_country = m_country;
    }

    public String getState() {
        return m_state;
    }

    public void setState(String m_state) {
        this.m_state = m_state;
    }

    public String getCity() {
        return m_city;
    }

    public void setCity(String m_city) {
        this.m_city = m_city;
    }

    public String getStreet() {
        return m_street;
    }

    public void setStreet(String m_address) {
        this.m_street = m_address;
    }

    public String getZipCode() {
        return m_zipCode;
    }

    public void setZipCode(String m_zipCode) {
        this.m_zipCode = m_zipCode;
    }

    public VenueLocationType getLocationType() {
        return m_locationType;
    }

    public void setLocationType(VenueLocationType m_locationType) {
        this.m_locationType = m_locationType;
    }

    public String getVenueName() {
        return m_venueName;
    }

    public void setVenueName(String venueName) {
        this.m_venueName = venueName;
    }


    public static final Creator<WeANDSFVenue> CREATOR = new Creator<WeANDSFVenue>() {
        @Override
        public WeANDSFVenue createFromParcel(Parcel in) {
            return new WeANDSFVenue(in);
        }

        @Override
        public WeANDSFVenue[] newArray(int size) {
            return new WeANDSFVenue[size];
        }
    };

}

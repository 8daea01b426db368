/*
 * Immutable latitude/longitude pair with value equality, usable as a hash key.
 */
package com.bratenor.infra.location;

class LocationCoordinates
{
    private final double lat;
    private final double lng;

    LocationCoordinates(double lat, double lng)
    {
        this.lat = lat;
        this.lng = lng;
    }

    public double lat()
    {
        return lat;
    }

    public double lng()
    {
        return lng;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof LocationCoordinates)) return false;

        LocationCoordinates other = (LocationCoordinates) obj;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with the bit-based hash, so equal pairs always hash alike.
        return (Double.compare(lat, other.lat) == 0) &&
               (Double.compare(lng, other.lng) == 0);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;

        int result = 17;

        result += hashDouble(lat);
        result = prime * result + hashDouble(lng);

        return result;
    }

    private static int hashDouble(double d)
    {
        long longVal = Double.doubleToLongBits(d);
        // Folds the 64 bits into 32 by xoring the high half into the low half.
        return (int) (longVal ^ (longVal >>> 32));
    }

    @Override
    public String toString()
    {
        return "(" + lat + ", " + lng + ")";
    }
}

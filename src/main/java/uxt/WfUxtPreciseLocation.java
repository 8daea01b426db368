/*
 * Holds one location fix: a time, coordinates, accuracy and optional bearing, speed and altitude.
 * It writes part of that fix into a byte buffer. A missing optional value is stored as a null box,
 * which the has methods test and Clone carries over. Serialize checks for room against a size
 * computed once from a dummy instance. It then writes the timestamp, latitude, longitude and
 * accuracy through WfFileFormat, with the instance field mOffset tracking the write position.
 */
package uxt;

import com.bratenor.file.WfFileFormat;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.lang.lang.WfByteArray;

import java.io.IOException;

public class WfUxtPreciseLocation
{
    private static final String module = "UXT";

    /**
     * Cached byte count of one serialized record, where 0 means not yet computed. One value serves
     * all instances, which relies on every record writing the same number of bytes.
     */
    private static int mSerializationSize = 0;
    /**
     * Write cursor used during serialization; each helper advances it, so it always holds the next
     * free index.
     */
    private int mOffset;
    private long mTimestamp;
    private double mLatitude;
    private double mLongitude;
    private int mAccuracy;
    /**
     * Null means no value, which is why the optional fields are boxed.
     */
    private Float mSpeed;
    private Double mAltitude;
    private Float mBearing;
    
    public static WfUxtPreciseLocation Create(long timestamp, final double latitude, final double longitude, int accuracy,
    		boolean hasBearing, float bearing, boolean hasSpeed, float speed, boolean hasAltitude, double altitude)
    {
    	return new WfUxtPreciseLocation(timestamp, latitude, longitude, accuracy, hasBearing, bearing, hasSpeed, speed, hasAltitude, altitude);
    }
    
    /**
     * Returns null for null. Missing optionals are passed as 0 with a false flag, so the copy
     * stores null again.
     */
    public static WfUxtPreciseLocation Clone(final WfUxtPreciseLocation that)
    {
    	return that == null ? null : Create(
    			that.mTimestamp, that.mLatitude, that.mLongitude, that.mAccuracy,
    			that.hasBearing(), that.hasBearing() ? that.mBearing : 0f,
    			that.hasSpeed(), that.hasSpeed() ? that.mSpeed : 0f,
    			that.hasAltitude(), that.hasAltitude() ? that.mAltitude : 0d);
    }
    
    private WfUxtPreciseLocation(long timestamp, final double latitude, final double longitude, int accuracy, 
    		boolean hasBearing, float bearing, boolean hasSpeed, float speed, boolean hasAltitude, double altitude)
    {
        mTimestamp = timestamp;
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        
        // A value is ignored when its flag is false, so callers may pass any placeholder.
        mBearing = hasBearing ? bearing : null;
        mSpeed = hasSpeed ? speed : null;
        mAltitude = hasAltitude ? altitude : null;
     }
    
    private boolean hasSpeed() { return mSpeed != null; }
    private boolean hasAltitude() { return mAltitude != null; }
    private boolean hasBearing() { return mBearing != null; }

    /**
     * Treats length as the end of the usable area, so the room is length minus offset. Throws
     * before writing anything when the room is too small, and otherwise returns the number of
     * bytes written.
     */
    public int Serialize(byte[] buf, int offset, int length) throws IOException
    {
    	if (length - offset < SerializationSize())
    		throw new IOException(this.getClass().getSimpleName() + ": Serialization buffer is too small");

    	return SerialializeWithoutCheckingSize(buf, offset, length);
    }
    
    private int SerialializeWithoutCheckingSize(byte[] buf, int offset, int length)
    {
    	// Resets the cursor to the caller's offset; the return value is how far the helpers moved
    	// it.
    	mOffset = offset;
        
        SerializeInt64(buf, mTimestamp);
        SerializeCoordinate(buf, mLatitude);
        SerializeCoordinate(buf, mLongitude);
        SerializeInt32(buf, mAccuracy);

        return mOffset - offset;
    }
    
    private void SerializeInt64(byte[] bf, long l)
    {
        mOffset = WfFileFormat.SerializeInt64(l, bf, mOffset);
    }
    private void SerializeInt32(byte[] bf, int i)
    {
        mOffset = WfFileFormat.SerializeInt32(i, bf, mOffset);
    }
    
    // Coordinates are written as fixed-point values scaled by 1e12
    private void SerializeCoordinate(byte[] bf, double val)
    {
    	// Scaling then casting truncates toward zero. Example: 45.5 becomes 45500000000000, and
    	// -1.5e-12 becomes -1.5, which is written as -1.
    	double f = val * 1000000000000.0;
    	long l = (long)f;    	
    	SerializeInt64( bf, l );
    }
    
    private static int SerializationSize()
    {
		// Computed on first use by serializing an all-zero location into a 512-byte scratch buffer
		// and keeping the byte count.
		if (mSerializationSize == 0) {
			WfUxtPreciseLocation temp = Create(0, 0., 0., 0, false, 0, false, 0, false, 0);
			WfByteArray buf = WfByteArray.Create(512);
			mSerializationSize = temp.SerialializeWithoutCheckingSize(buf.GetArray(), 0, buf.GetLength());
		}
    	return mSerializationSize;
    }
    
    @Override
    public String toString()
    {
        // Formats the timestamp through TimeGlobals; bearing, speed and altitude are left out.
        return ("WfUxtPreciseLocation:{ timestamp=" + TimeGlobals.GetFactory().TimeString(mTimestamp)
        		+ ", latitude=" + mLatitude
        		+ ", longitude=" + mLongitude
        		+ ", accuracy=" + mAccuracy
        		+ "}"
        		);
    }

}

/*
 * Represents one cell of a latitude/longitude grid as two integer indices, plus a timestamp and a
 * predefined flag. Create and Deserialize both run ValidationError against a scale factor before
 * building an instance. Serialize writes only the two indices and the timestamp, so a tile read
 * back by Deserialize always has the predefined flag false. Equality and hashing use only the
 * indices, so tiles that differ only in timestamp or flag are treated as the same key in
 * hash-based collections.
 */
package com.bratenor.core.loc;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.lang.lang.WfStringUtils;

import java.io.IOException;

public class WfWiFiTile 
{
  private int      mIndexLat; 
  private int      mIndexLon; 
  private long     mTimestamp;
  private boolean  mPredefined;

  /**
   * factorLatLon converts degrees to index units. For example, with factor 100, indexLat 4000 is
   * within the 8500 limit and is accepted, while 8600 is rejected as beyond 85 degrees.
   */
  public  static WfWiFiTile Create(int indexLat, int indexLon, int factorLatLon, long timestamp, boolean isPredefined) throws IllegalArgumentException
  {
    String err = ValidationError(indexLat, indexLon, factorLatLon);
    if (err != null)
    {
      throw new IllegalArgumentException(err);
    }
    //Good to create
    return new WfWiFiTile(indexLat, indexLon, timestamp, isPredefined);
  }

  private WfWiFiTile(int indexLat, int indexLon, long timestamp, boolean isPredefined)
  {
    mIndexLat  = indexLat;
    mIndexLon  = indexLon;
    mTimestamp = timestamp;
    mPredefined = isPredefined; 
  }

  /**
   * The write order (lat, lon, timestamp) must match the read order in Deserialize; mPredefined is
   * not stored.
   */
  public void Serialize(WfBinFileWriter file) throws IOException
  {
    //Save ourselves to file
    file.WriteInt32(mIndexLat);
    file.WriteInt32(mIndexLon);
    file.WriteInt64(mTimestamp);
  }

  static public WfWiFiTile Deserialize(WfBinFileReader file, int factorLatLon) throws IOException
  {
    //create self from file
    int indexLat = file.ReadInt32();
    int indexLon = file.ReadInt32();
    long timestamp = file.ReadInt64();

    // A validation failure is raised here as IOException, unlike Create, which throws
    // IllegalArgumentException for the same check.
    String err = ValidationError(indexLat, indexLon, factorLatLon);
    if (err != null)
    { //File data is no good
      throw new IOException("Bad tile data in buffer: "+err);
    }
    //Good to create
    return new WfWiFiTile(indexLat, indexLon, timestamp, false);
  }

  //2 tiles with same indices are regarded as equal - very important
  public int hashCode()
  {
    // Only the indices feed the hash, which keeps it consistent with equals.
    final int prime = 31;
    int result = 1;
    result = prime * result + mIndexLat;
    result = prime * result + mIndexLon;
    return result;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof WfWiFiTile))
      return false;
    WfWiFiTile other = (WfWiFiTile) obj;
    if (mIndexLat != other.mIndexLat)
    {
      return false;
    }
    if (mIndexLon != other.mIndexLon)
    {
      return false;
    }
    return true; //don't compare the timestamps! 
   }

  /**
   * Changing the indices of a tile already held in a hash set or map changes its hash, so that
   * collection will no longer find it.
   */
  public void SetIndices(int indexLat, int indexLon) 
  {
    mIndexLat = indexLat;
    mIndexLon = indexLon;
  }

  public void SetTimestamp(long timestamp)
  {
    mTimestamp = timestamp;
  }
  
  public long GetTimestamp()
  {
    return mTimestamp;
  }

  public void SetIsPredefined(boolean isOptimized)
  {
    mPredefined = isOptimized;
  }

  public boolean IsPredefined()
  {
    return mPredefined;
  }

  //======================================================= private methods ===========================================================
  private static String ValidationError(int indexLat, int indexLon, int factorLatLon) throws IllegalArgumentException
  {
    //check Lat/Lon and indices are feasible
    int maxAbsLat  = 90 * factorLatLon; //Allowed range is from -90 to 90 degrees
    int maxAbsLatPole = 85 * factorLatLon; //Latitudes beyond 85 degrees (the poles) are not handled
    int maxAbsLon  = 180 * factorLatLon;
    // The full-range checks run first so that an out-of-range value gets its own message. The
    // 85-degree limit is checked afterwards, so latitudes between 85 and 90 degrees get the pole
    // message.
    if ((indexLat < -maxAbsLat) || (indexLat > maxAbsLat))
    {
      return "Bad latitude: "+indexLat;
    }
    if ((indexLon < -maxAbsLon) || (indexLon > maxAbsLon))
    {
      return "Bad longitude: "+indexLon;
    }
    //No longer works in the poles.
    if ((indexLat < -maxAbsLatPole) || (indexLat > maxAbsLatPole))
    {
      return "WeFi no longer works in the poles. Latitude "+indexLat+" cannot be handled";
    }

    return WfStringUtils.NullString(); //No error - OK
  }
  
  @Override
  public String toString() //for debugging
  {
    String str = "";
    TimeFactoryItf tf = TimeGlobals.GetFactory();

    // The timestamp is printed both raw and as formatted by the time factory.
    str += mIndexLat+","+mIndexLon+","+mTimestamp+"("+tf.TimeString(mTimestamp)+")"+(mPredefined ? ",predefined" : "");

    return str;
  }
}

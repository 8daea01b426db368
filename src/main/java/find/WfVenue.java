/*
 * Adapts a cached venue record to WfVenueItf by reading each value from the wrapped record on
 * every call, so results follow the record's current state rather than a copy. GetCoordinates
 * builds a new WfCoordinates from the record's latitude and longitude each time.
 */
package find;

import cache.findwifi.TLocationType;
import cache.findwifi.WfVenueRecord;

import com.bratenor.types.loc.WfCoordinates;

public class WfVenue implements WfVenueItf
{
  private WfVenueRecord mRecord;

  private WfVenue(WfVenueRecord aRecord)
  {
    mRecord = aRecord;
  }
  /**
   * The constructor is private, so this is the only way to get an instance; the record is kept as
   * given with no null check, so a null record fails on the first getter.
   */
  static public WfVenue Create(WfVenueRecord aRecord)
  {
    WfVenue lRes = new WfVenue(aRecord);
     return lRes;
  }
  @Override
  public String GetName()
  {
     return mRecord.GetName();
  }

  @Override
  public WfCoordinates GetCoordinates()
  { 
     WfCoordinates lRes = WfCoordinates.Create(mRecord.GetLatitude(), mRecord.GetLongitude());
     return lRes;
  }
  @Override
  public String GetCountry()
  {
     return mRecord.GetCountry();
  }
  @Override
  public String GetState()
  {
     return  mRecord.GetState();
  }
  @Override
  public String GetCity()
  {
     return mRecord.GetCity();
  }
  @Override
  public String GetStreet()
  {
     return mRecord.GetStreet();
  }
  @Override
  public String GetZipCode()
  {
     return mRecord.GetZipCode();
  }
  @Override
  public TLocationType GetLocationType()
  {
     return mRecord.GetLocationType();
  }
  @Override
  public double GetDistanceInMeters()
  {
     return mRecord.GetDistanceInMeters();
  }  
}

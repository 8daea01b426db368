/*
 * Wraps a cached Wi-Fi place record as a mutable place. Most getters read the record directly, the
 * venue wrapper is built once in Create, and the open-network details are held apart from the
 * record until SetOpnDetails supplies them. GetPlaceRecord hands back the wrapped record itself.
 */
package find;

import cache.findwifi.WfVenueRecord;
import cache.findwifi.WfWifiPlaceRecord;

import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;

public class WfWifiPlace  implements  WfMutableWifiPlaceItf
{
  private WfWifiPlaceRecord mRecord;
  private WfVenueItf        mVenue;
  /**
   * Stays null until SetOpnDetails is called; GetOpnDetails returns whatever was last set,
   * including null.
   */
  private WfOpnWifiItf      mOpnDetails;
  
  private WfWifiPlace (WfWifiPlaceRecord aRecord, WfVenueItf aVenue)
  {
    mRecord = aRecord;    
    mVenue  = aVenue;
  }
  static public WfWifiPlace Create(WfWifiPlaceRecord aRecord)
  {
    WfVenueRecord lVenueRec = aRecord.GetVenue();
    // A record with no venue leaves mVenue null, so callers of GetVenue must handle null.
    WfVenueItf    lVenueWf  = (lVenueRec != null)? WfVenue.Create(lVenueRec) : null;
    WfWifiPlace   lPlaceWf  = new WfWifiPlace(aRecord, lVenueWf);
    return lPlaceWf;
  }  
  @Override
  public String GetSsid()
  {
     return mRecord.GetSsid();
  }
  @Override
  public TEncMode GetEncMode()
  {
     return mRecord.GetEncMode();
  }
  @Override
  public TCategory GetCategory()
  {
     return mRecord.GetCategory();
  }
  @Override
  public boolean GetIsCaptive()
  {
     return mRecord.GetIsCaptive();
  }
  @Override
  public WfOpnWifiItf GetOpnDetails()
  {
    return mOpnDetails;
  }
  @Override
  public WfVenueItf GetVenue()
  {
    return mVenue;
  }
  @Override
  public long GetCreateTime()
  {
     return mRecord.GetCreateTime();
  }

  @Override
  public void SetOpnDetails(WfOpnWifiItf aOpnDetails)
  {
   mOpnDetails = aOpnDetails;  
  }
  @Override
  public WfWifiPlaceRecord GetPlaceRecord()
  {
    return mRecord;
  }
}

package com.bratenor.core.loc;

/**
 * Orders predefined tiles first, then by timestamp with the newest first. For example, timestamps
 * 200 and 100 sort 200 before 100.
 */
public class WfWiFiTileTimestampComparator implements WfWiFiTileComparator
{
  public  static WfWiFiTileTimestampComparator Create()
  {
    return new WfWiFiTileTimestampComparator();
  }

  private WfWiFiTileTimestampComparator()
  {
  }

  //=============================================== WfWiFiTileComparator implementation ===========================================
  @Override
  public int compare(WfWiFiTile lhv, WfWiFiTile rhv)
  {
    //first tiles are compared by whether they are predefined: a predefined tile comes before a non predefined one
    boolean lhvIsPredefined = lhv.IsPredefined();
    boolean rhvIsPredefined = rhv.IsPredefined();
    if (lhvIsPredefined)
    {
      if (!rhvIsPredefined)
      {
        return -1;
      }
    } else if (rhvIsPredefined)
    {
      return 1;
    }
    //then compare timestamps: the newer tile comes first (inverse comparison)
    long r = lhv.GetTimestamp() - rhv.GetTimestamp();
    if (r > 0)
    {
      return -1;
    }
    if (r < 0)
    {
      return 1;
    }
    return 0;
  }
}

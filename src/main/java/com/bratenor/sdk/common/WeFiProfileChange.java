/*
 * Represents whether a profile was created or removed, as codes 0 and 1, and carries it across
 * Parcels as that int. A constant added without a matching readInt case would come out of fromInt
 * as PROFILE_CREATED, with a report, and would read back from a Parcel as NOT_SUPPORTED.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiProfileChange implements Parcelable
{
  // note: when adding values update function readInt()
  PROFILE_CREATED(0),
  PROFILE_REMOVED(1),

  NOT_SUPPORTED(0x8000);

  ///////////////////////////////////////////
  // Needed to implement Parcelable interface
  public static final Parcelable.Creator<WeFiProfileChange> CREATOR = new Parcelable.Creator<WeFiProfileChange>() 
  {
    public WeFiProfileChange createFromParcel(Parcel inp) 
    {
      return readInt(inp.readInt());
    }

    public WeFiProfileChange[] newArray(int size) 
    {
      return new WeFiProfileChange[size];
    }
  };
  ///////////////////////////////////////////
  public static WeFiProfileChange fromInt(int val) 
  {
    WeFiProfileChange res = readInt(val);
    if (res == NOT_SUPPORTED)
    {
      // Example: fromInt(2) finds no case, so the result is PROFILE_CREATED and the value 2 goes
      // to WeLog.ex.
      res = PROFILE_CREATED;			
      WeLog.ex(new Exception("WeFiProfileChange unknown value"), "Value=", val);
    }
    return res;
  }
  private static WeFiProfileChange readInt(int val) 
  {
    WeFiProfileChange res = NOT_SUPPORTED;

    switch (val)
    {
    case 0 : res = PROFILE_CREATED;
    break;
    case 1 : res = PROFILE_REMOVED;
    break;
    }
    return res;
  }
  WeFiProfileChange(int val) 
  {
    m_Value = val;
  }

  ///////////////////////////////////////////
  // Implement abstact methods of Parcelable
  @Override
  public int describeContents() 
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(m_Value);
  }
  ///////////////////////////////////////////////

  private final int m_Value;
}
// END-OF WeFiProfileChange

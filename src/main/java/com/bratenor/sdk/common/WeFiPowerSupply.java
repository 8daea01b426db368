/*
 * Maps power source codes 0 to 4 to enum constants and carries them across Parcels as int codes.
 * fromInt falls back to OTHER for any code readInt does not list. It reports that value through
 * WeLog.ex, except for codes 8 through 10, which become OTHER silently. createFromParcel uses
 * readInt alone and returns NOT_SUPPORTED for unlisted codes.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiPowerSupply implements Parcelable 
{
    BATTERY(0),
    AC(1),
    USB(2),
    OTHER(3),
    WIRELESS(4),
    NOT_SUPPORTED(0x8000);

  // Needed to implement Parcelable interface
  public static final Parcelable.Creator<WeFiPowerSupply> CREATOR = new Parcelable.Creator<WeFiPowerSupply>() 
  {
    public WeFiPowerSupply createFromParcel(Parcel inp) 
    {
      return readInt(inp.readInt());
    }

    public WeFiPowerSupply[] newArray(int size) 
    {
      return new WeFiPowerSupply[size];
    }
  };
  ///////////////////////////////////////////
  public static WeFiPowerSupply fromInt(int val) 
  {
    WeFiPowerSupply res = readInt(val);
    if (res == NOT_SUPPORTED)
    {
      res = OTHER;
      // Both bounds are inclusive: 8, 9 and 10 skip the report, while 5, 6, 7 and 11 are reported
      // and still return OTHER.
      if (val >= 8 && val <= 10)
      {
        // Values 8 to 10 are mapped to OTHER without being logged as an error.
      }
      else
      {
        WeLog.ex(new Exception("WeFiPowerSupply unknown value"), "Value=", val);
      }
    }
    return res;
  }
  private static WeFiPowerSupply readInt(int val) 
  {
    WeFiPowerSupply res = NOT_SUPPORTED;

    switch (val)
    {
    case 0 : res = BATTERY;
    break;
    case 1 : res = AC;
    break;
    case 2 : res = USB;
    break;
    // Code 3 maps to OTHER directly with no report, which is the same constant fromInt uses as its
    // fallback.
    case 3 : res = OTHER;
    break;
    case 4 : res = WIRELESS;
    break;
    }
    return res;
  }
  private WeFiPowerSupply(int val) 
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

  public int getValue() { return m_Value; }
  private final int m_Value;
}
// END-OF WeFiPowerSupply

/*
 * Identifies which kind of party created a profile, as codes 0 to 5, and carries it across Parcels
 * as that int. fromInt sends unlisted codes to UNKNOWN after reporting them through WeLog.ex.
 * createFromParcel calls readInt directly, so there the same codes come back as NOT_SUPPORTED
 * without a report. The constants and the readInt cases have to be kept in step.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiProfileCreator implements Parcelable 
{
  // note: when adding values update function readInt()
  FOREIGN(0),
  UNKNOWN(1),	// will be listed but can not interrogate
  WEFI_PUBLIC(2),
  WEFI_OPN(3),
  WEFI_OTHER(4),
  PROFILE_PRE_EXISTING(5),

  NOT_SUPPORTED(0x8000);

  ///////////////////////////////////////////
  // Needed to implement Parcelable interface
  public static final Parcelable.Creator<WeFiProfileCreator> CREATOR = new Parcelable.Creator<WeFiProfileCreator>() 
  {
    public WeFiProfileCreator createFromParcel(Parcel inp) 
    {
      return readInt(inp.readInt());
    }

    public WeFiProfileCreator[] newArray(int size) 
    {
      return new WeFiProfileCreator[size];
    }
  };
  ///////////////////////////////////////////
  public static WeFiProfileCreator fromInt(int val) 
  {
    WeFiProfileCreator res = readInt(val);
    if (res == NOT_SUPPORTED)
    {
      // UNKNOWN is both the real code 1 and the fallback, so fromInt(1) and fromInt(9) both return
      // UNKNOWN; only the second is reported.
      res = UNKNOWN;			
      WeLog.ex(new Exception("WeFiProfileCreator unknown value"), "Value=", val);
    }
    return res;
  }
  private static WeFiProfileCreator readInt(int val) 
  {
    WeFiProfileCreator res = NOT_SUPPORTED;

    switch (val)
    {
    case 0 : res = FOREIGN;
    break;
    case 1 : res = UNKNOWN;
    break;
    case 2 : res = WEFI_PUBLIC;
    break;
    case 3 : res = WEFI_OPN;
    break;
    case 4 : res = WEFI_OTHER;
    break;
    case 5 : res = PROFILE_PRE_EXISTING;
    break;
    }
    return res;
  }
  WeFiProfileCreator(int val) 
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
    // Sends m_Value rather than the ordinal, so readInt on the receiving side decides which
    // constant comes back.
    parcel.writeInt(m_Value);
  }
  ///////////////////////////////////////////////

  private final int m_Value;
}
// END-OF WeFiProfileCreator

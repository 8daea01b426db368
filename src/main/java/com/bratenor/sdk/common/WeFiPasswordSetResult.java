/*
 * Maps password-setting result codes 0 to 3 to enum constants and carries them across Parcels as
 * their int code. fromInt turns an unknown code into HEX_EXPECTED after reporting it through
 * WeLog.ex. CREATOR.createFromParcel calls readInt directly, so it yields NOT_SUPPORTED for the
 * same code without a report.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiPasswordSetResult implements Parcelable 
{
    SUCCESS(0),
    PSWD_TOO_SHORT(1),
    PSWD_TOO_LONG(2),
    HEX_EXPECTED(3),
    NOT_SUPPORTED(0x8000);

  // Needed to implement Parcelable interface
  public static final Parcelable.Creator<WeFiPasswordSetResult> CREATOR = new Parcelable.Creator<WeFiPasswordSetResult>() 
  {
    public WeFiPasswordSetResult createFromParcel(Parcel inp) 
    {
      return readInt(inp.readInt());
    }

    public WeFiPasswordSetResult[] newArray(int size) 
    {
      return new WeFiPasswordSetResult[size];
    }
  };
  ///////////////////////////////////////////
  public static WeFiPasswordSetResult fromInt(int val) 
  {
    WeFiPasswordSetResult res = readInt(val);
    if (res == NOT_SUPPORTED)
    {
      // Example: fromInt(7) gets NOT_SUPPORTED from readInt and returns HEX_EXPECTED, so from the
      // result alone a caller cannot tell a real code 3 from an unknown one.
      res = HEX_EXPECTED;			
      WeLog.ex(new Exception("WeFiPasswordSetResult unknown value"), "Value=", val);
    }
    return res;
  }
  private static WeFiPasswordSetResult readInt(int val) 
  {
    WeFiPasswordSetResult res = NOT_SUPPORTED;

    switch (val)
    {
    case 0 : res = SUCCESS;
    break;
    case 1 : res = PSWD_TOO_SHORT;
    break;
    case 2 : res = PSWD_TOO_LONG;
    break;
    case 3 : res = HEX_EXPECTED;
    break;
    }
    return res;
  }
  private WeFiPasswordSetResult(int val) 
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
    // Sends the stored code, so NOT_SUPPORTED travels as 32768 and reads back as NOT_SUPPORTED.
    parcel.writeInt(m_Value);
  }
  ///////////////////////////////////////////////

  private final int m_Value;
}
// END-OF WeFiPasswordSetResult

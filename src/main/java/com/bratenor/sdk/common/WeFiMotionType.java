/*
 * Maps integer motion codes to enum constants and back. fromInt routes each code through the
 * private readInt switch. Any code that switch does not list becomes UNKNOWN after it is reported
 * through WeLog.ex, so callers of fromInt never receive NOT_SUPPORTED.
 */
package com.bratenor.sdk.common;

import com.bratenor.base.WeLog;

public enum WeFiMotionType 
{
  IN_VEHICLE(0),
  ON_BICYCLE(1),
  ON_FOOT(2),
  STILL(3),
  UNKNOWN(4),
  TILTING(5),
  WALKING(7),
  RUNNING(8),
  NOT_SUPPORTED(0x8000);

  public static WeFiMotionType fromInt(int val) 
  {
    WeFiMotionType res = readInt(val);
    // Code 6 has no case, so fromInt(6) reaches this point as NOT_SUPPORTED and leaves as UNKNOWN.
    if (res == NOT_SUPPORTED)
    {
      res = UNKNOWN;	
      WeLog.ex(new Exception("WeFiMotionType unknown value"), "Value=", val);
    }
    return res;
  }
  private static WeFiMotionType readInt(int val) 
  {
    WeFiMotionType res = NOT_SUPPORTED;

    switch (val)
    {
    case 0 : res = IN_VEHICLE;
             break;
    case 1 : res = ON_BICYCLE;
             break;
    case 2 : res = ON_FOOT;
             break;
    case 3 : res = STILL;
             break;
    case 4 : res = UNKNOWN;
             break;
    case 5 : res = TILTING;
             break;
    case 7 : res = WALKING;
             break;
    case 8 : res = RUNNING;
             break;
    }
    return res;
  }
  WeFiMotionType(int val) { m_Value = val; }

  public int getValue() { return m_Value; }

  private final int m_Value;
}
// END-OF WeFiMotionType

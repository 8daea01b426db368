/*
 * Converts notification click codes between ints and enum constants, including across Android
 * Parcels. writeToParcel writes each constant's own code, and CREATOR.createFromParcel passes the
 * int it reads straight to readInt, so an unlisted code read from a Parcel comes back as
 * NOT_SUPPORTED with no report. fromIntToEnum instead replaces an unlisted code with
 * NCT_NOT_CONNECTED and reports it through WeLog.ex. Listed codes run from 1 to 34, with 11 left
 * out.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.WeLog;
import com.bratenor.util.base.LogChannel;

//! notification click types
public enum WeFiNotifClickType implements Parcelable
{
  NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED(1),
  NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED(2),
  NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED(3),
  NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED(4),
  NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED(5),
  NCT_SPOC_WHILE_CELL_CONNECTED(6),
  NCT_UGM(7),
  NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED(8),
  NCT_CONNECTED_TO_CELLULAR(9),
  NCT_CONNECTED_TO_WIFI_WITH_INTERNET(10),
  /**
   * Code 11 is skipped, so the value after 10 is 12; each constructor value has to equal its case
   * label in readInt for a round trip to return the same constant.
   */
  NCT_NOT_CONNECTED(12),
  NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET(13),
  NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED(14),
  NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED(15),
  NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED(16),
  NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED(17),
  NCT_SPOC_WHILE_NOT_CONNECTED(18),
  NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET(19),
  NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET(20),
  NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS(21),
  NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS(22),
  NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED(23),
  NCT_AUTO_UPDATE(24),
  NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED(25),
  NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED(26),
  NCT_CONNECTED_TO_WIMAX(27),
  NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED(28),
  NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED(29),
  NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED(30),
  NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED(31),
  NCT_SPOC_POPUP_DISPLAYED(32),

  NCT_SAVE_WISPR_CREDENTIALS(33),
  NCT_CHECKING_INTERNET(34),
  /**
   * NOT_SUPPORTED carries 0x8000 (32768), outside the 1 to 34 range, and serves as readInt's
   * marker for an unmatched code.
   */
  NOT_SUPPORTED(0x8000);

  protected static final LogChannel LOG = BaseLogger.getLogger();
  ///////////////////////////////////////////

  // Needed to implement Parcelable interface
  public static final Parcelable.Creator<WeFiNotifClickType> CREATOR = new Parcelable.Creator<WeFiNotifClickType>() 
  {
    // No fallback or report happens here: an unknown code read from the Parcel becomes
    // NOT_SUPPORTED, and a parceled NOT_SUPPORTED (32768) also reads back as NOT_SUPPORTED.
    public WeFiNotifClickType createFromParcel(Parcel inp) 
    {
      return readInt(inp.readInt());
    }

    // Sizes an array for the Parcelable framework; its slots start out null.
    public WeFiNotifClickType[] newArray(int size) 
    {
      return new WeFiNotifClickType[size];
    }
  };
  ///////////////////////////////////////////
  public static WeFiNotifClickType fromIntToEnum(int val) 
  {
    // Example: fromIntToEnum(11) finds no case, so readInt returns NOT_SUPPORTED and the method
    // swaps in NCT_NOT_CONNECTED before logging the value 11.
    WeFiNotifClickType res = readInt(val);
    if (res == NOT_SUPPORTED)
    { 
      res = NCT_NOT_CONNECTED;			
      // The Exception is created only to pass to WeLog.ex together with the bad value; it is not
      // thrown, so the method still returns normally.
      WeLog.ex(new Exception("WeFiNotifClickType unknown value"), "Value=", val);
    }
    return res;
  }
  private static WeFiNotifClickType readInt(int val) 
  {
    // Starting from NOT_SUPPORTED means any code with no case label, including 0, 11, negatives
    // and 0x8000 itself, falls through the switch unchanged.
    WeFiNotifClickType res = NOT_SUPPORTED;

    switch (val)
    {
    case 1 : res = NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED;
    break;
    case 2 : res = NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED;
    break;
    case 3 : res = NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED;
    break;
    case 4 : res = NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED;
    break;
    case 5 : res = NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED;
    break;
    case 6 : res = NCT_SPOC_WHILE_CELL_CONNECTED;
    break;
    case 7 : res = NCT_UGM;
    break;
    case 8 : res = NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED;
    break;
    case 9 : res = NCT_CONNECTED_TO_CELLULAR;
    break;
    case 10 : res = NCT_CONNECTED_TO_WIFI_WITH_INTERNET;
    break;
    case 12 : res = NCT_NOT_CONNECTED;
    break;
    case 13 : res = NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET;
    break;
    case 14 : res = NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED;
    break;
    case 15 : res = NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED;
    break;
    case 16 : res = NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED;
    break;
    case 17 : res = NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED;
    break;
    case 18 : res = NCT_SPOC_WHILE_NOT_CONNECTED;
    break;
    case 19 : res = NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET;
    break;
    case 20 : res = NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET;
    break;
    case 21 : res = NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS;
    break;
    case 22 : res = NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS;
    break;
    case 23 : res = NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED;
    break;
    case 24 : res = NCT_AUTO_UPDATE;
    break;
    case 25 : res = NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED;
    break;
    case 26 : res = NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED;
    break;
    case 27 : res = NCT_CONNECTED_TO_WIMAX;
    break;
    case 28 : res = NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED;
    break;
    case 29 : res = NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED;
    break;
    case 30 : res = NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED;
    break;
    case 31 : res = NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED;
    break;
    case 32 : res = NCT_SPOC_POPUP_DISPLAYED;
    break;
    case 33 : res = NCT_SAVE_WISPR_CREDENTIALS;
    break;
    case 34 : res = NCT_CHECKING_INTERNET;
    break;
    }
    return res;
  }
  /**
   * Stores the code that getValue returns and writeToParcel sends.
   */
  private WeFiNotifClickType(int val) 
  {
    m_Value = val;
  }

  ///////////////////////////////////////////
  // Implement abstact methods of Parcelable
  @Override
  public int describeContents() 
  {
    // Returns 0 because the parcel holds only an int and no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Writes the numeric code rather than the ordinal, so the Parcel content does not depend on
    // declaration order.
    parcel.writeInt(m_Value);
  }
  ///////////////////////////////////////////////

  public int getValue() { return m_Value; }
  private final int m_Value;
}
// END-OF WeFiNotifClickType

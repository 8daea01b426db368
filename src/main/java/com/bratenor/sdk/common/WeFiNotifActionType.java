package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.WeLog;
import com.bratenor.util.base.LogChannel;

//! notificatios action types
public enum WeFiNotifActionType implements Parcelable
{
	ACTION_HOME_SCREEN(1),				// open Home screen
	ACTION_CONNECT_CAPTIVE(2),			// Open captive portal for given ssid (key "SSID" is present in bundle)
	ACTION_SPOTS_LIST_MOST_AVAILABLE_AP(3),	// enter spot list fragment and set most available tab as selected
	ACTION_SPOTS_LIST_ACTIVE_AP(4),		// enter spot list fragment and set active tab as selected
	ACTION_ACCOUNTS_ACTIVITY(5),		// open accounts activity
	ACTION_ENABLE_AUTO_WIFI_ON_MOST_AVAILABLE_AP(6),	// exec auto wifi and perform action according to enum "WeFiOOBEState" (key "OOBE" is present in bundle)
	ACTION_ENABLE_AUTO_WIFI_ON_ACTIVE_AP(7),			// exec auto wifi and perform action according to enum "WeFiOOBEState" (key "OOBE" is present in bundle)
	ACTION_UGM(8),						// open Home screen and perform UGM (key"UGM" is present in bundle)
	ACTION_SAVE_ACCOUNT_CRED_CONNECTED(9),	// open Home and save credentials of active ssid (key "OOBE" is present in bundle)
	ACTION_CONNECT_ACCEPT_TERMS_OPN(10), // will try to log in as opn connection. if fails it will display "accept terms" prompt
	ACTION_AUTO_UPDATE(11),            //  auto update notification action
	ACTION_SAVE_ACCOUNT_CRED_AVAILABLE(12), // save account creds for WSP available
	ACTION_BROWSER_LOGIN(13),          // post wispr login, and fail to connect post that
	ACTION_NO_ACTION(14),              // send invalid post wispr login credential but don't trigger the actual post
	/**
	 * Sentinel for codes that readInt does not know. It is still written to a parcel as 0x8000
	 * like any other constant.
	 */
	NOT_SUPPORTED(0x8000);

	protected static final LogChannel LOG = BaseLogger.getLogger();
	///////////////////////////////////////////

	// Needed to implement Parcelable interface
	public static final Parcelable.Creator<WeFiNotifActionType> CREATOR = new Parcelable.Creator<WeFiNotifActionType>() 
	{
		public WeFiNotifActionType createFromParcel(Parcel inp) 
		{
			// Uses readInt rather than fromIntToEnum, so an unknown code read from a parcel comes
			// back as NOT_SUPPORTED, with no fallback and no log entry.
			return readInt(inp.readInt());
		}

		public WeFiNotifActionType[] newArray(int size) 
		{
			return new WeFiNotifActionType[size];
		}
	};
	///////////////////////////////////////////
	public static WeFiNotifActionType fromIntToEnum(int val) 
	{
		// An unknown code falls back to ACTION_HOME_SCREEN and the rejected value is logged, so
		// callers always get a real action.
		WeFiNotifActionType res = readInt(val);
		if (res == NOT_SUPPORTED)
		{ 
			res = ACTION_HOME_SCREEN;			
			WeLog.ex(new Exception("WeFiNotifActionType unknown value"), "Value=", val);
		}
		return res;
	}
	private static WeFiNotifActionType readInt(int val) 
	{
		// Codes without a case, such as 0 or 15, stay NOT_SUPPORTED. A new constant needs a
		// matching case here or it can never be read back.
		WeFiNotifActionType res = NOT_SUPPORTED;

		switch (val)
		{
		case 1 : res = ACTION_HOME_SCREEN;
		break;
		case 2 : res = ACTION_CONNECT_CAPTIVE;
		break;
		case 3 : res = ACTION_SPOTS_LIST_MOST_AVAILABLE_AP;
		break;
		case 4 : res = ACTION_SPOTS_LIST_ACTIVE_AP;
		break;
		case 5 : res = ACTION_ACCOUNTS_ACTIVITY;
		break;
		case 6 : res = ACTION_ENABLE_AUTO_WIFI_ON_MOST_AVAILABLE_AP;
		break;
		case 7 : res = ACTION_ENABLE_AUTO_WIFI_ON_ACTIVE_AP;
		break;
		case 8 : res = ACTION_UGM;
		break;
		case 9 : res = ACTION_SAVE_ACCOUNT_CRED_CONNECTED;
		break;
		case 10 : res = ACTION_CONNECT_ACCEPT_TERMS_OPN;
		break;
		case 11 : res = ACTION_AUTO_UPDATE;
		break;
		case 12 : res = ACTION_SAVE_ACCOUNT_CRED_AVAILABLE;
		break;
		case 13 : res = ACTION_BROWSER_LOGIN;
		break;
		case 14 : res = ACTION_NO_ACTION;
		break;
		}
		return res;
	}
	private WeFiNotifActionType(int val) 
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
		// Writes the numeric code, not the ordinal, so reordering constants does not change what
		// is sent. The codes must match the cases in readInt.
		parcel.writeInt(m_Value);
	}
	///////////////////////////////////////////////

	public int getValue() { return m_Value; }
	private final int m_Value;
}
// END-OF WeFiNotifActionType

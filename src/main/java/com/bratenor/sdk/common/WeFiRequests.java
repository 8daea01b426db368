/*
 * Maps request codes, passed around as plain integers, to enum constants and back, and lets a
 * constant travel inside an Android Parcel. Each constant carries an explicit int code.
 * writeToParcel emits that code and the CREATOR reads it back through readInt, so a constant
 * survives a parcel round trip only if readInt has a case for its code. fromInt is the lenient
 * entry for other callers: it runs the same switch but swaps an unrecognised code for a fallback
 * constant and logs it, while the parcel path returns NOT_SUPPORTED silently.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiRequests implements Parcelable
{
    
    /**
     * Codes are explicit and do not follow declaration order. Codes 5 and 18 are unused, so from
     * GET_WEFI_BASIC_STATE on the ordinal lags the code (GET_WEFI_BASIC_STATE has ordinal 5 but
     * code 6), and ordinal() cannot stand in for the code.
     */
    BIND                                         			(0),
    INIT                                         			(1),
    UNREGISTER                                   				(2),
    GET_INTERNET_OVER_WIFI									(3),
    RELEASE_INTERNET_OVER_WIFI								(4),
    GET_WEFI_BASIC_STATE									(6),
    TURN_WIFI_ON											(7),
    TURN_WIFI_OFF                                			(8),
    TURN_AUTO_MODE_ON                            			(9),
    TURN_AUTO_MODE_OFF                           			(10),
    CONNECT										   			(11),
    CONNECT_WITH_PASSWORD									(12),
    SCAN_REFRESH	                                        (13),
    RESET_WEFI_CACHE										(14),
    SAVE_REALM_CREDENTIALS									(15),
    FIND_WIFI_BY_CURRENT_LOCATION							(16),
    GET_WEFI_SDK_SERVICE_VERSION							(17),
    GET_WEFI_EXTENDED_STATE									(19),
    GET_WEFI_MEASUREMENT									(20),
    REMOVE_PROFILES											(21),
    FORGET_AP												(22),
    CREATE_PROFILE											(23),
    FORCE_SERVER_TALK										(24),
    QUIT_WEFI												(25),
    KILL_WEFI_PROCESS										(26),
    SET_WEFI_PROPERTY										(27),
    FILTER_WEFI_SCAN_LIST									(28),
    INTERNAL_CMD											(29),
    STATISTICS_EVENT										(30),
    UGM_VENUE_WEB_UPDATE									(31),
    SEND_LOG_FILE											(32),
    REQUEST_REALM_INFO										(33),
    SET_OPERATION_MODE										(34),
    RETRIEVE_NETWORK_INFO									(35),
    SEARCH_NETWORKS_IN_VICINITY								(36),
    PRIORITIZE_NETWORKS										(37),
    UPDATE_DATA_COUNT										(38),
    OPEN_FILE												(39),
    SET_MOCK_CELL_LOCATION									(40),
    SEND_ALL_ERRORS											(41),
    SET_USER_PREFERENCE										(42),
    COUNT_NETWORKS_IN_VICINITY								(43),
    UPDATE_CUSTOM_MESSAGE									(44),
    CHECK_INTERNET											(45),
	NOTIFY_SPOC_CLICKED										(46),
	SET_ACCEPT_TERMS_AUTO_LOGIN								(47),
	SAVE_APS_TO_OFFLINE_CACHE								(48),
	CLEAN_OFFLINE_CACHE										(49),
	SET_AD_ID												(50),
	SET_DC_LEVEL											(51),
	SET_STAY_CONNECTED_STATUS								(52),
	SET_IS_COLLECT											(53),
	SET_SUBSCRIBER_TYPE										(54),
	SET_TAG													(55),
	SPEED_TEST												(56),
	SPEED_TEST_DOWNLOAD										(57),
	SPEED_TEST_UPLOAD										(58),
	SPEED_TEST_PING											(59),
	SET_ENCRYPTION_KEY										(60),
	SET_URL_TRIGGER											(61),
	SET_USER_DATA											(62),
	/**
	 * Sentinel for codes that readInt does not know. Its own code 0x8000 (32768) has no case
	 * either, so writing it and reading it back yields NOT_SUPPORTED again.
	 */
	NOT_SUPPORTED											(0x8000),
    ;
    
    /**
     * Wire code written by writeToParcel; assigned once, by the constructor.
     */
    private final int m_Value;

	/**
	 * Converts a code to a constant through readInt. Any code without a case, such as 5, 18, a
	 * negative number or 0x8000, is logged as an exception through WeLog and turned into
	 * TURN_AUTO_MODE_ON, so callers of this method never receive NOT_SUPPORTED.
	 */
	public static WeFiRequests fromInt(int val)
    {  	
    	WeFiRequests src			= readInt(val);
		// Failed to read value.
    	if( src == WeFiRequests.NOT_SUPPORTED )
		{
			src								= WeFiRequests.TURN_AUTO_MODE_ON;
    		WeLog.ex( new Exception("WeFiRequests unknown value"), "Value=", val );
		}
    	
    	return src;
    }  
    
    /**
     * Plain lookup with no logging: it starts from NOT_SUPPORTED and overwrites it only when a
     * case matches, so an unmatched code falls out of the switch unchanged. A new constant needs a
     * case here as well, or it will come back from a parcel as NOT_SUPPORTED.
     */
    private static WeFiRequests readInt(int val)
    {
    	WeFiRequests src			= WeFiRequests.NOT_SUPPORTED;
    	switch( val )
    	{
			case 0:    src								= WeFiRequests.BIND;                                             break;
			case 1:    src								= WeFiRequests.INIT;                                             break;
			case 2:    src								= WeFiRequests.UNREGISTER;                                       break;
			case 3:	src								= WeFiRequests.GET_INTERNET_OVER_WIFI;							 break;
			case 4: src								= WeFiRequests.RELEASE_INTERNET_OVER_WIFI;						 break;
			// There is no case 5, so the code after RELEASE_INTERNET_OVER_WIFI (4) is 6.
			case 6: src								= WeFiRequests.GET_WEFI_BASIC_STATE;							 break;
			case 7: src								= WeFiRequests.TURN_WIFI_ON;									 break;
			case 8: src								= WeFiRequests.TURN_WIFI_OFF;									 break;
			case 9: src								= WeFiRequests.TURN_AUTO_MODE_ON;								 break;
			case 10: src							= WeFiRequests.TURN_AUTO_MODE_OFF;								 break;
			case 11: src							= WeFiRequests.CONNECT;										     break;
			case 12: src							= WeFiRequests.CONNECT_WITH_PASSWORD;								 break;
			case 13: src							= WeFiRequests.SCAN_REFRESH;                                         break;
			case 14: src							= WeFiRequests.RESET_WEFI_CACHE;                                     break;
			case 15: src							= WeFiRequests.SAVE_REALM_CREDENTIALS;		                         break;
			case 16: src							= WeFiRequests.FIND_WIFI_BY_CURRENT_LOCATION;		                 break;
			case 17: src							= WeFiRequests.GET_WEFI_SDK_SERVICE_VERSION;                         break;
			// Code 18 has no case, so 17 is followed directly by 19.
			case 19: src							= WeFiRequests.GET_WEFI_EXTENDED_STATE;                              break;
			case 20: src							= WeFiRequests.GET_WEFI_MEASUREMENT;                                 break;
			case 21: src							= WeFiRequests.REMOVE_PROFILES;                                      break;
			case 22: src							= WeFiRequests.FORGET_AP;                                            break;
			case 23: src							= WeFiRequests.CREATE_PROFILE;                                       break;
			case 24: src							= WeFiRequests.FORCE_SERVER_TALK;		                             break;				
			case 25: src							= WeFiRequests.QUIT_WEFI;                                  		     break;
			case 26: src							= WeFiRequests.KILL_WEFI_PROCESS;                                    break;
			case 27: src							= WeFiRequests.SET_WEFI_PROPERTY;                                    break;
			case 28: src							= WeFiRequests.FILTER_WEFI_SCAN_LIST;                                break;
			case 29: src							= WeFiRequests.INTERNAL_CMD;                                         break;
			case 30: src							= WeFiRequests.STATISTICS_EVENT;			                         break;
			case 31: src							= WeFiRequests.UGM_VENUE_WEB_UPDATE;		                         break;
			case 32: src							= WeFiRequests.SEND_LOG_FILE;		                                 break;
			case 33: src							= WeFiRequests.REQUEST_REALM_INFO;		                             break;
			case 34: src							= WeFiRequests.SET_OPERATION_MODE;									 break;				
			case 35: src							= WeFiRequests.RETRIEVE_NETWORK_INFO;								 break;
			case 36: src							= WeFiRequests.SEARCH_NETWORKS_IN_VICINITY;							 break;				
			case 37: src							= WeFiRequests.PRIORITIZE_NETWORKS;									 break;
			case 38: src							= WeFiRequests.UPDATE_DATA_COUNT;									 break;
			case 39: src							= WeFiRequests.OPEN_FILE;							                 break;
			case 40: src							= WeFiRequests.SET_MOCK_CELL_LOCATION;										     break;
			case 41: src							= WeFiRequests.SEND_ALL_ERRORS;										 break;
			case 42: src							= WeFiRequests.SET_USER_PREFERENCE;									 break;
			case 43: src							= WeFiRequests.COUNT_NETWORKS_IN_VICINITY;							 break;
			case 44: src							= WeFiRequests.UPDATE_CUSTOM_MESSAGE;								 break;
			case 45: src							= WeFiRequests.CHECK_INTERNET;										 break;
			case 46: src							= WeFiRequests.NOTIFY_SPOC_CLICKED;				 					 break;
			case 47: src							= WeFiRequests.SET_ACCEPT_TERMS_AUTO_LOGIN;				 			 break;
			case 48: src							= WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE;				 			 break;
			case 49: src							= WeFiRequests.CLEAN_OFFLINE_CACHE;				 			 break;
			case 50: src							= WeFiRequests.SET_AD_ID;				 			 break;
			case 51: src							= WeFiRequests.SET_DC_LEVEL;		 			 break;
			case 52: src							= WeFiRequests.SET_STAY_CONNECTED_STATUS;		 			 break;
			case 53: src							= WeFiRequests.SET_IS_COLLECT;		 			 break;
			case 54: src							= WeFiRequests.SET_SUBSCRIBER_TYPE;		 			 break;
			case 55: src							= WeFiRequests.SET_TAG;		 			 break;
			case 56: src							= WeFiRequests.SPEED_TEST;		 			 break;
			case 57: src							= WeFiRequests.SPEED_TEST_DOWNLOAD;		 			 break;
			case 58: src							= WeFiRequests.SPEED_TEST_UPLOAD;		 			 break;
			case 59: src							= WeFiRequests.SPEED_TEST_PING;		 			 break;
			case 60: src							= WeFiRequests.SET_ENCRYPTION_KEY;		 			 break;
			case 61: src							= WeFiRequests.SET_URL_TRIGGER;		 			 break;
			case 62: src							= WeFiRequests.SET_USER_DATA;		 			 break;
        }
    	
    	return src;
    }

    /**
     * Returns 0 because the parcel holds only an int and no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the explicit code rather than the ordinal or the name, so the reading side
		// depends only on readInt's table.
		dest.writeInt( m_Value );
	}
	
	/**
	 * Static creator required by Parcelable. It reads one int and maps it through readInt rather
	 * than fromInt, so an unknown code arrives as NOT_SUPPORTED with nothing logged.
	 */
	public static final Parcelable.Creator<WeFiRequests> CREATOR = new Parcelable.Creator<WeFiRequests>()
	{
	    public WeFiRequests createFromParcel(Parcel in)
	    {
	    	return readInt( in.readInt() );
	    }
	    
	    // Part of the Parcelable.Creator contract for unparcelling arrays of this enum; the
	    // returned slots start out null.
	    public WeFiRequests[] newArray(int size)
	    {
	    	return new WeFiRequests[size];
	    }
	};
	
	/**
	 * Stores the code given in the constant's declaration; enum constructors run once per constant
	 * when the class loads.
	 */
	WeFiRequests(int iValue)
    {
		this.m_Value = iValue;
		
    }  
}

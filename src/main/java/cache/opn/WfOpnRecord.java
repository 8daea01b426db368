/*
 * Holds one cached OPN entry, keyed by its lower-cased canonical name, and converts it to and from
 * a fixed-size big-endian byte record. Records are built either by CreateFromData, which validates
 * the canonical name, or by Deserialize, which fills a bare record from bytes. Strings are not
 * written inline: each is added to a shared WfStringMapItf and only its 4-byte index is stored, so
 * the same map must be used to read the record back. The record length is static and shared by all
 * instances; the first serialization fixes it and every later one must match. Older one-byte enum
 * fields are still written for compatibility, while the full enum values follow in trailing bytes
 * that deserialization reads instead.
 */
package cache.opn;

import cache.util.WfMemoryStringMap;
import cache.util.WfStringMapItf;

import com.bratenor.net.canon.WfCanonicalName;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

public class WfOpnRecord
{
/**
 * Byte length of one serialized record, shared by every instance; -1 until the first Serialize
 * call fixes it (40 with the layout in DoSerialize), after which any record producing a different
 * count is rejected.
 */
private static int mStaticRecordSize = -1;

/**
 * Written in place of the other-realms string index when that list is empty;
 * DerializeOptionallyNullMappedString turns it back into the null string without a map lookup.
 */
private final static int EMPTY_STRING_INDEX = -1;
/**
 * 0xffff is the largest value the two-byte realm field written by SerializeInt16 can carry; higher
 * bits are dropped on write.
 */
public final static int MAX_AND_NULL_REALM_INDEX = 0xffff;

public static int GetSerializationSize()
{
	// compute serialized size of opn record (if needed) 
	ComputeSerializationSize();
	return mStaticRecordSize;
}

/**
 * Bare record for Deserialize to fill; the enum fields keep their declared defaults until
 * DoDeserialize overwrites them.
 */
private static WfOpnRecord CreateDefault()
{
	return new WfOpnRecord();
}

/**
 * Throws IllegalArgumentException carrying the parser's message when the canonical name is
 * rejected; otherwise the constructor lower-cases and trims the name, trims the display name and
 * home carriers (null becomes ""), and sets the serial number to -1.
 */
public static WfOpnRecord CreateFromData( final String canonicalName, 
										  int networkId,
										  TAutoSignInProtocol autoSignInProtocol,
										  boolean allowAutoSignIn,
										  final String opnDisplayName,
										  TOpnOperatorType operatorType,
										  int realmIndex,
										  boolean isAutoConnect,
										  TWpaAuthType wpaAuthType,
										  TWpaAuthType wpaFallback,
										  boolean acceptTermsRequired,
										  float  opex,
										  float  capex,
										  final String homeCarriers )
{
	// check canonical name before creating the record
	final String error = WfCanonicalName.CreateInterface(canonicalName).GetError();
	if (error != null)
		throw new IllegalArgumentException(error);

	return new WfOpnRecord( canonicalName, 
					    	networkId,
		        	        autoSignInProtocol,
		        	        allowAutoSignIn,
	        	            opnDisplayName,
	    	                operatorType,
	    	                realmIndex,
	    	                isAutoConnect,
	    	                wpaAuthType,
	    	                wpaFallback,
	    	                acceptTermsRequired,
	    	                opex,
	    	                capex,
	    	                homeCarriers );
}

/**
 * Goes through CreateFromData, so the canonical name is validated again. Other realms are re-added
 * one by one through AddOtherAcceptedRealm, which keeps them sorted and drops duplicates and the
 * record's own realm. The serial number is copied last because the factory resets it to -1.
 */
public WfOpnRecord Clone()
{
	// create copy of this record
	WfOpnRecord clone = CreateFromData( mCanonicalName, 
									    mNetworkId,
									    mAutoSignInProtocol,
									    mAllowAutoSignIn,
									    mOpnDisplayName,
									    mOperatorType,
									    mRealmIndex,
									    mIsAutoConnect,
									    mWpaAuthType,
									    mWpaFallback,
									    mAcceptTermsRequired,
									    mOpex,
									    mCapex,
									    mHomeCarriers );
	// now fill other accepted realm indexes
	final ArrayList<Integer> otheraccepted = GetOtherAcceptedRealmIndexes();
	final int n = otheraccepted == null ? 0 : otheraccepted.size();
	for (int i = 0; i < n; i++)
		clone.AddOtherAcceptedRealm(otheraccepted.get(i));

	// copy serial number
	clone.SetSerialNumber(GetSerialNumber());
	
	return clone;
}

private WfOpnRecord( final String canonicalName, 
				     int networkId,
			         TAutoSignInProtocol autoSignInProtocol,
			         boolean allowAutoSignIn,
		             final String opnDisplayName,
	                 TOpnOperatorType operatorType,
	                 int realmIndex,
	                 boolean isAutoConnect,
	                 TWpaAuthType wpaAuthType,
	                 TWpaAuthType wpaFallback,
	                 boolean acceptTermsRequired,
	                 float  opex,
	                 float  capex,
	                 final String homeCarriers )
{
	// -1 marks a record not read from serialized data; only DoDeserialize and Clone set another
	// value.
	mSerialNumber = -1;
	// canonicalName must be non-null here, since toLowerCase runs before SafeTrimmed can
	// substitute "".
	mCanonicalName = SafeTrimmed(canonicalName.toLowerCase());
	mNetworkId = networkId;
	mAutoSignInProtocol = autoSignInProtocol; 
	mAllowAutoSignIn = allowAutoSignIn;
	mOpnDisplayName = SafeTrimmed(opnDisplayName);
	mOperatorType = operatorType;
	mRealmIndex = realmIndex;
	mIsAutoConnect = isAutoConnect;
	mWpaAuthType = wpaAuthType;
	mWpaFallback = wpaFallback;
	mAcceptTermsRequired = acceptTermsRequired;
	mOpex = opex;
	mCapex = capex;
	mHomeCarriers = SafeTrimmed(homeCarriers);
	mOtherAcceptedRealmIndexes = new ArrayList<Integer>();
}

private WfOpnRecord()
{
	mOtherAcceptedRealmIndexes = new ArrayList<Integer>();
}

private void SetSerialNumber(int serialNumber)
{
	mSerialNumber = serialNumber;
}

public int GetSerialNumber()
{
	return mSerialNumber;
}

public String GetCanonicalName()
{
	return mCanonicalName;
}

public int GetNetworkId()
{
	return mNetworkId;
}

public TAutoSignInProtocol GetAutoSignInProtocol()
{
	return mAutoSignInProtocol;
}

public boolean AutoSignInAllowed()
{
	return mAllowAutoSignIn;
}

public String GetOpnDisplayName()
{
	return mOpnDisplayName;
}

public TOpnOperatorType GetOperatorType()
{
	return mOperatorType;
}

public int GetRealmIndex()
{
	return mRealmIndex;
}

/**
 * Shifts the primary realm in place, e.g. index 3 with offset 10 becomes 13; the other accepted
 * realm indexes are not shifted.
 */
public void OffsetRealmIndex(int offset)
{
	mRealmIndex += offset;
}

public boolean GetIsAutoConnect()
{
	return mIsAutoConnect;
}

public TWpaAuthType GetWpaAuthType()
{
	return mWpaAuthType;
}

public TWpaAuthType GetWpaFallback()
{
	return mWpaFallback;
}

public boolean GetAcceptTermsRequired()
{
	return mAcceptTermsRequired;
}

public float GetOpex()
{
	return mOpex;
}

public float GetCapex()
{
	return mCapex;
}

private String GetHomeCarriers()
{
	return mHomeCarriers;
}

/**
 * Returns the live list, so changes made by the caller alter this record and what it serializes.
 */
public ArrayList<Integer> GetOtherAcceptedRealmIndexes()
{
	return mOtherAcceptedRealmIndexes;
}

/**
 * Keeps the list ascending, free of duplicates and never holding mRealmIndex. Example with [2,7]:
 * adding 5 passes 2, meets 7 and is inserted at 1, giving [2,5,7]; adding 9 passes both and is
 * appended when i reaches n-1; adding 7 returns unchanged. The first comparison unboxes the
 * argument, so a null Integer throws NullPointerException.
 */
public void AddOtherAcceptedRealm( Integer otherRealmIndex )
{
	// do not insert our own realm
	if (otherRealmIndex == mRealmIndex)
		return;
	
	// insert this index in order
	int rindex = otherRealmIndex;
	int n = mOtherAcceptedRealmIndexes.size();
	if (n == 0)
		// just append when list is empty
		mOtherAcceptedRealmIndexes.add(otherRealmIndex);
	else
	{
		// insert in order, if not already present
		for (int i = 0; i < n; i++)
		{	
			int element = mOtherAcceptedRealmIndexes.get(i);
			if (rindex == element)
				// found, do nothing, it is already in 
				return;
			else if (rindex < element)
			{
				// The break stops the scan once inserted, so the append branch at i == n-1 cannot
				// add the same index a second time.
				mOtherAcceptedRealmIndexes.add(i, otherRealmIndex);
				break;
			}
			else if (i == n - 1)
				// at the end, then append
				mOtherAcceptedRealmIndexes.add(otherRealmIndex);
		}
	}
	
}

/**
 * Returns true only when the primary method is EAP-SIM with a fallback other than WAT_DONT_CONNECT
 * and either the device lacks EAP-SIM, the home carrier is unknown (null or empty), or the carrier
 * is absent from the home carriers string. The test uses String.contains, so "ab" matches a
 * carriers string "abc,def".
 */
public boolean IsWpa2fallback(boolean supportsEapSim, final String homeCarrier)
{
	if (GetWpaAuthType() != TWpaAuthType.WAT_EAP_SIM || GetWpaFallback() == TWpaAuthType.WAT_DONT_CONNECT)
		// no fallback whatsoever
		return false;

	/* we have a fallback */
	if (!supportsEapSim)
		// device does not support EAP-SIM authentication: fallback necessary
		return true;

	final String carriers = GetHomeCarriers();
	if ( homeCarrier == null || homeCarrier.length() == 0 )
	{
		/* we have a fallback and no home carrier is known */
		return true;
	}
	
	// A known home carrier with no listed carriers keeps the primary method.
	if (carriers == null || carriers.length() == 0)
		return false;

	/* use the fallback only when the home carrier is not listed */
	if ( carriers.contains( homeCarrier ) == false )
		return true;

	return false;

}

/**
 * Hashing and equality use only the canonical name, which is already lower-cased and trimmed, so
 * two records differing in other fields compare equal.
 */
@Override
public int hashCode()
{
	return mCanonicalName.hashCode();
}

@Override
public boolean equals( Object other )
{
	final WfOpnRecord orec = (WfOpnRecord)other;
	return mCanonicalName.equals( orec.mCanonicalName );
}

/**
 * While the static size is unknown the buffer check is skipped and the first result becomes the
 * size; afterwards the buffer must hold at least that size and the written count must equal it.
 * Strings are added to stringMap even when the size check fails afterwards. Returns the fixed
 * size.
 */
public int Serialize( byte[] data, int offset, int size, WfStringMapItf stringMap ) throws Exception
{
	if (mStaticRecordSize > 0 && size < mStaticRecordSize)
		throw new Exception("WfOpnRecord: Serialization buffer too small"); 
	
	int cnt = DoSerialize(data, offset, size, stringMap);
	// detect size unconsistency 
	if (mStaticRecordSize <= 0)
		// static record size not defined yet: use this value
		mStaticRecordSize = cnt;
	else if (cnt != mStaticRecordSize)
	{
		// unconsistent!!
		throw new Exception("WfOpnRecord: Internal error, different records have different sizes");
	}

	return mStaticRecordSize; 
}

/**
 * Byte offsets from offset: 0 name index, 4 realm (16-bit), 6 display-name index, 10 legacy
 * operator type, 11 network id, 15 legacy sign-in protocol, 16 allow sign-in, 17 auto-connect, 18
 * legacy WPA type, 19 terms flag, 20 opex, 24 capex, 28 realms-list index, 32 operator type, 33
 * sign-in protocol, 34 WPA type, 35 WPA fallback, 36 home-carriers index; 40 bytes total.
 * DoDeserialize reads the same offsets. The size argument is not consulted here.
 */
private int DoSerialize(byte[] data, int offset, int size, WfStringMapItf stringMap) throws Exception
{
	int cnt = 0;

	// map string fields first
	int canonicalNameIndex = stringMap.AddString(mCanonicalName);
	int opnDisplayNameIndex = stringMap.AddString(mOpnDisplayName);

	// SERIALIZE
	// DO NOT MODIFY THE ORDER OF THE SERIALIZATION!!
	int off = offset;
	off += cnt = SerializeInt32(data, off, canonicalNameIndex);
	off += cnt = SerializeInt16(data, off, mRealmIndex);
	off += cnt = SerializeInt32(data, off, opnDisplayNameIndex);
	// For one-byte fields cnt = 1 advances off first, then data[off-cnt] writes the byte just
	// reserved.
	off += cnt = 1;
	data[off-cnt] = BackwardCompatibilityOperatorType();
	off += cnt = SerializeInt32(data, off, mNetworkId);
	off += cnt = 1;
	data[off-cnt] = BackwardCompatibilityAutoSignInProtocol();
	off += cnt = 1;
	data[off-cnt] = (byte)(mAllowAutoSignIn ? 1 : 0);
	off += cnt = 1;	
	data[off-cnt] = (byte)(mIsAutoConnect ? 1 : 0);
	off += cnt = 1;
	data[off-cnt] = BackwardCompatibilityWpaAuthType();
	off += cnt = 1;
	data[off-cnt] = (byte)(mAcceptTermsRequired ? 1 : 0);
	off += cnt = SerializeFloat(data, off, mOpex);
	off += cnt = SerializeFloat(data, off, mCapex);
	// Written as -1 when there are no other accepted realms.
	off += cnt = SerializeInt32(data, off, RealmsListStringIndex(stringMap));
	off += cnt = 1;
	data[off-cnt] = SerializeOperatorType();
	off += cnt = 1;
	data[off-cnt] = SerializeAutoSignInProtocol();
	off += cnt = 1;
	data[off-cnt] = SerializeWpaAuthType();
	off += cnt = 1;
	data[off-cnt] = SerializeWpaFallback();
	// map home carriers and serialize its index only
	String test = mHomeCarriers;
	off +=cnt = SerializeInt32(data, off, stringMap.AddString(test));

	// return number of serialized bytes
	return off - offset;
}

// Legacy fields: values unknown to the legacy format are written as defaults.

private byte BackwardCompatibilityOperatorType()
{
	// Operator types in the listed set keep their own code in the legacy byte; any other writes 0.
	// The full value is at byte 32.
	switch ( mOperatorType )
	{
		case OPN_OPERATOR:
		case OPN_PARTNER:
		case OPN_COMPETITOR:
		case OPN_NATIONAL_ROAMING:
		case OPN_INTERNATIONAL_ROAMING:
		case OPN_CORPORATE:
		case OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO:
			return SerializeOperatorType();
		default:
			return 0;
	}
}

private byte SerializeOperatorType()
{
	return (byte)mOperatorType.FromEnumToInt();
}

/**
 * Only the two listed types pass through to the legacy byte; others are written as the
 * WAT_DONT_CONNECT code. The full value is at byte 34.
 */
private byte BackwardCompatibilityWpaAuthType()
{
	switch (mWpaAuthType)
	{
		case WAT_DONT_CONNECT:
		case WAT_PEAPv0_EAP_MSCHAPv2:
			return SerializeWpaAuthType();
		default:
			return (byte)TWpaAuthType.WAT_DONT_CONNECT.FromEnumToInt();
	}
}

private byte SerializeWpaAuthType()
{
	return (byte)mWpaAuthType.FromEnumToInt();
}

private byte SerializeWpaFallback()
{
	return (byte)mWpaFallback.FromEnumToInt();
}	

/**
 * Only the two listed protocols pass through; others are written as the SIP_WISPR code. The full
 * value is at byte 33.
 */
private byte BackwardCompatibilityAutoSignInProtocol()
{
	switch (mAutoSignInProtocol)
	{
		case SIP_NNU:
		case SIP_WISPR:
			return SerializeAutoSignInProtocol();
		default:
			return (byte)TAutoSignInProtocol.SIP_WISPR.FromEnumToInt();
	}
}

private byte SerializeAutoSignInProtocol()
{
	return (byte)mAutoSignInProtocol.FromEnumToInt();
}

/**
 * Joins the list with commas, e.g. [3,8,12] gives "3,8,12", and returns that string's map index;
 * an empty list returns EMPTY_STRING_INDEX without touching the map.
 */
private int RealmsListStringIndex( WfStringMapItf stringMap ) throws Exception
{
	int result = EMPTY_STRING_INDEX;
	int n = mOtherAcceptedRealmIndexes.size();
	
	if (n > 0)
	{
		String sep = "";
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < n; i++)
		{
			Integer index = mOtherAcceptedRealmIndexes.get(i);
			sb.append(sep); 
			sep = ",";
			sb.append(index.toString());
		}
		
		result = stringMap.AddString(sb.toString());
	}
	
	return result;
}

/**
 * Writes the low 16 bits big-endian, e.g. 0x1234 gives 0x12 then 0x34; 0x10005 is written as
 * 0x0005.
 */
private static int SerializeInt16(byte[] data, int offset, int value)
{
	data[offset  ] = (byte)((value & 0xFF00) >>>  8);
	data[offset+1] = (byte)((value & 0x00FF) >>> 0 );
	return 2;
}

/**
 * Big-endian: 0x0A0B0C0D is written as 0A 0B 0C 0D; -1 becomes FF FF FF FF.
 */
private static int SerializeInt32(byte[] data, int offset, int value)
{
	data[offset++] = (byte)((value & 0xFF000000) >>> 24);
	data[offset++] = (byte)((value & 0x00FF0000) >>> 16);
	data[offset++] = (byte)((value & 0x0000FF00) >>> 8 );
	data[offset  ] = (byte)((value & 0x000000FF) >>> 0 );
	return 4;
}

/**
 * Stores the raw IEEE 754 bits from Float.floatToIntBits, in the same byte order as
 * SerializeInt32.
 */
private static int SerializeFloat(byte[] data, int offset, float f)
{
	int value = Float.floatToIntBits(f);
	data[offset++] = (byte)((value & 0xFF000000) >>> 24);
	data[offset++] = (byte)((value & 0x00FF0000) >>> 16);
	data[offset++] = (byte)((value & 0x0000FF00) >>> 8 );
	data[offset  ] = (byte)((value & 0x000000FF) >>> 0 );
	return 4;
}

/**
 * serialNumber comes from the caller, not from the bytes. Throws when a string index is missing
 * from the map or an enum byte is not recognized.
 */
public static WfOpnRecord Deserialize( int serialNumber, final byte[] data, int offset, int size, final WfStringMapItf stringMap ) throws Exception
{
	// create default empty record
	WfOpnRecord me = CreateDefault();
	// unserialize values
	me.DoDeserialize(serialNumber, data, offset, size, stringMap);
	return me;
}

/**
 * Unlike CreateFromData, the canonical name is taken from the map without validation or
 * lower-casing. Legacy bytes at 10, 15 and 18 are skipped; enum values come from bytes 32 to 35.
 */
private void DoDeserialize( int serialNumber, final byte[] data, int offset, int size, final WfStringMapItf stringMap ) throws Exception
{
	
	// get serial number and plain assigned fields
	int off, cnt;
	mSerialNumber = serialNumber;
	// DO NOT MODIFY THE ORDER OF THE DE-SERIALIZATION!!
	off = offset;
	mCanonicalName = DseerializeMappedString(data, off, stringMap);
	off += cnt = 4;
	mRealmIndex = DeserializeInt16(data, off);
	off += cnt = 2;
	mOpnDisplayName = DseerializeMappedString(data, off, stringMap);
	off += cnt = 4;
	//skip operator type (legacy field)
	off += cnt = 1;
	mNetworkId = DeserializeInt32(data, off);
	off += cnt = 4;
	//skip autosigninprotocol (legacy field)
	off += cnt = 1;
	off += cnt = 1;
	// data[off-cnt] reads the byte just stepped over.
	mAllowAutoSignIn = data[off-cnt] != 0; 
	off += cnt = 1;
	mIsAutoConnect = data[off-cnt] != 0;
	//skip wpaauthtype (legacy field)
	off += cnt = 1;
	off += cnt = 1;
	mAcceptTermsRequired = data[off-cnt] != 0; 
	// Opex is read at the current offset before off advances past it.
	mOpex = DeserializeFloat(data, off); 
	off += cnt = 4;
	mCapex = DeserializeFloat(data, off);
	off += cnt = 4;
	DeserializeOtherAcceptedRealms( data, off, stringMap );
	off += cnt = 4;
	mOperatorType = DeserializeOperatorType(data, off);
	off += cnt = 1;
	mAutoSignInProtocol = DeserializeAutoSignInProtocol(data, off);
	off += cnt = 1;
	mWpaAuthType = DeserializeWpaAuthType(data, off);
	off += cnt = 1;
	mWpaFallback = DeserializeWpaFallback(data, off);
	off += cnt = 1;
	mHomeCarriers = DseerializeMappedString( data, off, stringMap );
}

private void DeserializeOtherAcceptedRealms( final byte[] data, int offset, final WfStringMapItf stringMap ) throws Exception
{
	// An index of -1 yields the null string, which the parser treats as an empty list.
	String listString = DerializeOptionallyNullMappedString( data, offset, stringMap );
	IntegerArrayFromIntegerListString(mOtherAcceptedRealmIndexes, listString);
}

/**
 * An unrecognized byte surfaces as WfOpnNotSupported naming the enum; the byte is passed as a
 * signed Java byte.
 */
private TOpnOperatorType DeserializeOperatorType( final byte[] data, int offset ) throws WfOpnNotSupported
{
	TOpnOperatorType ot;
	try
	{
		ot = TOpnOperatorType.FromIntToEnum( data[offset] );
	}
	catch (WfException e)
	{
		throw new WfOpnNotSupported("TOpnOperatorType", e.getMessage());
	}
	return ot;
}

private TAutoSignInProtocol DeserializeAutoSignInProtocol( final byte[] data, int offset ) throws WfOpnNotSupported
{
	TAutoSignInProtocol asi;
	try
	{
		asi = TAutoSignInProtocol.FromIntToEnum( data[offset] );
	}
	catch (WfException e)
	{
		throw new WfOpnNotSupported("TAutoSignInProtocol", e.getMessage());
	}
	return asi;
}

private TWpaAuthType DeserializeWpaAuthType( final byte[] data, int offset ) throws WfOpnNotSupported
{
	TWpaAuthType wat;
	try
	{
		wat = TWpaAuthType.FromIntToEnum( data[offset] );
	}
	catch (WfException e)
	{
		throw new WfOpnNotSupported("TWpaAuthType", e.getMessage());
	}
	return wat;
}

private TWpaAuthType DeserializeWpaFallback( final byte[] data, int offset ) throws WfOpnNotSupported
{
	TWpaAuthType wpa2fallback;
	try
	{
		wpa2fallback = TWpaAuthType.FromIntToEnum( data[offset] );
	}
	catch (WfException e)
	{
		throw new WfOpnNotSupported("TWpaFallback", e.getMessage());
	}
	return wpa2fallback;
}

/**
 * Appends parsed values in string order, without the sorting and duplicate checks of
 * AddOtherAcceptedRealm. For "3,8,12": comma at 1 gives "3", comma at 3 gives "8", no further
 * comma so found = 6 gives "12", then start = 7 ends the loop. An empty element, as in "3,,8",
 * makes Integer.parseInt throw NumberFormatException.
 */
private static void IntegerArrayFromIntegerListString(ArrayList<Integer> intArray, final String intListString)
{
	final String terminator = ",";
	
	// nothing to parse when intListString is empty
	if (intListString == null || intListString.length() == 0)
		return;
	
	int length = intListString.length();
	int start = 0;
	int found = -1;
	while (start < length)
	{
		found = intListString.indexOf(terminator, start);
		if (found == -1)
			found = length;
		String element = intListString.substring(start, found);
		element.trim();
		int index = Integer.parseInt(element);
		intArray.add(index);
		start = found + 1;
	}
	
}
	
/**
 * Any index the map does not know aborts deserialization with an Exception naming the index.
 */
private String GetMappedStringByIndex( int index, final WfStringMapItf stringMap ) throws Exception
{
	String value = stringMap.GetStringByIndex(index);
	if (value == null)
		throw new Exception("Failed to find string at index " + index + " in string map");

	return value;
}

private String DseerializeMappedString( final byte[] data, int offset, final WfStringMapItf stringMap ) throws Exception
{
	int index = DeserializeInt32(data, offset);
	return GetMappedStringByIndex( index, stringMap );
}

private String DerializeOptionallyNullMappedString( final byte[] data, int offset, final WfStringMapItf stringMap ) throws Exception
{
	int index = DeserializeInt32(data, offset);
	if (index == EMPTY_STRING_INDEX)
		return WfStringUtils.NullString();

	return GetMappedStringByIndex( index, stringMap );
}

/**
 * Masking with 0xFF keeps the result unsigned, 0 to 65535: bytes FF FE give 65534, not a negative
 * value.
 */
private int DeserializeInt16(final byte[] data, int offset)
{
	int value = (data[offset  ] & 0xFF) << 8 |
			    (data[offset+1] & 0xFF);

	return value;
}

/**
 * Masking each byte prevents sign extension; FF FF FF FF reads back as -1, matching
 * EMPTY_STRING_INDEX.
 */
private int DeserializeInt32(final byte[] data, int offset)
{
	int value = ( (data[offset++] & 0xFF) << 24 ) |
                ( (data[offset++] & 0xFF) << 16 ) | 
                ( (data[offset++] & 0xFF) << 8  ) |
                ( (data[offset  ] & 0xFF)       );

	return value;
}

private float DeserializeFloat( final byte[] data, int offset )
{
	int intvalue = DeserializeInt32( data, offset );
	return Float.intBitsToFloat(intvalue);
}

private static String SafeTrimmed(final String s )
{
	if (s == null)
		return "";
	return s.trim();
}


/**
 * Serializes a dummy record into a 512-byte buffer with a fresh string map so that Serialize
 * records the size. Setting the size to 0 first makes Serialize skip its buffer check and take the
 * size-not-defined branch, and makes later calls return early. If serialization throws, the
 * exception is dropped and the size stays 0.
 */
private static void ComputeSerializationSize()
{
	if (mStaticRecordSize >= 0)
		return;		// already computed
	
	mStaticRecordSize = 0;
	WfOpnRecord dummyopn;
	TAutoSignInProtocol autosign = TAutoSignInProtocol.SIP_WISPR;
	TOpnOperatorType opntype = TOpnOperatorType.OPN_COMPETITOR;
	TWpaAuthType wpa      = TWpaAuthType.WAT_DONT_CONNECT;
	TWpaAuthType wpafallback = TWpaAuthType.WAT_DONT_CONNECT;
	dummyopn = CreateFromData("/WLAN/dummy/*/*",0,autosign,true,"",opntype, 0,true,wpa,wpafallback,false,0f,0f,"");

	byte[] data = new byte[512];
	
	try
	{
		dummyopn.Serialize(data, 0, data.length, WfMemoryStringMap.Create(16));
	}
	catch (Exception e)
	{
	}
}

// fields corresponding to cached OPN
// serial number
private int mSerialNumber;
// key
private String mCanonicalName;
// value
private int mNetworkId;
/**
 * These defaults hold for records made by CreateDefault until DoDeserialize overwrites them.
 */
private TAutoSignInProtocol mAutoSignInProtocol = TAutoSignInProtocol.SIP_WISPR;
private boolean mAllowAutoSignIn;
private String mOpnDisplayName;
private TOpnOperatorType mOperatorType = TOpnOperatorType.OPN_OPERATOR;
private int mRealmIndex;
/**
 * Sorted and duplicate-free when filled through AddOtherAcceptedRealm; in string order when filled
 * by deserialization.
 */
private ArrayList<Integer> mOtherAcceptedRealmIndexes;
private boolean mIsAutoConnect;
private TWpaAuthType mWpaAuthType = TWpaAuthType.WAT_DONT_CONNECT;
private TWpaAuthType mWpaFallback = TWpaAuthType.WAT_DONT_CONNECT;
private boolean mAcceptTermsRequired;
private float  mOpex;
private float  mCapex;
private String mHomeCarriers;

}

/*
 * Collects operator network records and the realms they use, then writes them as one checksummed
 * binary stream. AddRecord validates each record and registers its realm case-insensitively,
 * placing it in a credentials list or an accept-terms list. It stores the record under its
 * canonical name and keeps any extra accepted-realm names as raw text. Dump runs Prepare and then
 * Serialize. Prepare shifts accept-terms realm indexes past the credentials realms and resolves
 * the extra realm names into indexes. Serialize writes the sections in a fixed order and ends with
 * a CRC32. Validate only checks that the extra realm names resolve, so every AddRecord call must
 * come before Validate or Dump.
 */
package cache.opn;

import cache.util.WfMemoryStringMap;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.WfFileFormat;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.CRC32;

public class WfOpnFileCreator
	{
	/**
	 * Validation only checks that each accepted-realm name resolves. File creation also attaches
	 * the realm indexes to the records.
	 */
	private enum TOperationMode
		{
		OPM_FILE_CREATION,
		OPM_VALIDATION_ONLY
		}
	
	/**
	 * The constructor is private, so this is the only entry point, and Construct sets the
	 * timestamp and string map before any record is added.
	 */
	public static WfOpnFileCreator Create()
		{
		final WfOpnFileCreator opnFile = new WfOpnFileCreator();
		
		opnFile.Construct();
		
		return opnFile;
		}
	
	public long GetTimestamp()
		{
		return mTimestamp;
		}
	
	public void AddRecord(final String canonicalName, int autoSignInId,
			final String opnDisplayName, TOpnOperatorType opnOperatorType,
			final String realmName, final String realmDisplayName, final String realmPrompt,
			TAutoSignInProtocol autoSignInProtocol, 
			boolean usesWispr, 
			TWpaAuthType wpaAuthType, TWpaAuthType wpaAuthTypeFallback, boolean autoConnect,
			boolean acceptTermsRequired, float opEx, float capEx, 
			final String otherAcceptedRealms, final String homeCarriers) throws Exception
		{
		// See prerequisite for WPA2-ENterprise fall back
		if (wpaAuthTypeFallback != TWpaAuthType.WAT_DONT_CONNECT && wpaAuthType != TWpaAuthType.WAT_EAP_SIM)
			{
			final String errorMessage = "Illegal values for \"" + canonicalName + 
					"\": WAP2-E fallback can only be specified if the main WPA2-E method is " + 
					TWpaAuthType.WAT_EAP_SIM.FromEnumToWebString();
			
			throw new IllegalArgumentException(errorMessage);
			}
		
		// The realm is registered before the duplicate canonical-name check, so the returned index
		// counts only within the realm's own list until Prepare offsets it.
		final int realmIndex = AddRealm(realmName, realmDisplayName, usesWispr, acceptTermsRequired, autoSignInProtocol,realmPrompt);
		final WfOpnRecord opnRecord = 
				WfOpnRecord.CreateFromData(canonicalName, autoSignInId, autoSignInProtocol, 
						usesWispr, opnDisplayName, opnOperatorType, realmIndex, autoConnect, 
						wpaAuthType, wpaAuthTypeFallback, acceptTermsRequired, opEx, capEx, homeCarriers);
		
		final WfOpnRecord existingRecord = mRecordHash.get(canonicalName);
		
		if (existingRecord != null)
			throw new IllegalArgumentException(DuplicatedCanonicalName(canonicalName));
		mRecordHash.put(canonicalName, opnRecord);
		mRecordList.add(opnRecord);
		
		// Kept as unparsed comma-separated text and resolved only in Validate or Prepare, so it
		// may name realms that later AddRecord calls register.
		if (otherAcceptedRealms != null && otherAcceptedRealms.length() > 0 )
			mRecordAcceptedRealmsHash.put(canonicalName, otherAcceptedRealms);
		}

	/**
	 * The CRC is created before the first write so that every byte passed through AddOutput is
	 * counted.
	 */
	public void Dump(OutputStream outputStream) throws Exception
		{
		mOutputStream = outputStream;
		CreateCrc();
		
		Prepare();
		Serialize();
		}
	
	public void Validate() throws Exception
		{
		AddAcceptedRealmsToAllrecords(TOperationMode.OPM_VALIDATION_ONLY);
		}

	/////////////////////////////////////////////////////////////////////////
	// Private
	//
	private WfOpnFileCreator()
		{
		super();
		}

	private void Construct()
		{
		mTimestamp = System.currentTimeMillis();
		mStringMap = WfMemoryStringMap.Create();
		}
	
	/**
	 * This one buffer is reused for every record, realm and integer write, so it must be at least
	 * 8 bytes and large enough for a realm record.
	 */
	private void Prepare() throws Exception
		{
		final int recordSerialization = WfOpnRecord.GetSerializationSize();
		
		mSerializationBuffer = new byte[recordSerialization];
		
		OffsetAcceptTermsRealmIndexes();
		
		AddAcceptedRealmsToAllrecords(TOperationMode.OPM_FILE_CREATION);
		}

	/**
	 * In the file, credentials realms take indexes 0 to n-1 and accept-terms realms follow them.
	 * With 3 credentials realms, accept-terms realm 1 becomes 4, and so does realmIndex 1 on a
	 * record that requires accepting terms. Records that do not need this get offset 0. AddRealm
	 * throws on any accept-terms mismatch, so a record's flag always matches the list its realm
	 * lives in.
	 */
	private void OffsetAcceptTermsRealmIndexes()
		{
		boolean acceptTerms = true;
		int offset = RealmRecordIndexOffset(acceptTerms);
		
		// First - the offset the Accept Terms realms
		{
		Iterator<WfOpnRealmRecord> iterator = mAcceptTermsRealmList.iterator();
		
		while (iterator.hasNext())
			{
			final WfOpnRealmRecord acceptedRealm = iterator.next();
			acceptedRealm.OffsetIndex(offset);
			}
		}
		
		// Second - offset the index of the realms associated with the records according to whether they accept terms or not
		{
		Iterator<WfOpnRecord> recordIteraor = mRecordList.iterator();

		while (recordIteraor.hasNext())
			{
			final WfOpnRecord aRecord = recordIteraor.next();
			
			acceptTerms = aRecord.GetAcceptTermsRequired();
			offset = RealmRecordIndexOffset(acceptTerms);
			
			aRecord.OffsetRealmIndex(offset);
			}
		}
		}
	
	/**
	 * Realm strings are stored in the map before any realm or record is serialized. The map itself
	 * is written after the credentials realms and records, which receive it during serialization.
	 * Accept-terms realms come last, after the version int, and their strings were already added
	 * to the map.
	 */
	private void Serialize() throws Exception
		{
		AddInt64(mTimestamp);
		StoreCredentialsRealmsStringsInMap();
		StoreAcceptTermsRealmsStringsInMap();

		SerializeCredentialsRealms();	// Order is important
		SerializeRecords();				// Order is important
		SerializeStringMap();

		SerializeFileVersion();
		SerializeAcceptTermsRealms();
		WriteCrc();
		}

	/**
	 * Writes a 32-bit count followed by fixed-size realm blocks. The block size comes from
	 * mRealmRecordSerializationSize, which SerializeCredentialsRealms sets, so that method must
	 * run before either list is written.
	 */
	private void SerializeRealms(ArrayList<WfOpnRealmRecord> realms) throws Exception
		{
		final int realmCount = realms.size();
		AddInt32(realmCount);
		
		for (int i = 0; i < realmCount; i++)
			{
			final WfOpnRealmRecord realm = realms.get(i);
			
			realm.Serialize(mSerializationBuffer, 0, mSerializationBuffer.length, mStringMap);
			AddOutput(mSerializationBuffer, 0, mRealmRecordSerializationSize);
			}
		}

	private void StoreAcceptTermsRealmsStringsInMap() throws Exception
		{
		StoreRealmsStringsInMap(mAcceptTermsRealmList);
		}
	
	private void StoreCredentialsRealmsStringsInMap() throws Exception
		{
		StoreRealmsStringsInMap(mCredentialsRealmList);
		}

	private void StoreRealmsStringsInMap(ArrayList<WfOpnRealmRecord> realms) throws Exception
		{
		final int realmCount = realms.size();
		
		for (int i = 0; i < realmCount; i++)
			{
			final WfOpnRealmRecord realm = realms.get(i);
			
			realm.StoreStringsInMap(mStringMap);
			}
		}
	
	private void SerializeCredentialsRealms() throws Exception
		{
		mRealmRecordSerializationSize = WfOpnRealmRecord.GetSerializationSize();
		
		AddInt32(mRealmRecordSerializationSize);
		
		SerializeRealms(mCredentialsRealmList);
		}
	
	private void SerializeFileVersion() throws Exception
		{
		AddInt32(1);
		}
	
	private void SerializeAcceptTermsRealms() throws Exception
		{
		SerializeRealms(mAcceptTermsRealmList);
		}
	
	private int RealmRecordIndexOffset(boolean acceptTermsRequired)
		{
		return (acceptTermsRequired ? mCredentialsRealmList.size() : 0 );
		}
	
	/**
	 * Header is the per-record size then the record count, followed by each record as exactly that
	 * many bytes.
	 */
	private void SerializeRecords() throws Exception
		{
		final int recordSize = mRecordList.size();
		final int recordSerialSize = WfOpnRecord.GetSerializationSize();
		
		AddInt32(recordSerialSize);
		AddInt32(recordSize);
		
		for (int i = 0; i < recordSize; i++)
			{
			final WfOpnRecord aRecord = mRecordList.get(i);
			aRecord.Serialize(mSerializationBuffer, 0, mSerializationBuffer.length, mStringMap);
			
			AddOutput(mSerializationBuffer, 0, recordSerialSize);
			}
		}
	
	/**
	 * Writes the byte length of the string block, the string count, then the raw block.
	 */
	private void SerializeStringMap() throws IOException
		{
		final int stringBlockSize = mStringMap.GetDataLen();
		final int stringCount = mStringMap.GetSize();
		
		AddInt32(stringBlockSize);
		AddInt32(stringCount);
		AddOutput(mStringMap.GetData(), 0, stringBlockSize);
		}
						
	/**
	 * Exactly one of SSID and BSSID must be non-null, and the result is true when SSID is the one
	 * given. With accept terms, auto sign-in must be off, the fallback must be WAT_DONT_CONNECT
	 * and autoConnect must be on. For example, SSID "x" with autoConnect false throws.
	 */
	public boolean VerifyValidityAndDecideIfBySsid(final String SSID, final String BSSID, 
			boolean autoSignIn, TWpaAuthType fallbackType, 
			boolean autoConnect, boolean acceptTerms) throws IllegalArgumentException
		{
		boolean bySSID = false;
		
		if (SSID == null)
			{
			if (BSSID == null)
				{
				final String errorMessage = "Both SSID and BSSID are NULL";
				throw new IllegalArgumentException(errorMessage);
				}

			bySSID = false;
			}
		else
			{
			if (BSSID != null)
				{
				final String errorMessage = "Either BSSID or SSID can have value, but not both. " +
						"This happens with BSSID=\"" + BSSID + "\", SSID=\"" + SSID + "\"";			
				
				throw new IllegalArgumentException(errorMessage);
				}
			
			bySSID = true;
			}
		
		if (acceptTerms)
			{
			if (autoSignIn || fallbackType != TWpaAuthType.WAT_DONT_CONNECT || !autoConnect)
				{
				final StringBuilder idDesc = new StringBuilder("");
				
				if (bySSID)
					{
					idDesc.append("SSID=\"");
					idDesc.append(SSID);
					idDesc.append("\"");
					}
				else
					{
					idDesc.append("BSSID=\"");
					idDesc.append(BSSID);
					idDesc.append("\"");
					}
				
				final String errorMessage = "When AcceptTermsRequired is \"True\", WISPrAutoSignIn must be \"False\", " + 
						"AutoConnect must be \"True\" and WPA2-Enterprise must be \"No\". This is not the case with " +
						idDesc; 
				
				throw new IllegalArgumentException(errorMessage);
				}
			}
		
		return bySSID;
		}
	
	/**
	 * Realms are keyed by lowercased name, so "Foo" and "foo" share one record, and a repeat must
	 * agree on display name and both flags. A new realm gets its list's current size as its index,
	 * so the 0xffff cap keeps indexes within 0 to 0xfffe.
	 */
	private int AddRealm(final String realmName, final String realmDisplayName, 
			boolean autoSignIn, boolean acceptTerms, 
			TAutoSignInProtocol autoSignInProtocol, final String realmPrompt) throws Exception
		{
		ValidateRealmName(realmName);
		ValidateDisplayName(realmDisplayName, autoSignInProtocol);
		
		WfOpnRealmRecord realmRecord = mRealmHashLowerCase.get(realmName.toLowerCase());
		
		if (realmRecord == null)
			{
			ArrayList<WfOpnRealmRecord> realmList = (acceptTerms ? mAcceptTermsRealmList : mCredentialsRealmList); 
			final int indexForNewRealm = realmList.size();
				
			if (indexForNewRealm == 0xffff)
				throw new Exception("Max number of realms exceeded");
				
			realmRecord = 
					WfOpnRealmRecord.Create(indexForNewRealm, realmName, realmDisplayName, autoSignIn, acceptTerms, realmPrompt);
			mRealmHashLowerCase.put(
					realmName.toLowerCase(), realmRecord);
			
			realmList.add(realmRecord);
			}
		else
			{
			final String existingDisplayName = realmRecord.GetDisplayName();
			
			// The record keeps an absent display name as "", so an absent one is compared as "".
			if ((realmDisplayName == null ? "" : realmDisplayName).compareTo(existingDisplayName) != 0)
				{
				final String warningMessage = "Realm \"" + realmName + "\" has more than one display name" + 
					" (\"" + existingDisplayName+ "\" and \"" + realmDisplayName;
				throw new Exception (warningMessage);
				}
			
			if (realmRecord.GetAllowAutoSignIn() != autoSignIn)
				{
				final String warningMessage = "Realm \"" + realmName + "\" has inconsistent auto-signin flag";
				throw new Exception (warningMessage);
				}
			
			if (realmRecord.GetAcceptTermsRequired() != acceptTerms)
				{
				final String warningMessage = "Realm \"" + realmName + "\" has inconsistent accept-terms flag";
				throw new Exception (warningMessage);
				}
			}

		return realmRecord.GetIndex();
		}
	
	/**
	 * Null and whitespace-only names both count as empty.
	 */
	private boolean IsEmptyName(final String realmName)
		{
		final int realmLen = (realmName == null ? 0 : realmName.trim().length());
		
		return (realmLen == 0);
		}
	
	/**
	 * A display name is required only for the WISPr protocol; other protocols accept an empty one.
	 */
	private void ValidateDisplayName(final String displayName, TAutoSignInProtocol autoSignInProtocol)
			throws Exception
		{
		if (autoSignInProtocol == TAutoSignInProtocol.SIP_WISPR)
			{
			if (IsEmptyName(displayName))
				{
				final String warningMessage = "Realm display Name in empty when auto sign in protocol is WISPr";
				throw new Exception (warningMessage);
				}
			}
		}
	
	private void ValidateRealmName(final String realmName) throws Exception
		{
		if (IsEmptyName(realmName))
			{
			final String warningMessage = "Realm Name in empty";
			throw new Exception (warningMessage);
			}
		}

	private static String DuplicatedCanonicalName(final String canonicalName)
		{
		return "Canonical name \"" + canonicalName + "\" appears in two different OPNs";
		}
	
	private static String UnknownRealm(final String realm)
		{
		return "Unknown realm \"" + realm + "\"";
		}

	private void AddInt32(int value) throws IOException
		{
		WfFileFormat.SerializeInt32(value, mSerializationBuffer, 0);
		AddOutput(mSerializationBuffer, 0, 4);
		}

	private void AddInt64(long value) throws IOException
		{
		WfFileFormat.SerializeInt64(value, mSerializationBuffer, 0);
		AddOutput(mSerializationBuffer, 0, 8);
		}

	/**
	 * Every payload byte passes through here, so the CRC covers the timestamp through the last
	 * realm but never the CRC itself.
	 */
	private void AddOutput(byte[] data, int offset, int dataLength) throws IOException
		{
		mCrc.update(data, offset, dataLength);
		mOutputStream.write(data, offset, dataLength);
		}
	
	private void CreateCrc()
		{
		mCrc = new CRC32();
		}

	/**
	 * DataOutputStream.writeLong writes the checksum as 8 big-endian bytes directly to the stream,
	 * bypassing AddOutput.
	 */
	private void WriteCrc() throws IOException
		{
		final long CRC = mCrc.getValue();
        final DataOutputStream stream = new DataOutputStream(mOutputStream);
        
        stream.writeLong(CRC);
		}
	
	/**
	 * Entries are added only after their record is stored under the same canonical name, so the
	 * lookup finds that record.
	 */
	private void AddAcceptedRealmsToAllrecords(final TOperationMode mode) throws Exception
		{
		final Set<Entry<String, String>> acceptedRealmsSet = mRecordAcceptedRealmsHash.entrySet();
		final Iterator<Entry<String, String>> realmsIterator = acceptedRealmsSet.iterator();
		
		while (realmsIterator.hasNext())
			{
			final Entry<String,String> realmEntry = realmsIterator.next();
			
			final String canonicalName = realmEntry.getKey();
			final WfOpnRecord opnRecord = mRecordHash.get(canonicalName);
			
			AddAcceptedRealmsToRecord(realmEntry.getValue(), opnRecord, mode);
			}
		}
	
	/**
	 * For example, " Foo, bar" splits into "Foo" and "bar" after trimming, and each is looked up
	 * by lowercase name. An unknown realm throws in both modes. In file creation this runs after
	 * the offset pass, so the index added is the realm's index in the combined numbering.
	 */
	private void AddAcceptedRealmsToRecord(final String realmNamesList, WfOpnRecord opnRecord, final TOperationMode mode) throws Exception
		{
		final String[] realmNames = realmNamesList.split(",");
		
		for (String realm : realmNames)
			{
			realm = realm.trim();
			final WfOpnRealmRecord aRealm = mRealmHashLowerCase.get(realm.toLowerCase());
			
			if (aRealm == null)
				throw new Exception(UnknownRealm(realm));
			
			if (mode == TOperationMode.OPM_VALIDATION_ONLY)
				continue;
			
			opnRecord.AddOtherAcceptedRealm(aRealm.GetIndex());
			}
		}

	public static String FilePrefix()
		{
		return "OPN13";
		}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Fields
	//

	private ArrayList<WfOpnRealmRecord> mCredentialsRealmList = new ArrayList<WfOpnRealmRecord>();
	private ArrayList<WfOpnRealmRecord> mAcceptTermsRealmList = new ArrayList<WfOpnRealmRecord>();
	/**
	 * Keys are lowercased realm names, so AddRealm and AddAcceptedRealmsToRecord ignore letter
	 * case.
	 */
	private Map<String,WfOpnRealmRecord> mRealmHashLowerCase = BaseUtilExt.<String,WfOpnRealmRecord>createMap(); // We ignore letter case of realms
	private ArrayList<WfOpnRecord> mRecordList = new ArrayList<WfOpnRecord>(); 
	private Map<String,WfOpnRecord> mRecordHash = BaseUtilExt.<String,WfOpnRecord>createMap();
	
	/**
	 * Maps a canonical name to the raw comma-separated realm list given to AddRecord.
	 */
	private Map<String,String> mRecordAcceptedRealmsHash = BaseUtilExt.<String,String>createMap();
	private long mTimestamp;
	private WfMemoryStringMap mStringMap;
	private OutputStream mOutputStream;
	private byte[] mSerializationBuffer;
	private CRC32 mCrc;
	/**
	 * Set by SerializeCredentialsRealms and reused by SerializeRealms for both realm lists.
	 */
	private int mRealmRecordSerializationSize;
	}

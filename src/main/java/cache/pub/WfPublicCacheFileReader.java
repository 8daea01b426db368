package cache.pub;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

/** 
 *	WfPublicCacheFileReader loads Public Cache files into the memory, in an easily searchable format.
 *	The file is decrypted and parsed. Then, searching into the records is possible.
 *
 */
public class WfPublicCacheFileReader
		implements WfCacheFileItf
{
	private static final String mModule = "Public Cache";

	private static final int IV_LENGTH = 16;
	private static final int MAX_HEADER_SIZE = 32 * 1024;
	private static final int MAX_BLOCK_SIZE = 32 * 1024;
	private static final int MAX_RECORD_SIZE = 256;
	private static final int MAX_INDEX_ITEM_SIZE = 256;
	private static final int BSSID_SIZE = 6;

	private String mFullPath;
	private WfCipherItf mCipher;
	private WfSecretKeySpecItf mKey;
	private long mModificationTimeOnLocalFileSystem;
	private WfRandomAccessFile mFile;
	private WfByteArray mIv;
	private int mBodyOffset;
	private int mEncryptedRemainderBlockSize;
	private int mEncryptedBlockSize;
	private int mNumBlocks;
	private int mHeaderLength;
	private int mParseOffset;
	private WfByteArray mDecryptBuffer;
	private WfByteArray mPlainBuffer;
	private ArrayList<Bssid> mBlockIndex;
	private int mRecordSize;
	private long mServerTimestamp;
	private int mPid;
	private int mBlockHeaderSize;
	private int mIndexItemSize;
	private boolean mErrorFlag;
	private boolean mKeepFlag;

	/**
	 * 
	 * Upcast from WfCacheFileItf
	 */
	public static WfPublicCacheFileReader UpCast(WfCacheFileItf other)
	{
		// This throws ClassCastException if other is a different WfCacheFileItf implementation.
		return (WfPublicCacheFileReader) other;
	}


	/**
	 *	Create
	 */
	public static WfPublicCacheFileReader CreateAndOpen(FileMgrItf fileMgr, final String fullFileName, WfCipherItf cipher, WfSecretKeySpecItf key)
	{
		WfPublicCacheFileReader result = new WfPublicCacheFileReader(fullFileName, cipher, key);
		result.Construct(fileMgr);
		return result;
	}


	/**
	 *	Create
	 */
	public static WfPublicCacheFileReader CreateAndOpenForTesting(FileMgrItf fileMgr, final String fullFileName) throws WfException
	{

		// placeholder test key
		byte []	aes128key = {0, 0, 0, 0,
				0, 0, 0, 0,
				0, 0, 0, 0,
				0, 0, 0, 0} ;

		WfEncFactoryItf WFEncFactory = WfEncGlobals.GetFactory() ;
		WfSecretKeySpecItf wfSecretKeySpec = WFEncFactory.CreateSecretKeySpec(aes128key,0,16,"AES") ;
		WfCipherItf cipher = WFEncFactory.CreateCipher("AES/CBC/PKCS5Padding") ;
		WfPublicCacheFileReader result = CreateAndOpen(fileMgr, fullFileName, cipher, wfSecretKeySpec);
		return result;
	}


	/**	 
	 * Opens the file for reading, unless it is already open
	 */
	@Override
	public void Open(FileMgrItf fileMgr) throws WfException
	{
		// Open does nothing if the file is already open.
		if (null != mFile)
		{
			return; // already open
		}

		WfRandomAccessFile file = WfRandomAccessFile.Create(fileMgr); 
		mFile = file;
		try 
		{
			file.Open(mFullPath, TOpenMode.READ);
		} 
		catch (IOException e) 
		{
			// mFile is reset so that null keeps meaning closed and a later Open tries again.
			mFile = null;
			throw new WfException(e.toString());
		}
	}


	/**	 Closes the file if it was open */
	@Override
	public void Close()
	{
		if (null == mFile)
		{
			return; // not open
		}

		try 
		{
			mFile.Close();
		} 
		catch (IOException e) 
		{
			// ignore close failure
		}
		// mFile is cleared even when closing fails, so the reader always counts as closed
		// afterwards.
		mFile = null;
	}


	@Override
	public String GetFullPath() 
	{	
		return mFullPath; 
	}


	@Override
	public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}


	@Override
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName(mFullPath);
	}


	@Override
	public long GetServerTimeStamp()
	{
		return mServerTimestamp;
	}


	@Override
	public boolean GetKeepFlag()
	{
		return mKeepFlag;
	}


	@Override
	public void SetKeepFlag(boolean flag)
	{
		mKeepFlag = flag;
	}


	@Override
	public boolean HasError()
	{
		return mErrorFlag;
	}


	@Override
	public void SetError(boolean isError)
	{
		mErrorFlag = true;
	}
	

	@Override
	public int GetFileId()
	{
		return 0; // there is no file ID in public cache files
	}
	
	
	public int GetPid()
	{
		return mPid;
	}


	/**
	 * Looks up bssid in the cache. 
	 * If found, returns the record.
	 * If not found, returns null.
	 */
	public WfPublicCacheBssidRecord GetRecord(final Bssid bssid) throws WfException
	{
		int blockIndex = FindBlockIndex(bssid);
		if (0 > blockIndex)
		{
			return null; // not found
		}
		WfPublicCacheBssidRecord result = null;
		try
		{
			result = FindInBlock(bssid, blockIndex);
		}
		catch (Throwable e)
		{
			SetError(true); // flag error
			WfLog.Err(mModule, "Error in " + WeFiComCacheUtils.GetRelativeName(mFullPath) + ": " + e.toString());
			WfLog.Err(mModule, WfLog.GetStackTraceString(e));
			// Throw always throws; writing throw here tells the compiler this path never falls
			// through.
			throw Throw(e);
		}
		return result;
	}


	/**
	 * 
	 * Get all the records of a public cache file
	 */
	public ArrayList<WfPublicCacheBssidRecord> GetAllRecords() throws WfException
	{
		ArrayList<WfPublicCacheBssidRecord> result = new ArrayList<WfPublicCacheBssidRecord>();
		int numBlocks = mBlockIndex.size();

		try
		{
			for (int i = 0; i < numBlocks; ++i)
			{
				int decryptLength = DecryptBlock(i);		
				AddAllBlockRecords(result, decryptLength);
			}
		}
		catch (Throwable e)
		{
			throw Throw(e);
		}
		return result;
	}

	/**
	 * Deserializes all the records of the decrypted block into result
	 */
	private void AddAllBlockRecords(ArrayList<WfPublicCacheBssidRecord> result, int decryptLength) throws IOException
	{
		for (int i = mBlockHeaderSize; i < decryptLength; i += mRecordSize)
		{
			// decryptLength comes from DecryptBlock for the current block, and records are read in
			// mRecordSize strides starting after the block header.
			byte [] recordBuf = mPlainBuffer.GetArray();
			WfPublicCacheBssidRecord rec = WfPublicCacheBssidRecord.Deserialize(recordBuf, i, mRecordSize);
			result.add(rec);
		}		
	}

	
	// Implementation


	/**
	 * Ctor
	 */
	private WfPublicCacheFileReader(final String fullFileName, WfCipherItf cipher, WfSecretKeySpecItf key)
	{
		mFullPath = fullFileName;
		mCipher = cipher;
		mKey = key;
	}

	/**
	 * After this is called, the object has been built with all its data.
	 * Also, error flag might be set to indicate that the file could not be loaded properly.
	 */
	private void Construct(FileMgrItf fileMgr)
	{
		// These are created before loading so they exist even if loading fails. With an empty
		// index GetRecord returns null.
		mIv = WfByteArray.Create(IV_LENGTH);
		mBlockIndex = new ArrayList<Bssid>();
		try
		{
			// Construct never throws; callers must check HasError after CreateAndOpen.
			LoadFile(fileMgr);
		}
		catch (Throwable e)
		{
			SetError(true); // flag error
			WfLog.Err(mModule, "Error loading " + WeFiComCacheUtils.GetRelativeName(mFullPath) + ": " + e.toString());
			WfLog.Err(mModule, WfLog.GetStackTraceString(e));
		}
	}


	/**
	 * Opens the file and loads its header
	 */
	private void LoadFile(FileMgrItf fileMgr) throws WfException
	{
		try
		{
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
			Open(fileMgr);
			Load();
		}
		catch (Throwable e)
		{
			// Close does nothing if Open failed, because mFile is already null then.
			Close(); // close in case it was opened
			WfLog.Warn(mModule, mFullPath + " failure:\n" + WfLog.GetStackTraceString(e));
			throw Throw(e);
		}
	}


	/**
	 * Parses all the data into data structures
	 */
	private void Load() throws IOException, WfException
	{
		int length = mFile.ReadInt32();
		// The header is capped at 32 KiB before any buffer is allocated from this length.
		if (length > MAX_HEADER_SIZE)
		{
			throw new WfException("Header file length too long: " + length);
		}
		// The body starts after the 4-byte length field, the header IV and the encrypted header.
		// For example, a header length of 480 puts the body at 480 + 4 + 16 = 500.
		mBodyOffset = length + 4 /* header size */ + IV_LENGTH /* IV */;
		byte [] iv = mIv.GetArray();
		ReadOrThrow(mFile, iv, 0, IV_LENGTH, "HeaderIV");
		byte [] headerCipherText = WfByteArray.Create(length).GetArray();
		ReadOrThrow(mFile, headerCipherText, 0, length, "Header");
		// The output is larger than the ciphertext by the key's encoded length, the same margin
		// AllocateDecryptionBuffer gives block plaintext.
		WfByteArray headerPlainText = WfByteArray.Create(length + mKey.GetEncodedLength());
		byte [] output = headerPlainText.GetArray();
		int outLen = headerPlainText.GetLength();
		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, iv, IV_LENGTH);
		// mHeaderLength holds the decrypted length, not the on-file length. VerifyHeaderBytes
		// bounds all parsing by it, so reading never runs past the plaintext.
		mHeaderLength = mCipher.DoFinal(headerCipherText, 0, length, output, 0, outLen);
		
		ParseHeader(output);
	}

	/**
	 * Next step during parsing is to parse the decrypted header
	 */
	private void ParseHeader(byte [] input) throws WfException
	{
		mParseOffset = 0;
		ParseGenericHeaderFields(input);
		ParsePublicCacheSpecificHeaderFields(input);	
		AllocateDecryptionBuffer();
	}


	/**
	 * Recent public cache file files start with a few common fields:
	 * timestamp, pid, record size, number of blocks, etc.
	 */
	private void ParseGenericHeaderFields(byte [] input) throws WfException
	{
		// The fields are read in this fixed order and width, all big-endian. Reordering these
		// calls changes how the file is read.
		mServerTimestamp = ParseInt64(input);
		mPid = ParseInt32(input);
		mRecordSize = ParseInt32(input);
		mIndexItemSize = ParseInt32(input);
		mNumBlocks = ParseInt32(input);
		mEncryptedBlockSize = ParseInt32(input); // Blocks are all the same size, except the last block, which might be smaller (remainder)
		mEncryptedRemainderBlockSize = ParseInt32(input);
		mBlockHeaderSize = ParseInt32(input);

		// Data validation (comparing with const sizes)
		final int MY_RECORD_SIZE = WfPublicCacheBssidRecord.GetSerializationSize();
		// The sizes are checked before AllocateDecryptionBuffer, so a bad header cannot make the
		// block buffers larger than MAX_BLOCK_SIZE plus the key length. The record size must be at
		// least the serialized size so that Deserialize has enough bytes.
		VerifyValue("Record size", mRecordSize, MY_RECORD_SIZE, MAX_RECORD_SIZE);
		VerifyValue("Block size", mEncryptedBlockSize, MY_RECORD_SIZE, MAX_BLOCK_SIZE);
		VerifyValue("Index item size", mIndexItemSize, BSSID_SIZE, MAX_INDEX_ITEM_SIZE);
		// A remainder of 0 means the last block is full size (see EncryptedBlockLength).
		VerifyValue("Remainder size", mEncryptedRemainderBlockSize, 0, mEncryptedBlockSize);
		VerifyValue("Block header size", mBlockHeaderSize, 0, MAX_INDEX_ITEM_SIZE);

		// Read index
		// There are more bytes in every index entry, so they are skipped without interpretation
		final int extraIndexBytesPerItem = mIndexItemSize - BSSID_SIZE;
		// mNumBlocks is not range-checked here, but each entry consumes mIndexItemSize bytes
		// through VerifyHeaderBytes. An oversized count therefore ends in the corrupted-header
		// exception.
		for (int i = 0; i < mNumBlocks; ++i)
		{
			Bssid firstBssidInBlock = ParseBssid(input);
			mBlockIndex.add(firstBssidInBlock);
			// For example, an index item size of 8 skips 2 bytes after each 6-byte BSSID.
			for (int j = 0; j < extraIndexBytesPerItem; ++j)
			{
				ParseInt8(input); // not interpreted
			}
		}
	}

	/**
	 * 
	 * Check that the number is within acceptable range
	 */
	private static void VerifyValue(final String name, int value, int min, int max) throws WfException
	{
		if (value < min)
		{
			throw new WfException(name + " is too small: " + value + ". Should be at least " + min + ". Probably an old file.");
		}
		if (value > max)
		{
			throw new WfException(name + " is too big: " + value + ". Maximum is " + max);
		}
	}


	/**
	 * Logic field types for reading the header
	 */
	private long ParseInt64(byte [] input) throws WfException
	{
		VerifyHeaderBytes(8);
		// The 0xff mask stops sign extension: without it, byte 0x80 would become -128 and set all
		// higher bits.
		long result = ((0xffL & input[mParseOffset]) << 56) | 
		((0xffL & input[mParseOffset + 1]) << 48)|
		((0xffL & input[mParseOffset + 2]) << 40)|
		((0xffL & input[mParseOffset + 3]) << 32)|
		((0xffL & input[mParseOffset + 4]) << 24)|
		((0xffL & input[mParseOffset + 5]) << 16)|
		((0xffL & input[mParseOffset + 6]) << 8)|
		(0xffL & input[mParseOffset + 7]);

		mParseOffset += 8;
		return result;
	}

	private int ParseInt32(byte [] input) throws WfException
	{
		VerifyHeaderBytes(4);
		int result = ((0xff & input[mParseOffset]) << 24) |
		((0xff & input[mParseOffset + 1]) << 16)|
		((0xff & input[mParseOffset + 2]) << 8)|
		(0xff & input[mParseOffset + 3]);

		mParseOffset += 4;
		return result;
	}

	private int ParseInt8(byte [] input) throws WfException
	{
		VerifyHeaderBytes(1);
		int result = 0xff & input[mParseOffset];
		mParseOffset += 1;
		return result;
	}

	private Bssid ParseBssid(byte [] input) throws WfException
	{
		VerifyHeaderBytes(BSSID_SIZE);
		Bssid result = new Bssid(input, mParseOffset, BSSID_SIZE);
		mParseOffset += BSSID_SIZE;
		return result;
	}

	private void VerifyHeaderBytes(int nByte) throws WfException
	{
		if (mHeaderLength - mParseOffset < nByte)
		{
			throw new WfException("Corrupted public file: Header size is smaller than expected");
		}
	}


	/**	 Public cache files have no header fields of their own */
	private void ParsePublicCacheSpecificHeaderFields(byte[] input)
			throws WfException
	{
	}


	private void ReadOrThrow(WfRandomAccessFile file, byte [] buffer, int offset, int length, final String name) throws IndexOutOfBoundsException, IOException, WfException
	{
		// A short read is treated as an error and is not retried.
		int nRead = file.Read(buffer, offset, length);
		if (nRead != length)
		{
			throw new WfException("Could not read " + name + ": Expected " + length + " bytes, but got " + nRead);
		}
	}


	/**
	 * Convert error to WfException, log, and throw
	 */
	private WfException Throw(Throwable e) throws WfException
	{
		// The message is prefixed with the file path, and the original throwable is kept as the
		// cause.
		WfException result = new WfException(this.mFullPath + ": " + e.toString());
		result.initCause(e);
		WfLog.Warn(mModule, mFullPath + " exception:\n" + WfLog.GetStackTraceString(e));
		throw result;
	}


	/**
	 * The array of first BSSIDs in each block is searched and the bin index is returned.
	 */
	private int FindBlockIndex(final Bssid bssid)
	{
		// The index must be sorted ascending by each block's first BSSID. The result is the last
		// block whose first BSSID is <= bssid, or -1 when the index is empty or bssid sorts before
		// block 0. For example, with firsts [A, M, T], key P gives block 1.
		int bestBlock = -1;
		int min = 0;
		// This is -1 for an empty index, so the loop does not run.
		final int	index = mBlockIndex.size() - 1  ;
		int max = index ;
		while (min <= max)
		{
			int mid = (min + max) / 2;
			Bssid firstMid = mBlockIndex.get(mid);
			if (bssid.Compare(firstMid) < 0)
			{
				max = mid - 1;
			}
			else
			{
				if (mid  < index)
				{
					if (bssid.Compare(mBlockIndex.get(mid + 1)) < 0)
					{
						bestBlock = mid;
						break;
					}
				}
				else
				{
					// last block
					bestBlock = mid;
					break;
				}
				min = mid + 1;
			}
		}
		return bestBlock;
	}


	/**
	 * The block whose index is given is decrypted into mPlainBuffer and searched for bssid.
	 */
	private WfPublicCacheBssidRecord FindInBlock(final Bssid bssid, int blockIndex) throws WfException, IndexOutOfBoundsException, IOException
	{
		int blockSize = DecryptBlock(blockIndex);
		WfPublicCacheBssidRecord result = SearchInBlock(bssid, blockSize);
		return result;
	}


	/**
	 * There is one place in the file which is shorter than the rest: the last block.
	 */
	private int EncryptedBlockLength(int blockIndex)
	{
		int result = mEncryptedBlockSize;

		// last block - decide short or full
		if (blockIndex == mNumBlocks - 1)
		{
			int remainder = mEncryptedRemainderBlockSize;
			// When the remainder is 0, the last block is full size.
			if (remainder > 0)
			{
				// for non empty blocks, remainder size is used
				result = remainder;
			}
			
		}
		return result;
	}

	/** 
	 * Find the block in the file and decrypt it into mPlainBuffer.
	 * Returns the decrypted length.
	 */
	private int DecryptBlock(int blockIndex) throws IndexOutOfBoundsException, IOException, WfException
	{
		// compute block start from file format fixed part plus block index
		int blockOffset = BlockOffset(blockIndex);
		// Each call moves the file position and overwrites mIv, mDecryptBuffer and mPlainBuffer. A
		// record must be deserialized before the next block is decrypted.
		mFile.Seek(blockOffset);
		// This reuses the header IV buffer; the header IV is no longer needed once the header is
		// parsed.
		byte [] iv = mIv.GetArray();
		int ivLength = IV_LENGTH;
		ReadOrThrow(mFile, iv, 0, ivLength, "Block IV");
		int cipherBlockSize = EncryptedBlockLength(blockIndex);
		byte [] input = mDecryptBuffer.GetArray();
		byte [] output = mPlainBuffer.GetArray();
		int outLen = mPlainBuffer.GetLength();
		ReadOrThrow(mFile, input, 0, cipherBlockSize, "Block");
		// The cipher is re-initialized for every block because each block carries its own IV and
		// is finalized independently.
		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, iv, ivLength);
		int decryptedSize = mCipher.DoFinal(input, 0, cipherBlockSize, output, 0, outLen);
		return decryptedSize;
	}


	/**
	 * Compute block start from file format fixed part plus block index
	 */
	private int BlockOffset(int blockIndex)
	{
		// Each block on disk is its own 16-byte IV followed by the ciphertext, and every block
		// before the last is full size. For example, with mBodyOffset 500 and block size 4096,
		// block 2 starts at 500 + 2 * (4096 + 16) = 8724.
		int result = mBodyOffset + blockIndex * (mEncryptedBlockSize + IV_LENGTH);
		return result;
	}


	/**
	 * Search for bssid in the decrypted block, that was loaded into mPlainBuffer
	 */
	private WfPublicCacheBssidRecord SearchInBlock(final Bssid bssid, int blockSize) throws IOException
	{
		WfPublicCacheBssidRecord result = null;
		int min = 0;
		// Records follow the block header, sorted by BSSID, and each starts with its 6-byte BSSID.
		// For example, blockSize 4000, header 16 and record 32 give 3984 / 32 = 124 records; a
		// trailing partial record is dropped.
		int	realNumRecords = (blockSize - mBlockHeaderSize) / mRecordSize;
		int max = realNumRecords - 1 ;

		while (min <= max)
		{
			int mid = (min + max) / 2;
			int recordOffset = mBlockHeaderSize + mid * mRecordSize;
			byte [] recordBuf = mPlainBuffer.GetArray();
			int comp = bssid.Compare(recordBuf, recordOffset, BSSID_SIZE);
			if (0 == comp)
			{
				// found
				result = WfPublicCacheBssidRecord.Deserialize(recordBuf, recordOffset, mRecordSize);
				break;
			}
			if (comp < 0)
			{
				max = mid - 1;
			}
			else
			{
				min = mid + 1;
			}
		}
		return result;
	}


	/**
	 * Based on encrypted block size and key length, allocate appropriately sized buffers
	 */
	private void AllocateDecryptionBuffer()
	{
		mDecryptBuffer = WfByteArray.Create(mEncryptedBlockSize);
		// The plaintext buffer has the same key-length margin as the header output buffer.
		mPlainBuffer = WfByteArray.Create(mEncryptedBlockSize + mKey.GetEncodedLength());
	}
}

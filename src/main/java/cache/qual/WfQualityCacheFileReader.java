/*
 * Loads the encrypted header of one quality cache file when the reader is created, then answers
 * BSSID lookups by decrypting only the block that can hold the BSSID. Construct opens the file and
 * decrypts the header into mHeader. It then parses the header with the cursor mParseOffset through
 * the Parse helpers, filling the block index of first BSSIDs and the time slices, and drops the
 * header buffer. GetRecord binary-searches the block index, seeks to that block, decrypts it with
 * the cipher and binary-searches the records inside. A failed load closes the file and sets the
 * error flag; a failed lookup sets the flag and throws.
 */
package cache.qual;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;
import cache.WfTimeSlice;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.qual.TNetTech;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a quality cache file (QE13_*) as WfQualityCacheFileCreator writes it: a plain 4-byte
 * header length, the IV and AES ciphertext of the header, then the blocks of records sorted by
 * BSSID, each an IV and its ciphertext. The header is parsed on load; a block is decrypted when a
 * BSSID in it is looked up.
 */
public class WfQualityCacheFileReader implements WfCacheFileItf
{
	private static final String mModule = "QualityCache";

	private static final int IV_LENGTH = 16;
	private static final int BSSID_SIZE = 6;
	private static final int MAX_BLOCK_SIZE = 32 * 1024;
	private static final int MAX_RECORD_SIZE = 256;

	private final String mFullPath;
	/**
	 * Initialised again with the right IV before the header and before each block, so the reader
	 * relies on no cipher state left from an earlier call.
	 */
	private final WfCipherItf mCipher;
	private final WfSecretKeySpecItf mKey;
	private WfRandomAccessFile mFile;
	private long mModificationTimeOnLocalFileSystem;
	private boolean mErrorFlag;
	private boolean mKeepFlag;

	private long mServerTimestamp;
	private int mPid;
	private int mRecordSize;
	private int mNumBlocks;
	/**
	 * Ciphertext size of every block except possibly the last; together with IV_LENGTH it is also
	 * the stride between block starts in the body.
	 */
	private int mEncryptedBlockSize;
	/**
	 * Ciphertext size of the last block when positive; zero means the last block has the full size
	 * too.
	 */
	private int mEncryptedRemainderBlockSize;
	/**
	 * Bytes at the start of each decrypted block that come before its first record.
	 */
	private int mBlockHeaderSize;
	/**
	 * File offset of the first block, just past the 4-byte length, the header IV and the header
	 * ciphertext.
	 */
	private int mBodyOffset;
	/**
	 * First BSSID of each block, in block order; FindBlockIndex relies on the order being sorted.
	 */
	private ArrayList<Bssid> mBlockIndex;
	private ArrayList<WfTimeSlice> mTimeSlices;

	/**
	 * The decrypted header; it exists only while Construct runs and is null afterwards.
	 */
	private byte[] mHeader;
	/**
	 * Number of plaintext bytes in mHeader; the buffer itself is allocated larger by the key's
	 * encoded length.
	 */
	private int mHeaderLength;
	private int mParseOffset;

	public static WfQualityCacheFileReader UpCast(WfCacheFileItf file)
	{
		// Unchecked cast: passing a file of another type throws ClassCastException.
		return (WfQualityCacheFileReader) file;
	}

	/**
	 * Never throws: a file that cannot be loaded is flagged through HasError.
	 */
	public static WfQualityCacheFileReader CreateAndOpen(FileMgrItf fileMgr, final String fullPath, WfCipherItf cipher, WfSecretKeySpecItf key)
	{
		WfQualityCacheFileReader reader = new WfQualityCacheFileReader(fullPath, cipher, key);
		reader.Construct(fileMgr);
		return reader;
	}

	/**
	 * @return the record of the BSSID, or null if the file has none
	 */
	public WfQualityCacheRecord GetRecord(final Bssid bssid) throws WfException
	{
		int block = FindBlockIndex(bssid);
		if (block < 0)
			return null;
		// Decryption and parse errors mark the file bad, so WfQualityCacheMgr skips it on later
		// lookups, and are rethrown as WfException together with the path.
		try
		{
			byte[] plain = DecryptBlock(block);
			return SearchInBlock(bssid, plain);
		}
		catch (Exception e)
		{
			SetError(true);
			throw new WfException(mFullPath + ": " + e.toString());
		}
	}

	/** The time slices of the day the scores of the records are given for */
	public ArrayList<WfTimeSlice> GetTimeSlices()
	{
		return mTimeSlices;
	}

	public int GetPid()
	{
		return mPid;
	}

	@Override
	public void Open(FileMgrItf fileMgr) throws WfException
	{
		// A second Open while the handle is held does nothing.
		if (mFile != null)
			return;
		WfRandomAccessFile file = WfRandomAccessFile.Create(fileMgr);
		try
		{
			file.Open(mFullPath, TOpenMode.READ);
		}
		catch (IOException e)
		{
			throw new WfException(e.toString());
		}
		// Set only after a successful open, so a failed Open leaves the reader closed.
		mFile = file;
	}

	@Override
	public void Close()
	{
		if (mFile == null)
			return;
		try
		{
			mFile.Close();
		}
		catch (IOException e)
		{
			// ignore close failure
		}
		// Cleared even when closing fails, so a later Open creates a new handle.
		mFile = null;
	}

	@Override
	public String GetFullPath()
	{
		return mFullPath;
	}

	@Override
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName(mFullPath);
	}

	@Override
	public long GetModificationTimeOnLocalFileSystem()
	{
		return mModificationTimeOnLocalFileSystem;
	}

	@Override
	public int GetFileId()
	{
		return mPid;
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
	public void SetKeepFlag(boolean keep)
	{
		mKeepFlag = keep;
	}

	@Override
	public boolean HasError()
	{
		return mErrorFlag;
	}

	@Override
	public void SetError(boolean error)
	{
		mErrorFlag = error;
	}

	private WfQualityCacheFileReader(final String fullPath, WfCipherItf cipher, WfSecretKeySpecItf key)
	{
		mFullPath = fullPath;
		mCipher = cipher;
		mKey = key;
		mBlockIndex = new ArrayList<Bssid>();
		mTimeSlices = new ArrayList<WfTimeSlice>();
	}

	/**
	 * The file stays open after a good load, for the block lookups; the manager closes it.
	 */
	private void Construct(FileMgrItf fileMgr)
	{
		try
		{
			mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
			Open(fileMgr);
			LoadHeader();
		}
		catch (Throwable e)
		{
			// Catching Throwable turns runtime errors from a bad header into the error flag as
			// well, so CreateAndOpen never throws.
			Close();
			SetError(true);
			WfLog.Err(mModule, "Error loading " + GetRelativeName() + ": " + e.toString());
		}
		// Dropped on success and on failure alike; the parsed fields and the block index hold
		// everything the lookups need.
		mHeader = null;
	}

	private void LoadHeader() throws IOException, WfException
	{
		int length = mFile.ReadInt32();
		// The length is bounded before any buffer is sized from it: at least IV_LENGTH and at most
		// MAX_HEADER_SIZE.
		VerifyValue("Header length", length, IV_LENGTH, WfQualityUtils.MAX_HEADER_SIZE);
		// Example: a 400-byte header ciphertext puts the first block at 4 + 16 + 400 = 420.
		mBodyOffset = 4 + IV_LENGTH + length;
		byte[] iv = ReadOrThrow(IV_LENGTH, "Header IV");
		byte[] cipherText = ReadOrThrow(length, "Header");
		mHeader = new byte[length + mKey.GetEncodedLength()];
		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, iv, IV_LENGTH);
		// mHeaderLength, not mHeader.length, bounds the parse, because the plaintext is shorter
		// than the buffer.
		mHeaderLength = mCipher.DoFinal(cipherText, 0, length, mHeader, 0, mHeader.length);
		mParseOffset = 0;

		// Fixed fields, all big-endian: the timestamp in 8 bytes, then pid, record size, index
		// item size, block count, block size, remainder size and block header size in 4 bytes
		// each.
		mServerTimestamp = ParseInt64();
		mPid = ParseInt32();
		mRecordSize = ParseInt32();
		int indexItemSize = ParseInt32();
		mNumBlocks = ParseInt32();
		mEncryptedBlockSize = ParseInt32();
		mEncryptedRemainderBlockSize = ParseInt32();
		mBlockHeaderSize = ParseInt32();
		// A record must be at least as large as a WfQualityCacheRecord, and a block must hold at
		// least one record.
		VerifyValue("Record size", mRecordSize, WfQualityCacheRecord.GetSerializationSize(), MAX_RECORD_SIZE);
		VerifyValue("Index item size", indexItemSize, BSSID_SIZE, MAX_RECORD_SIZE);
		VerifyValue("Block size", mEncryptedBlockSize, mRecordSize, MAX_BLOCK_SIZE);
		// A remainder larger than a full block is rejected; 0 is allowed.
		VerifyValue("Remainder size", mEncryptedRemainderBlockSize, 0, mEncryptedBlockSize);
		VerifyValue("Block header size", mBlockHeaderSize, 0, MAX_RECORD_SIZE);
		for (int i = 0; i < mNumBlocks; i++)
		{
			VerifyHeaderBytes(indexItemSize);
			// Only the first 6 bytes of each index item form the BSSID; the rest of a larger item
			// is skipped.
			mBlockIndex.add(new Bssid(mHeader, mParseOffset, BSSID_SIZE));
			mParseOffset += indexItemSize;
		}

		// Quality header: original max quality, max Wi-Fi and cell quality, the default per
		// network technology, the two RSSI scores, then the time slices
		ParseInt32();
		ParseInt32();
		ParseInt32();
		// One byte per network technology plus two more, skipped without being read.
		VerifyHeaderBytes(TNetTech.TNT_NUMBER_OF_ITEMS.ordinal() + 2);
		mParseOffset += TNetTech.TNT_NUMBER_OF_ITEMS.ordinal() + 2;
		int numSlices = ParseInt8();
		// The slice count must equal NUM_TIME_SLICES exactly, not merely fit within it.
		if (numSlices != WfQualityCacheRecord.NUM_TIME_SLICES)
			throw new WfException("Expected " + WfQualityCacheRecord.NUM_TIME_SLICES + " time slices, but got " + numSlices);
		for (int i = 0; i < numSlices; i++)
		{
			int hour = ParseInt8();
			int minute = ParseInt8();
			try
			{
				// An hour or minute that WfTimeSlice rejects fails the whole load as a
				// WfException.
				mTimeSlices.add(WfTimeSlice.GetInstance(hour, minute));
			}
			catch (IllegalArgumentException e)
			{
				throw new WfException(e.getMessage());
			}
		}
	}

	/**
	 * The last block whose first BSSID is not above the one sought, or -1.
	 */
	private int FindBlockIndex(final Bssid bssid)
	{
		// Example: with first BSSIDs A, D and G, a BSSID E gives block 1, B gives block 0, and one
		// below A gives -1; a BSSID equal to a block start picks that block.
		int min = 0;
		int max = mBlockIndex.size() - 1;
		int best = -1;
		while (min <= max)
		{
			int mid = (min + max) / 2;
			if (bssid.Compare(mBlockIndex.get(mid)) < 0)
				max = mid - 1;
			else
			{
				best = mid;
				min = mid + 1;
			}
		}
		return best;
	}

	private byte[] DecryptBlock(int block) throws IOException, WfException
	{
		int cipherSize = mEncryptedBlockSize;
		// Only the last block may be shorter, and a zero remainder means it has full size as well.
		if (block == mNumBlocks - 1 && mEncryptedRemainderBlockSize > 0)
			cipherSize = mEncryptedRemainderBlockSize;
		// Blocks start at a fixed stride of full block size plus IV, so a shorter last block
		// shifts no start. Example: with 4096-byte blocks, block 2 starts at mBodyOffset + 2 *
		// 4112.
		mFile.Seek(mBodyOffset + block * (mEncryptedBlockSize + IV_LENGTH));
		byte[] iv = ReadOrThrow(IV_LENGTH, "Block IV");
		byte[] cipherText = ReadOrThrow(cipherSize, "Block");
		byte[] plain = new byte[cipherSize + mKey.GetEncodedLength()];
		mCipher.Init(TCipherMode.CRM_DECRYPT, mKey, iv, IV_LENGTH);
		int plainLength = mCipher.DoFinal(cipherText, 0, cipherSize, plain, 0, plain.length);
		// Trimmed to the decrypted length, so SearchInBlock can count records from the array
		// length.
		byte[] result = new byte[plainLength];
		System.arraycopy(plain, 0, result, 0, plainLength);
		return result;
	}

	private WfQualityCacheRecord SearchInBlock(final Bssid bssid, final byte[] plain) throws IOException
	{
		int min = 0;
		// Records fill the block after its header, and integer division leaves out any trailing
		// partial record. Example: 1000 plain bytes, a 16-byte header and 48-byte records give 20
		// records, indexes 0 to 19.
		int max = (plain.length - mBlockHeaderSize) / mRecordSize - 1;
		while (min <= max)
		{
			int mid = (min + max) / 2;
			int offset = mBlockHeaderSize + mid * mRecordSize;
			// Compares the sought BSSID with the first 6 bytes of the record; the search assumes
			// the records of a block are sorted by BSSID.
			int comp = bssid.Compare(plain, offset, BSSID_SIZE);
			if (comp == 0)
				return WfQualityCacheRecord.Deserialize(plain, offset, mRecordSize);
			if (comp < 0)
				max = mid - 1;
			else
				min = mid + 1;
		}
		return null;
	}

	private byte[] ReadOrThrow(int length, final String what) throws IOException, WfException
	{
		byte[] buf = new byte[length];
		// A short read counts as an error and is not retried, so a truncated file fails the load
		// or the lookup.
		int n = mFile.Read(buf, 0, length);
		if (n != length)
			throw new WfException("Could not read " + what + ": expected " + length + " bytes, got " + n);
		return buf;
	}

	private long ParseInt64() throws WfException
	{
		// Masking stops a negative low word from setting the high 32 bits.
		long high = ParseInt32() & 0xffffffffL;
		long low = ParseInt32() & 0xffffffffL;
		return (high << 32) | low;
	}

	private int ParseInt32() throws WfException
	{
		VerifyHeaderBytes(4);
		// Big-endian: the first byte is the most significant.
		int v = ((mHeader[mParseOffset] & 0xff) << 24) | ((mHeader[mParseOffset + 1] & 0xff) << 16)
				| ((mHeader[mParseOffset + 2] & 0xff) << 8) | (mHeader[mParseOffset + 3] & 0xff);
		mParseOffset += 4;
		return v;
	}

	private int ParseInt8() throws WfException
	{
		VerifyHeaderBytes(1);
		return mHeader[mParseOffset++] & 0xff;
	}

	private void VerifyHeaderBytes(int n) throws WfException
	{
		// Checks against the decrypted length, so a truncated header throws instead of reading
		// padding or running past the array.
		if (mHeaderLength - mParseOffset < n)
			throw new WfException("Corrupted quality file: header is shorter than expected");
	}

	private static void VerifyValue(final String name, int value, int min, int max) throws WfException
	{
		if (value < min)
			throw new WfException(name + " is too small: " + value + ". Should be at least " + min + ". Probably an old file.");
		if (value > max)
			throw new WfException(name + " is too big: " + value + ". Maximum is " + max);
	}
}

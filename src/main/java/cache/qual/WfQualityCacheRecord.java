/*
 * Holds one BSSID and its score bytes, and converts the record to and from the fixed 16-byte form
 * of a quality cache file. Create and Deserialize are the only ways to make a record. Both check
 * lengths, so every record has exactly 6 BSSID bytes and NUM_SCORES score bytes. Serialize writes
 * them back in the same order, BSSID first and then scores, so a written record deserializes to
 * equal bytes.
 */
package cache.qual;

import java.io.IOException;

/**
 * The historic quality of one BSSID. In the file a record is the 6-byte BSSID (the key records
 * are sorted by) and the scores: one byte per time slice of the day for Wi-Fi, then the Wi-Fi
 * average, then the same for cell. A score byte of 0xff means no score.
 */
public class WfQualityCacheRecord
{
	private static final int BSSID_SIZE = 6;
	/** Quality cache files always have 4 time slices (see WfQualityCacheFileCreator) */
	public static final int NUM_TIME_SLICES = 4;
	/**
	 * Per technology there is one score per slice plus the average, so 2 * (4 + 1) = 10 bytes.
	 */
	private static final int NUM_SCORES = 2 * (NUM_TIME_SLICES + 1);
	/**
	 * Each record takes 6 + 10 = 16 bytes in the file.
	 */
	private static final int SERIALIZATION_SIZE = BSSID_SIZE + NUM_SCORES;

	private byte[] mBssid;
	private byte[] mScores;

	public static int GetSerializationSize()
	{
		return SERIALIZATION_SIZE;
	}

	/**
	 * @param bssid 6 bytes
	 * @param historicScores the Wi-Fi slice scores and average, then the cell ones
	 */
	public static WfQualityCacheRecord Create(final byte[] bssid, final byte[] historicScores)
	{
		if (bssid == null || bssid.length != BSSID_SIZE)
			throw new IllegalArgumentException("BSSID must have " + BSSID_SIZE + " bytes");
		if (historicScores == null || historicScores.length != NUM_SCORES)
			throw new IllegalArgumentException("Expected " + NUM_SCORES + " scores");
		// The arrays are cloned, so later changes the caller makes to its own arrays do not reach
		// the record.
		return new WfQualityCacheRecord(bssid.clone(), historicScores.clone());
	}

	public static WfQualityCacheRecord Deserialize(final byte[] data, int offset, int size) throws IOException
	{
		// Both the caller's size and the real end of the array are checked. Bytes beyond 16 are
		// ignored: with size 20, only the first 16 are read.
		if (size < SERIALIZATION_SIZE || offset + SERIALIZATION_SIZE > data.length)
			throw new IOException("Quality cache record too short: " + size);
		byte[] bssid = new byte[BSSID_SIZE];
		System.arraycopy(data, offset, bssid, 0, BSSID_SIZE);
		byte[] scores = new byte[NUM_SCORES];
		System.arraycopy(data, offset + BSSID_SIZE, scores, 0, NUM_SCORES);
		return new WfQualityCacheRecord(bssid, scores);
	}

	public int Serialize(byte[] data, int offset, int size) throws IOException
	{
		if (size < SERIALIZATION_SIZE || offset + SERIALIZATION_SIZE > data.length)
			throw new IOException("Quality cache record buffer too small: " + size);
		System.arraycopy(mBssid, 0, data, offset, BSSID_SIZE);
		System.arraycopy(mScores, 0, data, offset + BSSID_SIZE, NUM_SCORES);
		// Always returns 16, the number of bytes written, so the caller can advance its offset.
		return SERIALIZATION_SIZE;
	}

	public byte[] GetBssid()
	{
		return mBssid;
	}

	public byte[] GetHistoricScores()
	{
		return mScores;
	}

	private WfQualityCacheRecord(final byte[] bssid, final byte[] scores)
	{
		mBssid = bssid;
		mScores = scores;
	}
}

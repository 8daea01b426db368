/*
 * Named counter identified by the hashes of an api key and a counter name, and holding a long
 * value. Add and Subtruct change the value and return the new one. Serialize checks the space left
 * against a cached record size and then writes the two hashes and the value at a cursor in
 * mOffset. Equality and hashCode use only the two hashes.
 */
package uxt;

import com.bratenor.file.WfFileFormat;
import com.bratenor.util.lang.lang.WfByteArray;

import java.io.IOException;

public class WfUxtCustomCounter
{
	public static WfUxtCustomCounter Create(final String apiKey, final String counterName, long value)
	{
		return new WfUxtCustomCounter(apiKey, counterName,value);
	}

	/**
	 * Returns null for null input. The stored hashes are copied directly, so no strings need to be
	 * hashed again.
	 */
	public static WfUxtCustomCounter Clone(final WfUxtCustomCounter other)
	{
		if (other == null) return null;
		WfUxtCustomCounter c = new WfUxtCustomCounter();
		c.mApiKeyHash = other.mApiKeyHash;
		c.mNameHash = other.mNameHash;
		c.mValue = other.mValue;
		return c;
	}

	private WfUxtCustomCounter(final String apiKey, final String counterName, long value)
	{
		SetId(apiKey, counterName);
		mValue = value;
	}

	private WfUxtCustomCounter()
	{

	}

	public void SetId(final String apiKey, final String counterName)
	{
		mApiKeyHash = WfUxtUtils.Hash(apiKey);
		mNameHash = WfUxtUtils.Hash(counterName);		
	}

	public void Set(long value)
	{
		mValue = value;
	}

	public long Add(long delta)
	{
		// Returns the value after adding, so callers get the new total.
		return mValue += delta;
	}

	public long Subtruct(long delta)
	{
		return mValue -= delta;
	}

	public long GetValue()
	{
		return mValue;
	}

	/**
	 * Throws before writing when less than the cached record size remains after offset; otherwise
	 * returns the number of bytes written.
	 */
	public int Serialize(byte[] buffer, int offset, final int bufferFullSize) throws IOException
	{
		int totalSize = SerializationSize();
		if ((bufferFullSize - offset) < totalSize)
			throw new IOException(this.getClass().getSimpleName() + ": Serialization buffer is too small");
		return Serialialize(buffer, offset, bufferFullSize);
	}

	private int Serialialize(byte[] buffer, int offset, final int bufferFullSize)
	{
		mOffset = offset;
		SerializeInt32(buffer, mApiKeyHash);
		SerializeInt32(buffer, mNameHash);
		SerializeInt64(buffer, mValue);
		return mOffset - offset;
	}

	private static int mSerializationSize = 0;

	/**
	 * Computed once by serializing a throwaway counter into a 512-byte scratch array. All fields
	 * have a fixed width, so the value holds for every counter; 0 means not yet computed.
	 */
	private static int SerializationSize()
	{
		if (mSerializationSize == 0)
		{
			WfUxtCustomCounter e = Create("","",0);
			final int fullSize = 512;
			WfByteArray ser = WfByteArray.Create(fullSize);
			mSerializationSize = e.Serialialize(ser.GetArray(), 0, ser.GetLength());
		}
		return mSerializationSize;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mApiKeyHash;
		result = prime * result + mNameHash;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof WfUxtCustomCounter))
			return false;
		WfUxtCustomCounter other = (WfUxtCustomCounter)obj;
		if (mApiKeyHash != other.mApiKeyHash)
			return false;
		if (mNameHash != other.mNameHash)
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("key=");
		sb.append(mApiKeyHash).append(",name=").append(mNameHash).append(",value=").append(mValue);
		return sb.toString();
	}

	private void SerializeInt32(byte[] buffer, int value)
	{
		mOffset = WfFileFormat.SerializeInt32(value, buffer, mOffset);
	}

	private void SerializeInt64(byte[] buffer, long value)
	{
		mOffset = WfFileFormat.SerializeInt64(value, buffer, mOffset);
	}

	/////////////
	// members
	/////////////

	private int mApiKeyHash;
	private int mNameHash;
	private long mValue;
	private int mOffset; // used during serialization
}

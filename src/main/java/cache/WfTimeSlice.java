/*
 * Holds a start time of day as an hour and a minute, checked on creation. Two slices are equal and
 * hash alike when their minutes since midnight match.
 */
package cache;

/**
 * <p>
 * Represents a time-slice during the day.
 * </p>
 */
public class WfTimeSlice
{
	private byte mBeginHour;
	private byte mBeginMinute;

	/**
	 * Hours must be 0–23 and minutes 0–59, otherwise IllegalArgumentException; both then fit in a
	 * byte.
	 */
	public static WfTimeSlice GetInstance(final int beginHour, final int beginMinute)
	{
		if ((beginHour < 0) || (beginHour > 23))
		{
			throw new IllegalArgumentException("Bad hour: " + beginHour);
		}
		if ((beginMinute < 0) || (beginMinute > 59))
		{
			throw new IllegalArgumentException("Bad minute: " + beginMinute);
		}
		return new WfTimeSlice((byte)beginHour, (byte)beginMinute);
	}

	/**
	 * 1439 is the last minute of the day (24*60-1). For example, 615 gives 615/60=10 and
	 * 615%60=15, so 10:15.
	 */
	public static WfTimeSlice GetInstance(final int beginMinutesFromMidnight)
	{
		if ((beginMinutesFromMidnight < 0) || (beginMinutesFromMidnight > 1439))
		{
			throw new IllegalArgumentException("Bad minutesFromMidnight: " + beginMinutesFromMidnight);
		}
		return GetInstance(beginMinutesFromMidnight / 60, beginMinutesFromMidnight % 60);
	}

	public WfTimeSlice Clone()
	{
		final WfTimeSlice clone = GetInstance(mBeginHour, mBeginMinute);
		return clone;
	}

	public int GetBeginHour()
	{
		return mBeginHour;
	}

	public int GetBeginMinute()
	{
		return mBeginMinute;
	}

	/**
	 * For example, 10:15 gives 10*60+15=615. This value is unique for each valid slice, which is
	 * why hashCode uses it.
	 */
	public int GetBeginMinutesFromMidnight()
	{
		return mBeginHour * 60 + mBeginMinute;
	}

	@Override
	public String toString()
	{
		final StringBuilder b = new StringBuilder("");
		// Pads to two digits, so hour 9 and minute 5 print as "09:05".
		if (mBeginHour < 10)
		{
			b.append('0');
		}
		b.append(mBeginHour);
		b.append(':');
		if (mBeginMinute < 10)
		{
			b.append('0');
		}
		b.append(mBeginMinute);
		return b.toString();
	}

	/**
	 * <p>
	 * Compares a time slice to another time slice.
	 * </p>
	 * <p>
	 * Only time slices with the same time of day are considered equal.
	 * </p>
	 */
	@Override
	public boolean equals(final Object other)
	{
		final boolean equal =
				GetBeginMinutesFromMidnight() == ((WfTimeSlice)other).GetBeginMinutesFromMidnight();
		return equal;
	}

	@Override
	public int hashCode()
	{
		return GetBeginMinutesFromMidnight();
	}

	private WfTimeSlice(final byte beginHour, final byte beginMinute)
	{
		mBeginHour = beginHour;
		mBeginMinute = beginMinute;
	}
}

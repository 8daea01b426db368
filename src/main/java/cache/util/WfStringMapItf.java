package cache.util;

/**
 * A table of strings that files refer to by index, so each string is stored once.
 */
public interface WfStringMapItf
{
	/**
	 * Adds the string unless it is already in the map.
	 * @return the index of the string
	 */
	int AddString(final String s);

	/**
	 * @return the string at the index, or null if there is none
	 */
	String GetStringByIndex(int index);
}

/*
 * Holds one named provisioning parameter. The name serves as the attribute key for XML parsing and
 * as open and close tags for CheckLine's plain-text scan. The raw value is a string, null until
 * set, and is converted on demand by the typed getters, which throw when it is missing or not a
 * number.
 */
package cache;

import com.bratenor.util.lang.xcpt.WfException;

public class	WfProvParam
{
	private String		mOpenTag;
	private String		mCloseTag;
	private String		mValue;
	private String      tagKey;

	public static WfProvParam Create(String nameInsideOfBraces)
	{
		WfProvParam ctag = new WfProvParam();
		ctag.Construct(nameInsideOfBraces);
		return ctag;
	}

	private WfProvParam() {}

	private void Construct(String nameInsideOfBraces)
	{
		this.tagKey=nameInsideOfBraces;
		// From the name "Id" this builds "<Id>" and then "</Id>".
		StringBuilder sb = new StringBuilder("");
		sb.append('<');
		sb.append(nameInsideOfBraces);
		sb.append('>');
		mOpenTag = sb.toString();

		//again, using sb:
		sb.setLength(0);
		sb.append("</");
		sb.append(nameInsideOfBraces);
		sb.append('>');
		mCloseTag = sb.toString();
	}

	public String TagName()
	{
		// Strips the angle brackets back off the open tag: "<Id>" has length 4 and yields "Id",
		// and only an empty name gives length 2 and an empty result.
		int len = mOpenTag.length();
		if (len <= 2)
			return "";
		String name = mOpenTag.substring(1, len-1);
		return name;
	}
	
	public boolean HasValue()
	{
		return mValue != null;
	}

	// if line contains the tag, fetch the value and return true.
	//  if line contains the tag but the tag is malformed, throw
	//  if line does not contain the tag, return false
	public boolean CheckLine(String line) throws WfException
	{
		int posOpen = line.indexOf(mOpenTag);
		if (posOpen < 0)
			return false;		// not found
		
		// The value starts right after the open tag, and the close tag is searched only from there
		// on; e.g. "<Id>7</Id>" yields "7".
		posOpen += mOpenTag.length();

		int posClose = line.indexOf(mCloseTag, posOpen);
		if (posClose < 0)
			return false;	// not found

		if (mValue != null)		// just found a second occurance of the same tag
		{
			StringBuilder sb = new StringBuilder(mOpenTag);
			sb.append(" appears more than once");
			throw new WfException(sb.toString());
		}

		mValue = line.substring(posOpen, posClose);
		return true;
	}

	public boolean GetBoolean() throws NumberFormatException
	{
		// Any nonzero number is true; a null or non-numeric value throws NumberFormatException.
		int ndxVal = Integer.parseInt(mValue);
		return ndxVal != 0;
	}

	public int GetInt32() throws NumberFormatException
	{
		return Integer.parseInt(mValue);
	}

	public int GetInt32(int minVal, int maxVal) throws IllegalArgumentException
	{
		int ndxVal = GetInt32();
		// Both bounds are inclusive.
		if (ndxVal < minVal || ndxVal > maxVal)
			throw new IllegalArgumentException("Bad value for " + TagName() + ": " + ndxVal);
		return ndxVal;
	}
	
	public long GetInt64() throws NumberFormatException
	{
		return Long.parseLong(mValue);
	}
	
	public String GetString()
	{
		return mValue;
	}

    public void setValue(String value){
        // Unlike CheckLine, this overwrites any earlier value without a duplicate check and
        // accepts null, which makes HasValue false again.
        this.mValue=value;
    }

    public String getTagKey() {
        return tagKey;
    }
}

/*
 * Orders UXT file entries by parsed timestamp, oldest first. Long.compare is used so that large
 * gaps between timestamps cannot overflow as a subtraction could, and equal timestamps compare as
 * 0.
 */
package uxt;

import java.util.Comparator;

//-------------------------------------------------------------------------------
/**
 * Comparator by timestamp for file entries
 */
//-------------------------------------------------------------------------------
public class WfUxtFileEntryComparator implements Comparator<WfUxtFileEntry>
{
	public static WfUxtFileEntryComparator Create()
	{
		return new WfUxtFileEntryComparator(); 
	}
	
	private WfUxtFileEntryComparator()
	{		
	}
	
	@Override
	public int compare(WfUxtFileEntry left, WfUxtFileEntry right)
	{	
		return Long.compare(left.GetTimestamp(), right.GetTimestamp());
	}	
}

/*
 * Pairs a UXT file name with a timestamp parsed from that name. Create builds the entry and at
 * once runs Construct, which splits the name on '_', joins parts 2 to 7 into a date-time string
 * and converts it to milliseconds through the TimeGlobals factory. A name that cannot be parsed
 * makes Create throw, so every entry it returns has its timestamp set.
 */
package uxt;

import com.bratenor.time.TimeGlobals;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

//-------------------------------------------------------------------------------
/**
 * UXT file entry: file name and the timestamp parsed from it
 */
//-------------------------------------------------------------------------------
public class WfUxtFileEntry 
{
	private String mName;
	private long   mTimestamp;
	
	//-------------------------------------------------------------------------------
	/**
	 * Create UXT file entry from file name
	 * 
	 * @param name - file name
	 */
	//-------------------------------------------------------------------------------
	public static WfUxtFileEntry Create (final String name) throws WfException, Exception
	{
		WfUxtFileEntry entry = new WfUxtFileEntry(name);
		entry.Construct();
		
		return entry;
	}
	
	//-------------------------------------------------------------------------------
	private void Construct() throws WfException, Exception
	{
		SetTimestampInMillis();		
	}

	//-------------------------------------------------------------------------------
	private WfUxtFileEntry (final String name)
	{
		mName = name;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Extract timestamp from filename
	 * 
	 * Uses the '_' separated parts 2..7 of the name as "p2/p3/p4 p5:p6:p7"
	 */
	//-------------------------------------------------------------------------------
	//
	private String ExtractTimestamp () throws WfException
	{
		ArrayList<String> lst = WfStringUtils.Split(mName, "_");
		
	    // At least 8 parts are needed because indexes up to 7 are read; any parts beyond index 7
	    // are ignored.
	    if (lst == null || lst.size() <= 7)
	    {	    	
	    	throw new WfException("Cant extrat timestamp from uxt file name: " + mName + ", wrong format");	    		    			    
	    }
	    
	    // Example: the name x_y_A_B_C_D_E_F yields "A/B/C D:E:F", and parts 0 and 1 are skipped.
	    String tsd = lst.get(2) + "/" + lst.get(3) + "/" + lst.get(4);
	    String tst = lst.get(5) + ":" + lst.get(6) + ":" + lst.get(7); 
	    String ts = tsd + ' ' + tst;
			
		return ts;
	}
	
	//-------------------------------------------------------------------------------
	private void SetTimestampInMillis () throws WfException, Exception
	{
		// Anything thrown by TimeInMillis leaves Create without returning an entry.
		String str = ExtractTimestamp();			
		mTimestamp = TimeGlobals.GetFactory().TimeInMillis(str);		
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Get UXT file name
	 */
	//-------------------------------------------------------------------------------
	public String GetName()
	{
		return mName;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Get entry timestamp
	 */
	//-------------------------------------------------------------------------------
	public long GetTimestamp()
	{
		return mTimestamp;
	}		
}

/*
 * Test flags for service detection, each holding a fixed integer id that converts both ways; the
 * ids run from 0 to 3 in declaration order.
 */
package dtct;

import com.bratenor.util.lang.xcpt.WfException;

public enum TTestFlags
{
    TF_SVC_DTCT_LOG_HTTP_HEADERS(0),
    TF_SVC_DTCT_LOG_HTML_PAGES(1),
    TF_SVC_DTCT_DISABLE_WISPR(2),
    TF_SVC_DTCT_LOAD_HTML_EXTERNAL_SOURCES(3);


    //-----------------------------
    private int mId;

    //-----------------------------
    public static TTestFlags FromIntToEnum(int aId) throws WfException
    {
        for(TTestFlags entry : TTestFlags.values())
        {
            if(entry.mId == aId)
                return entry;
        }
        // Unmatched ids throw WfException; the message names the array class, so an id of 4 reads
        // "Illegal TTestFlags[]: 4".
        throw new WfException("Illegal " + TTestFlags.values().getClass().getSimpleName() +": " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    //---------------------------------
    TTestFlags(int aId)
    {
        mId = aId;
    }

}

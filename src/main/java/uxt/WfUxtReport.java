/*
 * Collects the data for one UXT report: a map of pixels and three lists of string hashes for
 * SSIDs, domains and tags. Create builds the empty containers through Construct, and Clone copies
 * another report into a new one. Each pixel is stored as both key and value, so GetPixel with any
 * equal pixel returns the stored instance.
 */
package uxt;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;

import java.util.ArrayList;
import java.util.Map;

import uxt.str.WfUxtStringHash;

public class WfUxtReport
{
    public Map<WfUxtPixel,WfUxtPixel> mPixels;
    
    public ArrayList<WfUxtStringHash> mSsidStrings;
    public ArrayList<WfUxtStringHash> mDomainStrings;
    public ArrayList<WfUxtStringHash> mTagStrings;
	
    public static WfUxtReport Create()
    {
    	WfUxtReport uxt = new WfUxtReport();
    	uxt.Construct();
    	return uxt;
    }
    /**
     * Pixels are cloned one by one. The string-hash lists copy references only, so both reports
     * share those elements.
     */
    public static WfUxtReport Clone(final WfUxtReport other)
    {
    	if (other == null)
    		return null;
    	
    	WfUxtReport uxt = Create();
    	
    	CopyPixels(other.mPixels, uxt.mPixels);
    	CopyStringHash(other.mDomainStrings, uxt.mDomainStrings);
    	CopyStringHash(other.mSsidStrings, uxt.mSsidStrings);
    	CopyStringHash(other.mTagStrings, uxt.mTagStrings);
    	return uxt;
    }
    private static void CopyPixels(final Map<WfUxtPixel,WfUxtPixel>from, Map<WfUxtPixel,WfUxtPixel> to)
    {
    	WfHashMapIterator<WfUxtPixel,WfUxtPixel> it = new WfHashMapIterator<>(from);
    	while (it.hasNext())
    	{
    		Map.Entry<WfUxtPixel,WfUxtPixel> e = it.next();
    		WfUxtPixel p = WfUxtPixel.Clone(e.getKey());
    		// Uses the clone as both key and value, keeping the map's self-mapping rule.
    		to.put(p, p);
    	}
    }

     private static void CopyStringHash(final ArrayList<WfUxtStringHash> from, ArrayList<WfUxtStringHash> to)
    {
    	int size = from.size();
    	for (int i = 0; i < size; ++i)
    	{
    		WfUxtStringHash h = from.get(i);
    		to.add(h);
    	}
    }


    private WfUxtReport()
    {
    }
    
    /**
     * The containers start null, so this must run before any other method; Create does this.
     */
    private void Construct()
    {
    	mPixels = CreatePixelMap();
        mSsidStrings = CreateStringHashList();
        mDomainStrings = CreateStringHashList();
        mTagStrings = CreateStringHashList();
    }
    
	/**
	 * Returns null when no equal pixel is stored, per the Map contract.
	 */
	public WfUxtPixel GetPixel(final WfUxtPixel key)
    {
    	Map<WfUxtPixel, WfUxtPixel> map = mPixels;
        return map.get(key);
    }
    
    public void PutPixel(WfUxtPixel pixel)
    {
    	Map<WfUxtPixel, WfUxtPixel> map = mPixels;        
    	map.put(pixel, pixel);
    }
    
    public int NumPixels()
    {
    	return mPixels.size();
    }
    
    private static ArrayList<WfUxtStringHash> CreateStringHashList()
    {
    	return new ArrayList<WfUxtStringHash>();
    }

    private static Map<WfUxtPixel,WfUxtPixel> CreatePixelMap()
    {
    	return BaseUtilExt.<WfUxtPixel, WfUxtPixel>createMap();
    }    
    
}

/*
 * Holds a pair of integer scores, one for WiFi and one for cell. SetSafeValue and SetAtLeast treat
 * an argument of -1 as "no value" and leave that score unchanged, while Set and the constructor
 * store whatever they are given.
 */
package com.bratenor.core.qual;

/**
 * Internal API for the core class for the WiFi access-point quality
 *
 */
public class WfQuality {
    public static WfQuality Create (int wifiScore, int cellScore )
    {
        return new WfQuality(wifiScore, cellScore);
    }
    
    public static WfQuality Duplicate (final WfQuality src )
    {
    	// A null source gives null, so an unknown historic quality stays unknown when a
    	// WfApQuality is duplicated.
    	if (src == null)
        	return null;
    	else
    		return WfQuality.Create(src.mWiFiScore, src.mCellScore);
    }

    // 2 scores for quality: 1. WiFi  2. Cell
    public int GetWiFiScore ()
    {
        return mWiFiScore;
    }

    public void Set(int wifiScore, int cellScore)
    {
        mWiFiScore = wifiScore;
        mCellScore = cellScore;
    }

    // sets only valid values
    public void SetSafeValue (int WiFiScore, int CellScore)
    {
        // For example, SetSafeValue(-1, 40) keeps the WiFi score and sets the cell score to 40.
        if (WiFiScore != -1)
            mWiFiScore = WiFiScore;
        if (CellScore != -1)
            mCellScore = CellScore;
    }
    
    // sets higher values
    public void SetAtLeast (int WiFiScore, int CellScore)
    {
        // A score can only rise here: with a cell score of 40, SetAtLeast(-1, 50) raises it to 50,
        // while SetAtLeast(-1, 30) leaves it at 40.
        if (WiFiScore != -1 && WiFiScore > mWiFiScore)
            mWiFiScore = WiFiScore;
        if (CellScore != -1 && CellScore > mCellScore)
            mCellScore = CellScore;

    }

    public int GetCellScore ()
    {
    	return mCellScore;
    }

    //////////////////////////////////////////////////////
    // Implementation
    //
    //////////////////////////////////////////////////////

    private int mWiFiScore;
    private int mCellScore;

    private  WfQuality (int wifiScore, int cellScore)
    {
        mWiFiScore = wifiScore;
        mCellScore = cellScore;
    }
};

package com.bratenor.core.qual;

import com.bratenor.types.qual.TNetTech;

import java.util.ArrayList;

// This is a collection of defaults per network technology
public class WfNetTechQuality {

    private ArrayList<Integer> mDefaults;

    // Methods
    public static WfNetTechQuality Create ()
    {
        WfNetTechQuality Rv = new WfNetTechQuality();

        Rv.Construct();

        return Rv;
    }

    public int GetDefault (TNetTech netTech) // returns 0 if netTech is out of range
    {
        // netTech must not be null. The sentinel TNT_NUMBER_OF_ITEMS, or any ordinal past the
        // list, gives 0.
        final int size = mDefaults.size();
        final int idx = netTech.ordinal();
        if (idx >= size)
            return 0;
        return mDefaults.get(idx);
    }

    public void SetDefault (TNetTech netTech, int value) // does nothing if netTech is out of range
    {
        int size = mDefaults.size();
        int idx = netTech.ordinal();
        // Out-of-range technologies, including the sentinel, leave the table unchanged.
        if (idx >= size)
            return;
        mDefaults.set(idx, value);
    }

    public int Size ()
    {
        return mDefaults.size();
    }

    // Compares the defaults per technology
    @Override
    public boolean equals(Object o)
    {
        // Compares the values technology by technology, in ordinal order.
        int mySize = mDefaults.size();
        ArrayList<Integer> const_mDefaults = ((WfNetTechQuality)o).mDefaults;

        if (mySize != const_mDefaults.size ())
            return false;
        for (int line = 0; line < mySize; line++)
        {
            if (!mDefaults.get(line).equals( const_mDefaults.get(line)))
                return false;
        } // for line

        return true;
    }


    ///////////////////////////////////////////////////////////////
    // Implementation

    private WfNetTechQuality ()
    {

    }

    private void Construct ()
    {
        // Creates one "empty" line for each possible network tech type. The numbers initialized to 0.
        int mySize = TNetTech.TNT_NUMBER_OF_ITEMS.ordinal();
        // TNT_NUMBER_OF_ITEMS is the count sentinel: its ordinal equals the number of real
        // technologies. This gives one entry per technology, each starting at 0.
        mDefaults = new ArrayList<Integer>(TNetTech.TNT_NUMBER_OF_ITEMS.ordinal());
        int initialDefaultsForMethod = 0;
        Integer initialDefaults = initialDefaultsForMethod;
        for (int line = 0; line < mySize; line++)
        {
            mDefaults.add(initialDefaults);
        } // for line
    }

}

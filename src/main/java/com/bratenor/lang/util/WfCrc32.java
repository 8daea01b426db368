package com.bratenor.lang.util;

import java.util.zip.CRC32;

//////////////////////////////////////////////////////////////////
//
// This class wraps java.util.zip.CRC32 functionality
// 
//////////////////////////////////////////////////////////////////

public class WfCrc32 {
    // underlying implementation
    private CRC32 mImpl;

    ////////////////////////////////////////////////////////////////
    //
    //  Creator
    //
    ///
    ////////////////////////////////////////////////////////////////

    private WfCrc32() {
        // create underlying object
        this.mImpl = new CRC32();
    }

    /**
     * The only way to obtain an instance, because the constructor is private.
     */
    public static WfCrc32 Create() {
        return new WfCrc32();
    }

    ////////////////////////////////////////////////////////////////
    //
    // Getter of a calculated CRC over arbitrary stream of data
    //
    ///
    ////////////////////////////////////////////////////////////////

    public long getValue() {
        return this.mImpl.getValue();
    }

    ////////////////////////////////////////////////////////////////
    //
    // Update of the arbitrary stream of data that is part of CRC calculation
    //
    ///
    ////////////////////////////////////////////////////////////////

    public void	update (final byte[] buf, int off, int len) {
        this.mImpl.update(buf, off, len);
    }
}

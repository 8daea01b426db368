/*
 * Contract for items stored in binary files: each reports its numeric type code and writes itself
 * to, or reads itself from, a file. FromFile receives a local-minus-server time offset.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.util.lang.lang.WfUnknownItf;

import java.io.IOException;

public interface StorageItemItf extends WfUnknownItf {

    int GetStorageItemType();
    void ToFile(WfBinFileWriter file) throws IOException;
    void FromFile(WfBinFileReader file, long localMinusServer) throws IOException;

    /**
     * Implementers that do not override this report SIT_UNKNOWN.
     */
    default TStorageItemType getStorageItemType() {return TStorageItemType.SIT_UNKNOWN;}
}

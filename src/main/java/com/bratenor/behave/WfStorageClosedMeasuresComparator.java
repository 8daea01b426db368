/*
 * Builds measurement file names of the form behave_<index>_type_<type>.bin, parses the index and
 * the type back out of them, and sorts directory entries by ascending index. For example,
 * GetFileName(12, 3) gives "behave_12_type_3.bin", which parses back to index 12 and type 3.
 */
package com.bratenor.behave;

import com.bratenor.file.DirEntryElement;

import java.util.Comparator;

public class WfStorageClosedMeasuresComparator implements Comparator<DirEntryElement> {

    public static WfStorageClosedMeasuresComparator Create()
    {
        return new WfStorageClosedMeasuresComparator();
    }

    private WfStorageClosedMeasuresComparator() {}

    @Override
    public int compare(DirEntryElement lhs, DirEntryElement rhs) {
        int lhsIndex = GetFileIndex( lhs );
        int rhsIndex = GetFileIndex( rhs );
        // The difference of the two indices is negative, zero or positive, which gives ascending
        // index order.
        return lhsIndex - rhsIndex;
    }

    public static String GetFileName( int index, int storageItemType ) {
        return FILE_PREFIX + index + FILE_TYPE + storageItemType + FILE_SUFFIX;
    }

    public static int GetFileIndex( final DirEntryElement arg ) {
        final String fileName = arg.GetName();
        // Takes the text between the prefix and the first "_type_"; a name not in this pattern
        // makes substring or Integer.valueOf throw.
        return Integer.valueOf(fileName.substring(FILE_PREFIX.length(), fileName.indexOf(FILE_TYPE) ) );
    }

    public static int GetStorageItemType( final DirEntryElement arg ) {
        final String fileName = arg.GetName();
        final int nameLen     = fileName.length();
        return Integer.valueOf( fileName.substring( fileName.indexOf(FILE_TYPE)+FILE_TYPE.length(), nameLen - FILE_SUFFIX.length() ) );
    }

    private static final String FILE_PREFIX = "behave_";
    private static final String FILE_TYPE = "_type_";
    private static final String FILE_SUFFIX = ".bin";
}

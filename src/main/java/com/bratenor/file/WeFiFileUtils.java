/*
 * Builds and splits paths that use '/' as the only separator.
 */
package com.bratenor.file;

////////////////////////////////////////////////////////////////
//
// Path helpers
//
////////////////////////////////////////////////////////////////
public class WeFiFileUtils {

    private static final char SLASH = '/';

    public static char Slash() {
        return SLASH;
    }

    /** the folder path ending with one separator: "a/b" and "a/b/" both give "a/b/" */
    public static String NormalizeDir(final String dir) {
        // An empty string fails the first test and becomes "/".
        if (dir.length() > 0 && dir.charAt(dir.length() - 1) == SLASH) {
            return dir;
        }
        return dir + SLASH;
    }

    /** the part after the last separator: "a/b/c.txt" gives "c.txt" */
    public static String FileNameFromPath(final String path) {
        // With no separator lastIndexOf gives -1, so the whole path is returned; a path ending in
        // '/' gives "".
        return path.substring(path.lastIndexOf(SLASH) + 1);
    }
}

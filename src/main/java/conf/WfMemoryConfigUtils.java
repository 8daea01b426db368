/*
 * Turns an array index into its key name as a decimal string, e.g. 3 becomes "3".
 */
package conf;

class WfMemoryConfigUtils {
    public static String GetArrayKeyName(int aIdx) {
        return Integer.toString(aIdx);
    }
}

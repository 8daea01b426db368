/*
 * Room converter that stores a WeFiApAffinity as its enum ordinal, with -1 standing for null.
 */
package welbefen.database.converter;

import androidx.room.TypeConverter;

import com.bratenor.sdk.common.WeFiApAffinity;

public class WefiApAffinityConvertor {

    @TypeConverter
    public static int weFiApAffinityToInt(WeFiApAffinity value){
        // Negative values are read back as null
        if(value == null){
            return -1;
        }
        return value.ordinal();
    }

    @TypeConverter
    public static WeFiApAffinity intToWeFiApAffinity(int value){
        if(value < 0){
            return null;
        }
        // The number must be below the count of constants or the lookup throws, and reordering the
        // constants changes what stored numbers mean.
        return WeFiApAffinity.values()[value];
    }
}

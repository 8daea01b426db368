package welbefen.database.converter;

import androidx.room.TypeConverter;

import com.bratenor.types.hes.TEncMode;

public class TEncModeConverter {
    @TypeConverter
    public Integer fromTEncMode(TEncMode mode) {
        // A null mode throws NullPointerException here.
        return mode.fromEnumToInt();
    }

    @TypeConverter
    public TEncMode toTEncMode(int i) {
        // Any exception while converting the stored int is printed and yields null.
        try {
            return TEncMode.FromIntToEnum(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}

/*
 * Room type converter that stores a WeFiAPInfo.EapConfig as a Gson JSON string and rebuilds it on
 * read; any exception is printed and yields an empty string or null instead of propagating.
 */
package welbefen.database.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratenor.sdk.common.WeFiAPInfo;

import java.lang.reflect.Type;

public class WeFiApInfoEapConfigConverter {
    private Gson gson = new Gson();

    @TypeConverter
    public String fromWeFiApInfoEapConfig(WeFiAPInfo.EapConfig value) {
        String json = "";
        try{
            // Gson writes a null config as the text null, which fromJson reads back as null.
            json = gson.toJson(value);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return json;
    }

    @TypeConverter
    public WeFiAPInfo.EapConfig toWeFiApInfoEapConfig(String value) {
        WeFiAPInfo.EapConfig result = null;
        try{
            // The TypeToken gives Gson the exact target type to build.
            Type type = new TypeToken<WeFiAPInfo.EapConfig>(){}.getType();
            result = gson.fromJson(value, type);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
}

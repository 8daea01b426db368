/*
 * Holds one realm's saved auto-login choice and converts it to and from a two-field CSV record:
 * the realm id, then "1" or "0". ToCsvRecord writes the fields in the order FromCsvRecord expects,
 * so the records the prefs manager writes can be read back.
 */
package com.bratenor.core.opn;

import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

public class WfOpnRealmUserPrefs implements WfOpnRealmUserPrefsItf {

    public static WfOpnRealmUserPrefs Create(final String realmId)
    {
        return new WfOpnRealmUserPrefs(realmId);
    }

    /**
     * Starts with a placeholder id that the parsed record then overwrites. Any parse error
     * propagates as WfException, so no half-filled object is returned.
     */
    public static WfOpnRealmUserPrefs CreateFromStringValues(ArrayList<String> strings) throws WfException{
        WfOpnRealmUserPrefs obj = WfOpnRealmUserPrefs.Create(WfStringUtils.NullString());
        obj.FromCsvRecord(strings);
        return obj;
    }


    private WfOpnRealmUserPrefs(final String realmId){
        mRealmId = realmId;
    }

    /**
     * The field count must match exactly, so a row with an extra column is rejected as well as a
     * short one. The default branch throws if USER_PREFS_COUNT grows without a matching case.
     */
    private void FromCsvRecord(ArrayList<String> fields) throws WfException{
        final int ln = fields.size();
        if(ln != USER_PREFS_COUNT){
            throw new WfException("Realm user prefs: expected " + USER_PREFS_COUNT + " values but only" + ln + " supplied");
        }
        for(int i=0; i<USER_PREFS_COUNT; i++){
            String val= fields.get(i);
            switch(i){
                case USER_PREFS_INDEX_REALM_ID:
                    mRealmId = val;
                    break;
                case USER_PREFS_INDEX_AUTO_LOGIN:
                    // Only the exact strings "1" and "0" are accepted; "true" or an empty field
                    // throws.
                    if(val.equals(VALUE_FALSE)){
                        mAutoLogin = false;
                    } else if(val.equals(VALUE_TRUE)){
                        mAutoLogin = true;
                    } else{
                        throw new WfException("Realm user prefs: unknown auto-login value: " + val);
                    }
                    break;
                default:
                    throw new WfException("Realm user prefs: missing handling of index " + i);
            }
        }
    }
    public ArrayList<String> ToCsvRecord(){
        ArrayList<String> array = new ArrayList<String>();
        array.add(mRealmId);
        final String autoAsString = mAutoLogin ? VALUE_TRUE : VALUE_FALSE;
        array.add(autoAsString);
        return array;
    }

    //
    // Accessors
    //
    public String RealmId(){
        return mRealmId;
    }
    public boolean AutoLogin(){
        return mAutoLogin;
    }

    //
    // Mutators
    //
    public void SetAutoLogin(boolean isEnabled){
        mAutoLogin = isEnabled;
    }


    //
    // Members
    //
    private static final String VALUE_TRUE = "1";
    private static final String VALUE_FALSE = "0";

    private static final int USER_PREFS_INDEX_REALM_ID = 0;
    private static final int USER_PREFS_INDEX_AUTO_LOGIN = 1;
    /**
     * Must equal the number of index constants and the number of fields written by ToCsvRecord.
     */
    private static final int USER_PREFS_COUNT = 2;

    private String mRealmId;
    private boolean mAutoLogin;
}

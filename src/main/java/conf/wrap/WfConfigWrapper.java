/*
 * Resolves fixed absolute paths under "/wefi" in a WfConfigItf and wraps each branch key in a
 * typed accessor, throwing WfException when a branch is missing. Static helpers read single values
 * and fall back to a default when the key holds none; the branch accessors use them. The premium
 * deny period is read from the install parameters and cached in a static field shared by all
 * instances.
 */
package conf.wrap;

import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigArrayItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import java.util.ArrayList;

public class WfConfigWrapper implements WfConfigWrapperItf {

    public static WfConfigWrapper Create(WfConfigItf aConfig) {
        return new WfConfigWrapper(aConfig);
    }

    /**
     * Booleans are stored as 32-bit ints: any nonzero value reads as true (e.g. 2 gives true), and
     * an absent value gives aDefault.
     */
    public static boolean GetSafeBool(WfConfigKeyItf aKey, String aItemName, boolean aDefault) throws WfException {
        boolean res = aDefault;
        Integer intVal = GetInt32(aKey, aItemName);
        if (null != intVal) {
            res = intVal.intValue() != 0;
        }
        return res;
    }
    
    /**
     * Writes 1 or 0, the encoding GetSafeBool reads back.
     */
    public static void SetBool(WfConfigKeyItf aKey, String aItemName, boolean aValue) throws WfException {
        aKey.SetInt32(aItemName, aValue ? 1 : 0);
    }

    private static Long GetInt64(WfConfigKeyItf aKey, String aItemName) throws WfException {
        return aKey.GetInt64(aItemName);
    }

    public static long GetSafeInt64(WfConfigKeyItf aKey, String aItemName, long aDefault) throws WfException {
        long res = aDefault;
        Long intVal = GetInt64(aKey, aItemName);
        if (null != intVal) {
            res = intVal.longValue();
        }
        return res;
    }
    
    private static Integer GetInt32(WfConfigKeyItf aKey, String aItemName) throws WfException {
        return aKey.GetInt32(aItemName);
    }

    public static int GetSafeInt32(WfConfigKeyItf aKey, String aItemName, int aDefault) throws WfException {
        int res = aDefault;
        Integer intVal = GetInt32(aKey, aItemName);
        if (null != intVal) {
            res = intVal.intValue();
        }
        return res;
    }

    private static String GetString(WfConfigKeyItf aKey, String aItemName) throws WfException {
        return aKey.GetString(aItemName);
    }

    /**
     * Only a null result falls back to aDefault; a stored empty string is returned as is.
     */
    public static String GetSafeString(WfConfigKeyItf aKey, String aItemName, String aDefault) throws WfException {
        String val = GetString(aKey, aItemName);
        if (null == val) {
            val = aDefault;
        }
        return val;
    }
    
    /**
     * Opens the list key, then its "list" array; the finally block closes both in reverse order,
     * even when an exception is thrown, and skips the array if it was never obtained.
     */
    public ArrayList<String> GetWhiteList() throws WfException {
        WfConfigKeyItf listKey = mConfig.GetItemByAbsolutePath("/wefi/white");
        if (null == listKey) {
            throw new WfException("Cannot find white supplier");
        }

        WfConfigArrayItf itemsArray = null;
        try {
            listKey.Open();
            itemsArray = listKey.GetSubArray("list");

            if (null == itemsArray) {
                throw new WfException("items array not initialized");
            }
            itemsArray.Open();

            ArrayList<String> retVal = new ArrayList<String>();
            ConvertWhiteList(itemsArray, retVal);
            return retVal;
        } finally {
            Close(listKey, itemsArray);
        }
    }
    @Override
    public WfInstallParamsItf GetInstallParams() throws WfException {
        WfConfigKeyItf installParamsKey = mConfig.GetItemByAbsolutePath("/wefi/install_params");
        if (null == installParamsKey) {
            throw new WfException("Cannot find intall params key");
        }
        return WfInstallParams.Create(installParamsKey);
    }

    @Override
    public WfPreferencesItf GetPreferencesConfig() throws WfException {

        WfConfigKeyItf preferencesKey = mConfig.GetItemByAbsolutePath("/wefi/preferences");
        if (null == preferencesKey) {
            throw new WfException("Cannot find preferences key");
        }

        // Zero marks the period as not yet loaded, so if the install parameters themselves hold 0
        // they are read again on every call.
        if( mPremiumDenyPeriod==0 ){
            WfInstallParamsItf installParams = GetInstallParams();
            try {
                // Open and Close are paired in try/finally so the install-parameter key is closed
                // even if reading fails.
                installParams.Open();
                mPremiumDenyPeriod = installParams.GetPremiumDenyPeriod();
            } finally {
                installParams.Close();
            }
        }

        return WfPreferences.Create(preferencesKey, mPremiumDenyPeriod);
    }

    @Override
    public WfGlobalConfigItf GetGlobalConfig() throws WfException {
        WfConfigKeyItf globalConfigKey = mConfig.GetItemByAbsolutePath("/wefi/general");
        if (null == globalConfigKey) {
            throw new WfException("Cannot find cross platform key");
        }

        return WfGlobalConfig.Create(globalConfigKey);
    }

    @Override
    public WfRuntimeConfigItf GetRuntimeConfig() throws WfException {
        WfConfigKeyItf r = mConfig.GetItemByAbsolutePath("/wefi/runtime");
        if (null == r) {
            throw new WfException("Cannot find runtime key");
        }

        // The runtime accessor gets the whole config as well as its branch key.
        return WfRuntimeConfig.Create(mConfig, r);
    }

    @Override
    public WfConfidentialConfigItf GetConfidentialConfig() throws WfException {
        WfConfigKeyItf confidentialKey = mConfig.GetItemByAbsolutePath("/wefi/confidential");
        if (null == confidentialKey) {
            throw new WfException("Cannot find confidential key");
        }

        return WfConfidentialConfig.Create(confidentialKey);
    }

    @Override
    public WfPremiumResolverItf GetPremiumResolver() throws WfException {
        return WfPremiumResolver.Create(mConfig);
    }

    /**
     * Collects the "name" string of each array item, skipping null items and items without a name;
     * the finally block closes the key held when the loop ends, which covers an exception in the
     * middle of an item.
     */
    private void ConvertWhiteList(WfConfigArrayItf aArray, ArrayList<String> aWhiteList) throws WfException {
        WfConfigKeyItf key = null;
        try {
            int size = aArray.Size();
            for (int i = 0; i < size; i++) {
                key = aArray.GetItem(i);
                if (null == key) {
                    continue;
                }
                key.Open();
                String name = key.GetString("name");
                if (null == name) {
                    continue;
                }
                aWhiteList.add(name);
                key.Close();
            }
        } finally {
            Close(key);
        }
    }

    /**
     * The field is set before the null check, but a null config still ends construction with
     * IllegalArgumentException.
     */
    private WfConfigWrapper(WfConfigItf aConfig) {
        mConfig = aConfig;
        if (null == aConfig) {
            throw new IllegalArgumentException();
        }
    }

    private void Close(WfConfigKeyItf aKey) {
        if (null != aKey) {
            aKey.Close();
        }
    }

    /**
     * Closes the array before the key, the reverse of the opening order.
     */
    private void Close(WfConfigKeyItf aKey, WfConfigArrayItf aArray) {

        if (null != aArray) {
            aArray.Close();
        }

        if (null != aKey) {
            aKey.Close();
        }
    }
    
    private WfConfigItf mConfig;
    /**
     * Static, so one cached value serves every wrapper instance.
     */
    private static long mPremiumDenyPeriod = 0;
}

/*
 * Builds five in-memory arrays of default preference values, one per parameter enum (booleans,
 * strings, ints, longs and application configuration strings), and serves them by enum index. The
 * constructor first fills every array from the enum defaults by passing an empty JSON object
 * through each init method. It then reads a Base64 text asset, decodes it to JSON and rebuilds the
 * application configuration array, so keys present in the asset override the enum values. A
 * private helper can apply the same override to the other four arrays from a Base64 JSON string,
 * and another picks a data-center A/B variant and stores it through the A/B testing client.
 */
package com.bratenor.infra.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.bratenor.base.Base64;
import com.bratenor.datacollect.abtesting.WeFiAbTestingClient;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.logger.WfLog;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

// Loads the default parameter arrays from JSON and from the bundled assets,
// and provides typed getters for them.
class WeFiPrefsDefaultsParamsMgr
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);

    /**
     * Static, so each new instance replaces the context for all of them; the asset read, the A/B
     * step and the installation-tag fallback all read it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context s_ctx = null;

    /**
     * Each array is sized to its enum's constant count and indexed by each constant's getIndex(),
     * so a getter reads the slot its init method wrote.
     */
    private boolean[]  m_defaultBooleansArr;
    private String[]   m_defaultStringsArr;
    private int[]      m_defaultIntsArr;
    private long[]     m_defaultLongsArr;
    private String[]   m_defaultAppConfArr;

    // The enum defaults, then the application configuration asset over the app params when present.
    WeFiPrefsDefaultsParamsMgr(Context ctx)
    {
        s_ctx = ctx;
        // The empty-object pass runs before the asset read, so every array is non-null and holds
        // the enum defaults even when the asset is missing or malformed and the catch below
        // swallows the error.
        try {
            JSONObject none = new JSONObject();
            initBooleanArray(none);
            initStringArray(none);
            initIntArray(none);
            initLongArray(none);
            initAppConfArray(none);
            // initAppConfArray runs a second time here and rebuilds the whole array, so keys
            // absent from the asset keep their enum default.
            initSdkAppConfParams(getLocalAppConfig());
        } catch (Throwable t) {
            LOG.d("no application config: ", t.toString());
        }
    }

    /**
     * Returns the variant to use. EULA approved with nothing saved stores and returns 0. EULA not
     * approved with 1 already saved returns 1 without writing. EULA not approved with nothing
     * saved stores a random 0 or 1 and returns it.
     */
    private int abTestConfig(){
        WeFiAbTestingClient.init(s_ctx);

        int rand =-1; // the value saved in the shared preferences (0 or 1)
        int defaultVal =-1; // no variant saved yet
        int predicate = 0; // 0 connect to DataCenter 0, 1 connect to DataCenter 1

        try {
            rand =WeFiAbTestingClient.getDataCenterVariant();
            Log.d("", "abTest: AB_TEST " + rand);
            if (SingleWeFiApp.isEulaAlreadyApproved(s_ctx.getApplicationContext())) {
                Log.d("", "abTest: Already Installed");

                if (rand == defaultVal) { // only 1st time after an update
                    Log.d("", "abTest: Update, No Config in SharedPref");
                    rand = 0; // default values 0

                    WeFiAbTestingClient.setDataCenterVariant(rand);
                    Log.d("", "abTest:  AB_TEST  rand > " + rand);
                }
            } else {
                if (rand != defaultVal) {
                    return rand;
                } // already executed, no need to save
                Log.d("", "abTest: First Installation");

                rand = new Random().nextInt(2);
                WeFiAbTestingClient.setDataCenterVariant(rand);
                Log.d("", "abTest: AB_TEST rand > " + rand);
            }
        } catch (Exception e) {
            LOG.e("abTest, Exception: ", e);
        }
        // If getDataCenterVariant threw, rand is still -1 and that is what the method returns.
        predicate = rand;
        return predicate;
    }

    private void initSdkEnvParams(String jsonDataBase64) throws Throwable
    {
        JSONObject jsonDataObj;
        Log.d("WeFiPrefsDefaultsParams", "raw data = " + jsonDataBase64);
        String jsonData = Base64.decode(jsonDataBase64, "ASCII");

        // Remove a "," placed right before the "end of object" sign
        String updatedJSONstring = jsonData.replace(",}", "}");
        // For example {"a":1,} becomes {"a":1}; only the exact pair ",}" is replaced, so a comma
        // followed by whitespace before the brace is left as is.
        jsonDataObj = new JSONObject(updatedJSONstring);


        // Each init call below rebuilds its array from the enum defaults, so a key missing from
        // this JSON resets to its default rather than keeping a value from an earlier load.
        Log.d("WeFiPrefsDefaultsParams", "Sdk Environment Params\n" + jsonDataObj.toString(2));

        // booleans
        initBooleanArray(jsonDataObj);
         // strings
        initStringArray(jsonDataObj);
         // int
        initIntArray(jsonDataObj);
        // longs
         initLongArray(jsonDataObj);
    }

    private void initSdkAppConfParams(String jsonDataBase64) throws Throwable
    {
        JSONObject jsonDataObj;
        // The trailing-comma cleanup done by the environment loader is not applied to this text.
        String jsonData = Base64.decode(jsonDataBase64, "ASCII");

        jsonDataObj = new JSONObject(jsonData);

        Log.d("WeFiPrefsDefaultsParams", "Sdk Application Params\n" + jsonDataObj.toString(2));

        // application config
        initAppConfArray(jsonDataObj);
    }

    /**
     * Lines are appended without separators, so the asset's line breaks are dropped and a Base64
     * body wrapped over several lines becomes one string. If the asset is absent, open() throws an
     * IOException, which the constructor catches.
     */
    private String getLocalAppConfig() throws Throwable {
        InputStream is = s_ctx.getAssets().open("WeANDSFAppConfig.txt");
        LOG.d("assets file opened successfully");

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder jsonStringBuilder = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            jsonStringBuilder.append(line);
        }

        return jsonStringBuilder.toString();
    }

    /**
     * getIndex() values must be distinct and below the constant count; otherwise the store throws
     * ArrayIndexOutOfBoundsException or overwrites another slot. getBoolean throws JSONException
     * unless the value is a boolean or the text true or false, and that exception propagates to
     * the caller.
     */
    private void initBooleanArray(JSONObject jsonObj) throws JSONException
    {
        WeFiPrefsDefaultsBooleanParams[] allParams = WeFiPrefsDefaultsBooleanParams.values();
        int paramsLength = allParams.length;
        m_defaultBooleansArr = new boolean[paramsLength];
        for (WeFiPrefsDefaultsBooleanParams booleanParam : allParams)
        {
            String key = booleanParam.getKey();
            boolean defaultVal = booleanParam.getVal();
            if (jsonObj.has(key))
            {
                defaultVal = jsonObj.getBoolean(key);
            }
            int index = booleanParam.getIndex();
            m_defaultBooleansArr[index] = defaultVal;
        }
    }

    private void initStringArray(JSONObject jsonObj) throws JSONException
    {
        WeFiPrefsDefaultsStringParams[] allParams = WeFiPrefsDefaultsStringParams.values();
        int paramsLength = allParams.length;
        m_defaultStringsArr = new String[paramsLength];
        for (WeFiPrefsDefaultsStringParams stringParam : allParams)
        {
            String key = stringParam.getKey();
            String defaultVal = stringParam.getVal();
            if (jsonObj.has(key))
            {
                defaultVal = jsonObj.getString(key);
            }
            int index = stringParam.getIndex();
            m_defaultStringsArr[index] = defaultVal;
        }
    }

    /**
     * org.json getInt coerces numbers and numeric strings and truncates fractions, so "12" gives
     * 12 and 2.9 gives 2; other text throws JSONException.
     */
    private void initIntArray(JSONObject jsonObj) throws JSONException {
        WeFiPrefsDefaultsIntParams[] allParams = WeFiPrefsDefaultsIntParams.values();
        int paramsLength = allParams.length;
        m_defaultIntsArr = new int[paramsLength];
        for (WeFiPrefsDefaultsIntParams intParam : allParams)
        {
            String key = intParam.getKey();
            int defaultVal = intParam.getVal();
            if (jsonObj.has(key))
            {
                defaultVal = jsonObj.getInt(key);
            }
            int index = intParam.getIndex();
            m_defaultIntsArr[index] = defaultVal;
        }
    }

    /**
     * getLong coerces the same way as getInt, so a quoted "5000" is read as 5000.
     */
    private void initLongArray(JSONObject jsonObj) throws JSONException
    {
        WeFiPrefsDefaultsLongParams[] allParams = WeFiPrefsDefaultsLongParams.values();
        int paramsLength = allParams.length;
        m_defaultLongsArr = new long[paramsLength];
        for (WeFiPrefsDefaultsLongParams longParam : allParams)
        {
            String key = longParam.getKey();
            long defaultVal = longParam.getVal();
            if (jsonObj.has(key))
            {
                defaultVal = jsonObj.getLong(key);
            }
            int index = longParam.getIndex();
            m_defaultLongsArr[index] = defaultVal;
        }
    }

    /**
     * Values are read with getString, so a JSON number such as 3 is stored as the text "3" and
     * parsed back by the typed getters below. Each key is logged with its enum value and any
     * override.
     */
    private void initAppConfArray(JSONObject jsonObj) throws JSONException {
        WeFiPrefsDefaultsAppParams[] allParams = WeFiPrefsDefaultsAppParams.values();
        int paramsLength = allParams.length;
        m_defaultAppConfArr = new String[paramsLength];
        for (WeFiPrefsDefaultsAppParams appParam : allParams)
        {
            String key = appParam.getKey();
            String defaultVal = appParam.getVal();
            if (jsonObj.has(key))
            {
                defaultVal = jsonObj.getString(key);
                WfLog.Debug("PrefsDebug", "initAppConfArray Key:" + key + " old value:" + appParam.getVal()+ " new value:" + defaultVal);
            }
            else
            {
                WfLog.Debug("PrefsDebug", "initAppConfArray Key:" + key + " old and new value:" + appParam.getVal());
            }
            int index = appParam.getIndex();
            m_defaultAppConfArr[index] = defaultVal;
        }
    }

    public String getString(WeFiPrefsDefaultsStringParams param)
    {
        int index = param.getIndex();
        return m_defaultStringsArr[index];
    }

    public int getInt(WeFiPrefsDefaultsIntParams param)
    {
        int index = param.getIndex();
        return m_defaultIntsArr[index];
    }

    public long getLong(WeFiPrefsDefaultsLongParams param)
    {
        int index = param.getIndex();
        return m_defaultLongsArr[index];
    }

    public boolean getBoolean(WeFiPrefsDefaultsBooleanParams param)
    {
        int index = param.getIndex();
        return m_defaultBooleansArr[index];
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other text
     * gives false.
     */
    public boolean getDiagnosticMode(WeFiPrefsDefaultsAppParams param)
    {
        int index = param.getIndex();
        return Boolean.parseBoolean(m_defaultAppConfArr[index]);
    }

    // Falls back to the package name when no tag is configured
    String getStaticInstallationTag(WeFiPrefsDefaultsAppParams param)
    {
        // For example, "no_tag" returns the package name. The comparison is case-sensitive, so
        // "NO_TAG" is returned unchanged.
        int index = param.getIndex();
        String tag = m_defaultAppConfArr[index];
        return tag == null || tag.equals("no_tag") ? s_ctx.getApplicationContext().getPackageName() : tag;
    }

    int getMinimumLogLevel(WeFiPrefsDefaultsAppParams param)
    {
        int index = param.getIndex();
        // Integer.parseInt turns "3" into 3 but throws NumberFormatException for null, blank or
        // non-integer text such as "3.5".
        return Integer.parseInt(m_defaultAppConfArr[index]);
    }

    String getDiagnosticDuration(WeFiPrefsDefaultsAppParams param)
    {
        int index = param.getIndex();
        // Returned as the raw stored text with no parsing.
        return m_defaultAppConfArr[index];
    }

}

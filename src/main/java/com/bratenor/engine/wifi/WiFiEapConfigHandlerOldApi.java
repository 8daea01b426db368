/*
 * Applies WPA2-Enterprise settings through reflection on WifiConfiguration's nested
 * EnterpriseField type, for platforms where the public enterprise-config API is not used.
 * configEapParams resets the key-management, cipher and protocol bit sets, then looks up the
 * nested class, six public fields by name and the class's setValue method. It then invokes
 * setValue on each field's current object with the matching string. eapConfigForOPN translates an
 * operator auth type into method and phase-2 strings, and createEapConfig stores them with the
 * realm user name, prefixing phase 2 with "auth=". Reflection failures are reported through
 * ErrorReportsMngr rather than thrown.
 */
package com.bratenor.engine.wifi;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.WiFiEapConfigHandlerItf;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WiFiEapConfigHandlerOldApi implements WiFiEapConfigHandlerItf
{
    /**
     * Binary name compared against the entries of WifiConfiguration.getClasses(); getName renders
     * a member class with the $ separator.
     */
    private final static String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";
    /**
     * These six names are matched exactly against WifiConfiguration's public field names in
     * configEapParams.
     */
    private static final String INT_EAP = "eap";
    private static final String INT_PHASE2 = "phase2";
    private static final String INT_IDENTITY = "identity";
    private static final String INT_ANONYMOUS_IDENTITY = "anonymous_identity";
    private static final String INT_PASSWORD = "password";
    private static final String INT_PRIVATE_KEY = "private_key";

    private final static LoggerWrapper ENT_LOG = LoggerWrapper.getLogger(LogSection.WPA2_ENTERPRISE);

    /**
     * Returns true for any arguments, so this handler never reports a stored configuration as
     * different.
     */
    @Override
    public boolean isSameEapConfig(WifiConfiguration wifiConfig, WeFiAPInfo.EapConfig configData)
    {
        return true;
    }

    @Override
    public void configEapParams(WifiConfiguration wifiConfig, WeFiAPInfo.EapConfig eapConfig, String password)
    {
        ENT_LOG.d("WiFiEapConfigHandlerOldApi: Start configEapParams: wifiConfig=", wifiConfig, ", eapConfig=", eapConfig, ", password=", (password != null) ? "***" : null);

        // A null eapConfig is rejected before the try block, so this IllegalArgumentException is
        // the one failure that reaches the caller; every later failure is caught and reported.
        if(eapConfig == null)
        {
            throw new IllegalArgumentException("There is no EAP config data for this spot");
        }

        // These are declared outside the try so both catch blocks can include them in the error
        // report.
        boolean noEnterpriseFieldType = false;
        Field wcefEap = null;
        Field wcefPhase2 = null;
        Field wcefPrivateKey = null;
        Field wcefIdentity = null;
        Field wcefAnonymousId = null;
        Field wcefPassword = null;
        Method wcefSetValue = null;

        try
        {
            String eapMethod = eapConfig.getEapMethod();
            String phase2 = eapConfig.getPhase2();
            String privteKey = eapConfig.getPrivateKey();
            String identity = eapConfig.getIdentity();
            String anonymousIdentity = eapConfig.getAnonymousIdentity();
            // Each bit set is cleared before it is set. The result is exactly WPA_EAP plus
            // IEEE8021X, four group ciphers, two pairwise ciphers and both RSN and WPA protocols,
            // whatever wifiConfig held before.
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            wifiConfig.allowedGroupCiphers.clear();
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedPairwiseCiphers.clear();
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedProtocols.clear();
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            int wcefCount = 0;


            String wcefEnterpriseFieldName = INT_ENTERPRISEFIELD_NAME;
            // getClasses returns only public member classes; if none has the expected name,
            // wcefClass stays null and noEnterpriseFieldType becomes true.
            Class wcefClasses[] = WifiConfiguration.class.getClasses();
            Class<?> wcefClass = null;
            for (Class<?> isClass : wcefClasses)
            {
                if (isClass.getName().equals(wcefEnterpriseFieldName))
                {
                    wcefClass = isClass;
                    break;
                }
            }
    
            noEnterpriseFieldType = (wcefClass == null);

            // getFields lists public fields only. Each field is compared against the six names,
            // and a later field with the same name would replace an earlier match.
            Field[] wcefs = WifiConfiguration.class.getFields();

            for (Field wcef : wcefs)
            {
                ENT_LOG.d("wcefField No ", wcefCount + 1, " --> ", wcef, (wcef != null) ? (", fieldName=" + wcef.getName()) : (""));
      
                // wcefCount only numbers the log lines, starting at 1 because it is logged before
                // the increment.
                wcefCount++;
                String fieldName;
                // The nested else chain tests one name at a time, reassigning fieldName before
                // each test, so a field is assigned to at most one slot.
                fieldName = INT_ANONYMOUS_IDENTITY;
                if (wcef.getName().equals(fieldName))                       { wcefAnonymousId = wcef; }
                else {
                    fieldName = INT_EAP;
                    if (wcef.getName().equals(fieldName))                   { wcefEap = wcef; }
                    else {
                        fieldName = INT_IDENTITY;
                        if (wcef.getName().equals(fieldName))               { wcefIdentity = wcef; }
                        else {
                            fieldName = INT_PASSWORD;
                            if (wcef.getName().equals(fieldName))           { wcefPassword = wcef; }
                            else {
                                fieldName = INT_PHASE2;
                                if (wcef.getName().equals(fieldName))       { wcefPhase2 = wcef; }
                                else {
                                    fieldName = INT_PRIVATE_KEY;
                                    if (wcef.getName().equals(fieldName))   { wcefPrivateKey = wcef; }
                                }
                            }
                        }
                    }
                }
            }
    
            // Checking the level first skips six logging calls when debug output is disabled.
            if (LoggerWrapper.getMinLogLevel() <= android.util.Log.DEBUG) {
                ENT_LOG.d("Parameters values:");
                ENT_LOG.d("    wcefAnonymousId ==> ", wcefAnonymousId);
                ENT_LOG.d("    wcefEap         ==> ", wcefEap);
                ENT_LOG.d("    wcefIdentity    ==> ", wcefIdentity);
                ENT_LOG.d("    wcefPassword    ==> ", wcefPassword);
                ENT_LOG.d("    wcefPhase2      ==> ", wcefPhase2);
                ENT_LOG.d("    wcefPrivateKey  ==> ", wcefPrivateKey);
            }
            // setValue is searched for only when the nested class exists; if several methods share
            // that name, the last one returned by getMethods is kept.
            if (!noEnterpriseFieldType)
            {
                Method wcefs2[] = wcefClass.getMethods();
                for (Method wcef : wcefs2)
                {
                    String name = wcef.getName().trim();
                    if (name.equals("setValue")) {
                        wcefSetValue = wcef;
                    }
                }
            }
            // Without setValue nothing is written to the enterprise fields, although the bit sets
            // above have already been changed.
            if (wcefSetValue != null)
            {
                try
                {
                    // noEnterpriseFieldType is always false here, because wcefSetValue can only be
                    // found when the class exists. Each write reads the field's current object
                    // from wifiConfig and calls setValue on it. A missing field is logged and
                    // skipped. Writes go in the order eap, phase2, anonymous identity, private
                    // key, identity, password.
                    if (!noEnterpriseFieldType && (wcefEap != null)) {
                        wcefSetValue.invoke(wcefEap.get(wifiConfig), eapMethod);
                    }
                    else {
                        ENT_LOG.d("wcefSetValue.invoke: wcefEap=", wcefEap, ", eapMethod=", eapMethod, ", noEnterpriseFieldType=", noEnterpriseFieldType);
                    }
                    if (!noEnterpriseFieldType && (wcefPhase2 != null)) {
                        wcefSetValue.invoke(wcefPhase2.get(wifiConfig), phase2);
                    }
                    else {
                        ENT_LOG.d("wcefSetValue.invoke: wcefPhase2=", wcefPhase2, ", phase2=", phase2, ", noEnterpriseFieldType=", noEnterpriseFieldType);
                    }
                    if (!noEnterpriseFieldType && (wcefAnonymousId != null)) {
                        wcefSetValue.invoke(wcefAnonymousId.get(wifiConfig), anonymousIdentity);
                    }
                    else {
                        ENT_LOG.d("wcefSetValue.invoke: wcefAnonymousId=", wcefAnonymousId, ", anonymousIdentity=", anonymousIdentity, ", noEnterpriseFieldType=", noEnterpriseFieldType);
                    }
                    if (!noEnterpriseFieldType && (wcefPrivateKey != null)) {
                        wcefSetValue.invoke(wcefPrivateKey.get(wifiConfig), privteKey);
                    }
                    else {
                        ENT_LOG.d("wcefSetValue.invoke: wcefPrivateKey=", wcefPrivateKey, ", privateKey=", privteKey, ", noEnterpriseFieldType=", noEnterpriseFieldType);
                    }
                    if (!noEnterpriseFieldType && (wcefIdentity != null)) {
                        wcefSetValue.invoke(wcefIdentity.get(wifiConfig), identity);
                    }
                    else {
                        ENT_LOG.d("wcefSetValue.invoke: wcefIdentity=", wcefIdentity, ", identity=", identity, ", noEnterpriseFieldType=", noEnterpriseFieldType);
                    }
                    if (!noEnterpriseFieldType && (wcefPassword != null)) {
                        wcefSetValue.invoke(wcefPassword.get(wifiConfig), password);
                    }
                    else {
                        ENT_LOG.d("wcefSetValue.invoke: wcefPassword=", wcefPassword, ", password=", (password != null) ? "***" : null, ", noEnterpriseFieldType=", noEnterpriseFieldType);
                    }
                }
                catch (Throwable e) {
                    // All six invokes share one try, so an exception in one skips the remaining
                    // writes. The error is reported with the password masked and is not rethrown.
                    ErrorReportsMngr.errorReport(e, "noEnterpriseFieldType=", noEnterpriseFieldType, ", wcefSetValue=", (wcefSetValue != null)? (wcefSetValue.getName()) : (wcefSetValue), ", wifiConfig=", wifiConfig, ", password=", (password != null) ? "***" : null);
                }
            }
            else {
                ENT_LOG.e("<configEapParams> SetValue not found, noEnterpriseFieldType=", noEnterpriseFieldType);
            }
        }
        catch (Throwable ex) {
            // The outer catch covers the reflection lookups and bit-set changes; the method
            // returns normally after reporting.
            ErrorReportsMngr.errorReport(ex, "noEnterpriseFieldType=", noEnterpriseFieldType, ", wcefSetValue=", (wcefSetValue != null)? (wcefSetValue.getName()) : (wcefSetValue), ", wifiConfig=", wifiConfig, ", password=", (password != null) ? "***" : null);
        }
    }

    @Override
    public WeFiAPInfo.EapConfig eapConfigForOPN(WeFiOpnInfo wefiOpnInfo, WeFiOpnRealmInfo wefiOpnRealmInfo)
    {
        String eapMethod;
        String phase2Authentication;

        if (null == wefiOpnInfo) {
            ENT_LOG.e("Can't create EAP config (null WeFiOpnInfo)");
            return null;
        }

        // Every supported case sets both strings explicitly, so no starting values carry over; SIM
        // and AKA use a null phase 2.
        WeFiWpaAuthType opnAuthType = wefiOpnInfo.getWpaAuthType();
        switch (opnAuthType)
        {
            case WPA_AUTH_EAP_PEAPv0:
            {
                eapMethod = "PEAP";
                phase2Authentication = "NONE";
                break;
            }
            case WPA_AUTH_EAP_PEAPv0_PAP:
            {
                eapMethod = "PEAP";
                phase2Authentication = "PAP";
                break;
            }
            case WPA_AUTH_EAP_PEAPv0_MSCHAP:
            {
                eapMethod = "PEAP";
                phase2Authentication = "MSCHAP";
                break;
            }
            case WPA_AUTH_EAP_PEAPv0_GTC:
            {
                eapMethod = "PEAP";
                phase2Authentication = "GTC";
                break;
            }
            case WPA_AUTH_EAP_TTLS:
            {
                eapMethod = "TTLS";
                phase2Authentication = "NONE";
                break;
            }
            case WPA_AUTH_EAP_TTLS_PAP:
            {
                eapMethod = "TTLS";
                phase2Authentication = "PAP";
                break;
            }
            case WPA_AUTH_EAP_TTLS_MSCHAP:
            {
                eapMethod = "TTLS";
                phase2Authentication = "MSCHAP";
                break;
            }
            case WPA_AUTH_EAP_TTLS_MSCHAPv2:
            {
                eapMethod = "TTLS";
                phase2Authentication = "MSCHAPV2";
                break;
            }
            case WPA_AUTH_EAP_TTLS_GTC:
            {
                eapMethod = "TTLS";
                phase2Authentication = "GTC";
                break;
            }
            case WPA_AUTH_PEAPv0_EAP_MSCHAPv2:
            {
                eapMethod = "PEAP";
                phase2Authentication = "MSCHAPV2";
                break;
            }
            case WPA_AUTH_EAP_SIM:
            {
                eapMethod = "SIM";
                phase2Authentication = null;
                break;
            }
            case WPA_AUTH_EAP_AKA:
            {
                eapMethod = "AKA";
                phase2Authentication = null;
                break;
            }
            default:
            {
                // Unknown auth types are logged and fall through to DONT_CONNECT, so both return
                // null.
                ENT_LOG.e("Can't create EAP config for WeFiWpaAuthType: ", opnAuthType);
            }
            // NO BREAK
            case WPA_AUTH_DONT_CONNECT:
            {
                return null;
            }
        }
        // Realm info is checked only once a supported type has been found, and its absence still
        // yields null.
        if (null == wefiOpnRealmInfo) {
            ENT_LOG.e("No realm info, id: ", wefiOpnInfo.getRealmId());
            return null;
        }
        // The realm user name becomes the identity and the anonymous identity is always the empty
        // string.
        return createEapConfig(
            eapMethod,
            phase2Authentication,
            wefiOpnRealmInfo.getUserName(),
            "");
    }

    /**
     * Static because it uses no instance state; it stores the method and phase 2 as strings rather
     * than integer constants.
     */
    private static WeFiAPInfo.EapConfig createEapConfig(
            String eapMethod,
            String phase2Authentication,
            String identity,
            String anonymousIdentity)
    {
        WeFiAPInfo.EapConfig eapConfig = new WeFiAPInfo.EapConfig();
        eapConfig.setEapMethod(eapMethod);
        // Phase 2 is stored as "auth=" plus the name, so MSCHAPV2 becomes "auth=MSCHAPV2"; for SIM
        // and AKA the null value leaves phase 2 unset.
        if (! TextUtils.isEmpty(phase2Authentication)) {
            eapConfig.setPhase2("auth=" + phase2Authentication);
        }
        eapConfig.setIdentity(identity);
        eapConfig.setAnonymousIdentity(anonymousIdentity);
        // No private key or client certificate is supplied, and the CA certificate is null.
        eapConfig.setPrivateKey("");
        eapConfig.setClientCertificate("");
        eapConfig.setCaCert(null);
        return eapConfig;
    }
}

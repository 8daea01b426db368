/*
 * Builds and compares WPA2-Enterprise settings using the public WifiEnterpriseConfig API available
 * from API 18. configEapParams copies the integer EAP method, phase-2 method and identities from
 * an EapConfig, plus the password, into a WifiConfiguration and enables EAP key management.
 * eapConfigForOPN maps an operator's WeFiWpaAuthType onto integer EAP and phase-2 constants and
 * pairs them with the realm user name through createEapConfig. isSameEapConfig checks a stored
 * configuration against an EapConfig field by field, using sameString so that null and empty
 * strings count as equal.
 */
package com.bratenor.engine.wifi;

import android.annotation.TargetApi;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Build;
import android.text.TextUtils;

import com.bratenor.infra.os.factories.WiFiEapConfigHandlerItf;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) // API 18
public class WiFiEapConfigHandler implements WiFiEapConfigHandlerItf
{
    /**
     * Shared logger for the enterprise Wi-Fi log section, used by every method of this class.
     */
    private final static LoggerWrapper ENT_LOG = LoggerWrapper.getLogger(LogSection.WPA2_ENTERPRISE);

    @Override
    public void configEapParams(WifiConfiguration wifiConfig, WeFiAPInfo.EapConfig eapConfig, String password)
    {
        // These initial values are overwritten at once from eapConfig, which must be non-null
        // because it is dereferenced without a check.
        int eapMethod = -1;
        int phase2 = -1;
        String identity;
        String anonymousIdentity;

        // The password is logged only as a mask, or as null when absent.
        ENT_LOG.d("WiFiEapConfigHandler: Start configEapParams: wifiConfig=", wifiConfig, ", eapConfig=", eapConfig, ", password=", (password != null) ? "***" : null);
        eapMethod = eapConfig.getIntEapMethod();

        phase2 = eapConfig.getIntPhase2();
        identity = eapConfig.getIdentity();
        anonymousIdentity = eapConfig.getAnonymousIdentity();

        wifiConfig.status = WifiConfiguration.Status.ENABLED;

        //Setting the key management
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

        // A fresh enterprise config replaces whatever wifiConfig held, so certificates or other
        // enterprise fields set earlier are not carried over.
        WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();

        enterpriseConfig.setEapMethod(eapMethod);
        enterpriseConfig.setPhase2Method(phase2);
        enterpriseConfig.setAnonymousIdentity(anonymousIdentity);

        enterpriseConfig.setIdentity(identity);
        enterpriseConfig.setPassword(password);

        wifiConfig.enterpriseConfig = enterpriseConfig;


        //Set Hidden SSID parm
        wifiConfig.hiddenSSID = false;
    }

    @Override
    public boolean isSameEapConfig(WifiConfiguration wCfgFrom, WeFiAPInfo.EapConfig eapConfFrom)
    {
        // Null checks run first: two nulls match and a single null does not. Then the method,
        // phase 2, identity and anonymous identity are compared in that order. The password is
        // never compared.
        WifiEnterpriseConfig enterpriseConfig = wCfgFrom.enterpriseConfig;
        if (null == enterpriseConfig) {
            return (null == eapConfFrom);
        }
        if (null == eapConfFrom) {
            return false;
        }
        if (enterpriseConfig.getEapMethod() != eapConfFrom.getIntEapMethod()) {
            return false;
        }
        if (enterpriseConfig.getPhase2Method() != eapConfFrom.getIntPhase2()) {
            return false;
        }
        if (!sameString(enterpriseConfig.getIdentity(), eapConfFrom.getIdentity())) {
            return false;
        }
        if (!sameString(enterpriseConfig.getAnonymousIdentity(), eapConfFrom.getAnonymousIdentity())) {
            return false;
        }
        return true;
    }

    @Override
    public WeFiAPInfo.EapConfig eapConfigForOPN(WeFiOpnInfo opnInfo, WeFiOpnRealmInfo opnRealmInfo)
    {
        if (null == opnInfo) {
            ENT_LOG.e("Can't create EAP config (null WeFiOpnInfo)");
            return null;
        }
        // These are the starting values. Cases that assign only eapMethod keep MSCHAPV2, so
        // WPA_AUTH_EAP_TTLS_MSCHAPv2 yields TTLS with MSCHAPV2. WPA_AUTH_EAP_SIM keeps SIM and
        // sets phase 2 to NONE.
        int eapMethod = WifiEnterpriseConfig.Eap.SIM;
        int phase2Authentication = WifiEnterpriseConfig.Phase2.MSCHAPV2;
        WeFiWpaAuthType opnAuthType = opnInfo.getWpaAuthType();
        switch (opnAuthType)
        {
            case WPA_AUTH_EAP_PEAPv0:
            {
                eapMethod = WifiEnterpriseConfig.Eap.PEAP;
                phase2Authentication = WifiEnterpriseConfig.Phase2.NONE;
                break;
            }
            case WPA_AUTH_EAP_PEAPv0_PAP:
            {
                eapMethod = WifiEnterpriseConfig.Eap.PEAP;
                phase2Authentication = WifiEnterpriseConfig.Phase2.PAP;
                break;
            }
            case WPA_AUTH_EAP_PEAPv0_MSCHAP:
            {
                eapMethod = WifiEnterpriseConfig.Eap.PEAP;
                phase2Authentication = WifiEnterpriseConfig.Phase2.MSCHAP;
                break;
            }
            case WPA_AUTH_EAP_PEAPv0_GTC:
            {
                eapMethod = WifiEnterpriseConfig.Eap.PEAP;
                phase2Authentication = WifiEnterpriseConfig.Phase2.GTC;
                break;
            }
            case WPA_AUTH_EAP_TTLS:
            {
                eapMethod = WifiEnterpriseConfig.Eap.TTLS;
                phase2Authentication = WifiEnterpriseConfig.Phase2.NONE;
                break;
            }
            case WPA_AUTH_EAP_TTLS_PAP:
            {
                eapMethod = WifiEnterpriseConfig.Eap.TTLS;
                phase2Authentication = WifiEnterpriseConfig.Phase2.PAP;
                break;
            }
            case WPA_AUTH_EAP_TTLS_MSCHAP:
            {
                eapMethod = WifiEnterpriseConfig.Eap.TTLS;
                phase2Authentication = WifiEnterpriseConfig.Phase2.MSCHAP;
                break;
            }
            case WPA_AUTH_EAP_TTLS_MSCHAPv2:
            {
                eapMethod = WifiEnterpriseConfig.Eap.TTLS;
                break;
            }
            case WPA_AUTH_EAP_TTLS_GTC:
            {
                eapMethod = WifiEnterpriseConfig.Eap.TTLS;
                phase2Authentication = WifiEnterpriseConfig.Phase2.GTC;
                break;
            }
            case WPA_AUTH_PEAPv0_EAP_MSCHAPv2:
            {
                eapMethod = WifiEnterpriseConfig.Eap.PEAP;
                break;
            }
            case WPA_AUTH_EAP_AKA:
            {
                // AKA falls through into the SIM case, so it shares phase 2 NONE while keeping
                // eapMethod AKA.
                eapMethod = WifiEnterpriseConfig.Eap.AKA;
            }
            // NO BREAK
            case WPA_AUTH_EAP_SIM:
            {
                phase2Authentication = WifiEnterpriseConfig.Phase2.NONE;
                break;
            }

            default:
            {
                // Unknown types are logged and then fall into the DONT_CONNECT case, so both paths
                // return null.
                ENT_LOG.e("Can't create EAP config for WeFiWpaAuthType: ", opnAuthType);
            }
            // NO BREAK
            case WPA_AUTH_DONT_CONNECT:
            {
                return null;
            }
        }
        // Realm info is checked only after the switch, so a missing realm yields null even for a
        // supported auth type.
        if (null == opnRealmInfo) {
            ENT_LOG.e("No realm info, id: ", opnInfo.getRealmId());
            return null;
        }
        // The realm user name becomes the identity and the anonymous identity is always empty.
        return createEapConfig(
                eapMethod,
                phase2Authentication,
                opnRealmInfo.getUserName(),
                "");
    }

    private WeFiAPInfo.EapConfig createEapConfig(
            int eapMethod,
            int phase2Authentication,
            String identity,
            String anonymousIdentity)
    {
        WeFiAPInfo.EapConfig eapConfig = new WeFiAPInfo.EapConfig();
        eapConfig.setIntEapMethod(eapMethod);
        eapConfig.setIntPhase2(phase2Authentication);
        eapConfig.setIdentity(identity);
        eapConfig.setAnonymousIdentity(anonymousIdentity);
        // Key and client certificate are empty strings and the CA certificate is null, so no
        // certificate material is carried.
        eapConfig.setPrivateKey("");
        eapConfig.setClientCertificate("");
        eapConfig.setCaCert(null);
        return eapConfig;
    }

    private static boolean sameString(String s1, String s2)
    {
        // isEmpty treats null and "" alike: sameString(null, "") is true and sameString("a", "")
        // is false. Two non-empty values are compared with equals.
        boolean n1 = TextUtils.isEmpty(s1);
        boolean n2 = TextUtils.isEmpty(s2);
        if (n1) {
            return n2;
        }
        if (n2) {
            return false;
        }
        return s1.equals(s2);
    }
}

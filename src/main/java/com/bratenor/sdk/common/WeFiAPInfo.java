/*
 * Holds what is known about one Wi-Fi access point: raw BSSID bytes, signal and RSSI, internet
 * status, affinity, captive-portal and OPN details, and an optional enterprise (EAP)
 * configuration. The SSID, encryption type, category and a cached BSSID string come from the
 * WeANDSFSearchResponse base class. Two instances are equal when their BSSID bytes and SSID match.
 * The BSSID is shown as colon-separated hex that is built once and then cached. Affinity is also
 * kept in a repository keyed by SSID. setSSID and setAffinity both call saveAffinity, which writes
 * only once a non-null SSID and a non-NONE affinity are both present, so the two setters may be
 * called in either order.
 */
package com.bratenor.sdk.common;

import android.net.wifi.WifiEnterpriseConfig;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import welbefen.database.entity.WeFiNetworkAffinity;
import welbefen.repository.WeFiNetworkAffinityRepositoryImpl;

/**
 * Fields such as m_ssid, m_encType, m_category, m_isCaptivePortal, m_venue and m_bssid_s are not
 * declared here and come from WeANDSFSearchResponse.
 */
public class WeFiAPInfo extends WeANDSFSearchResponse implements Parcelable {
    /**
     * Marks an AP id that has not been assigned: getWeFiApId returns 0 until setWeFiApId is
     * called.
     */
    private static final long NO_CNR_SET = 0;

    /**
     * Parcel rebuilding goes through the private constructor, which fills the fields from the
     * parcel with readFromParcel.
     */
    public static final Creator<WeFiAPInfo> CREATOR = new Creator<WeFiAPInfo>() {
        @Override
        public WeFiAPInfo createFromParcel(Parcel in) {
            return new WeFiAPInfo(in);
        }

        @Override
        public WeFiAPInfo[] newArray(int size) {
            return new WeFiAPInfo[size];
        }
    };

    /**
     * Raw BSSID bytes; may be null or empty when unknown, and setBSSID stores a copy rather than
     * the caller's array.
     */
    private byte[] m_bssid;
    private WeFiSignalStrength m_signalStrength;
    private boolean m_isInWhiteList;
    private short m_rssi;
    private boolean m_shadowed;

    private long m_cnr = NO_CNR_SET;

    public boolean getCanBeAccessed() {
        return m_canBeAccessed;
    }

    private boolean m_canBeAccessed;
    private int m_wifiQuality;
    private boolean m_isConnected;
    private WeFiGuiGroup m_guiGroup;
    private boolean m_isOpenCaptive;
    private WeFiUgmStatus m_ugmStatus;
    private boolean m_lostAlternativeConnectionStatus;
    private WeFiApAffinity m_affinity;
    private WeFiUserPreference m_userPreference;
    private EapConfig m_eapConfig = null;
    private WeFiProfileStatus m_profileStatus;
    private WeANDSFInternetStatus m_internetStatus;
    /**
     * Starts as unknown, while m_internetStatus stays null until a setter assigns it, so
     * getVerified is false on a fresh instance.
     */
    private WeANDSFInternetStatus m_lastInternetResult = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
    /**
     * Only the login type, OPN info, premium/WISPr flags and UGM status get explicit defaults;
     * affinity and profile status stay null until set.
     */
    public WeFiAPInfo() {
        super();
        m_captivePortalLoginType = WeFiLoginType.UNKNOWN;
        m_isOpenCaptive = false;
        m_isPremium = false;
        m_isWispr = false;
        m_opnInfo = null;
        m_ugmStatus = WeFiUgmStatus.UGMS_UNKNOWN_YET;
    }

    /**
     * The defaults in the public constructor are not applied on this path; field values come from
     * readFromParcel instead.
     */
    private WeFiAPInfo(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public boolean equals(Object obj) {
        // BSSIDs are compared through bssidsEquals, where null and empty count as equal, and SSIDs
        // through the null-safe TextUtils.equals.
        if (obj instanceof WeFiAPInfo) {
            final WeFiAPInfo apInfo = (WeFiAPInfo) obj;
            return bssidsEquals(this.m_bssid, apInfo.m_bssid) && TextUtils.equals(this.m_ssid, apInfo.m_ssid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // m_ssid must be non-null here because its hashCode is called directly; when a BSSID is
        // present its array hash, weighted by 37, is added to the SSID hash times 17.
        int hashCode = this.m_ssid.hashCode() * 17;
        if (this.m_bssid != null) {
            hashCode = hashCode + Arrays.hashCode(this.m_bssid) * 37;
        }
        return hashCode;
    }

    /**
     * A null array is given length 0, so null and an empty array compare equal; otherwise the
     * arrays must match byte for byte, e.g. {1,2} vs {1,3} fails at index 1.
     */
    private boolean bssidsEquals(byte[] bssid1, byte[] bssid2) {
        int len1 = bssid1 == null ? 0 : bssid1.length;
        int len2 = bssid2 == null ? 0 : bssid2.length;
        if (len1 == len2) {
            for (int i = 0; i < len1; i++) {
                if (bssid1[i] != bssid2[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public byte[] getBSSID() {
        return m_bssid;
    }

    /**
     * A null argument is ignored and the previous BSSID is kept; getBSSID returns the stored array
     * itself, not a copy.
     */
    public void setBSSID(byte[] bssid) {
        if (bssid != null)
            m_bssid = bssid.clone();
    }

    /**
     * Colon separator with zero padding, e.g. bytes {0x0A, 0xFF} give "0a:ff".
     */
    public String getBSSIDAsString() {
        return getBSSIDAsString(':', true);
    }

    /**
     * Converts a byte-array to hex-string.
     *
     * @param separatorCharacter The character used to separate between 2 bytes in the hex-string.
     * @param padByZero          paddingNeeded or not
     * @return the Hex string
     */
    private String getBSSIDAsString(char separatorCharacter, boolean padByZero) {
        // The formatted string is kept in m_bssid_s, so once it is non-empty later calls return it
        // without reading m_bssid again.
        if (TextUtils.isEmpty(m_bssid_s)) {
            if (m_bssid == null || m_bssid.length == 0)
                return "";
            int bssidLen = m_bssid.length;
            // Each byte needs at most two hex digits plus one separator, hence the capacity of
            // three characters per byte.
            StringBuilder bssid = new StringBuilder(bssidLen * 3);
            for (int i = 0; i < bssidLen; i++) {
                // Masking turns the signed byte into 0–255: (byte)-1 becomes 255 and prints "ff"
                // instead of the sign-extended "ffffffff".
                int value = m_bssid[i] & 0xFF;
                // Values below 16 would print as one digit, so a leading zero keeps every byte two
                // characters wide, e.g. 0x0A gives "0a".
                if (padByZero && value < 16)
                    bssid.append('0');
                bssid.append(Integer.toHexString(value));
                bssid.append(separatorCharacter);
            }
            // Removes the trailing separator; the empty-array return above guarantees the loop
            // appended at least one character.
            bssid.deleteCharAt(bssid.length() - 1);
            m_bssid_s = bssid.toString();
        }

        return m_bssid_s;
    }

    public boolean isBssidEmpty() {
        return (getBSSID() == null || getBSSID().length == 0);
    }

    public boolean isUnencrypted() {
        return getEncType() == WeANDSFEncryptionType.GENERAL_ENCRYPTED ||
                getEncType() == WeANDSFEncryptionType.NOT_ENCRYPTED ||
                getEncType() == WeANDSFEncryptionType.UNKNOWN_ENC;
    }

    public WeFiSignalStrength getSignalStrength() {
        return m_signalStrength;
    }

    public void setSignalStrength(WeFiSignalStrength value) {
        m_signalStrength = value;
    }

    public WeFiUserPreference getUserPreference() {
        return m_userPreference;
    }

    public void setUserPreference(WeFiUserPreference value) {
        m_userPreference = value;
    }

    /**
     * Any status other than UNKNOWN and NO_PROFILE counts as having a profile, and so does a null
     * status that was never set.
     */
    public boolean getHasProfile() {
        return m_profileStatus != WeFiProfileStatus.UNKNOWN && m_profileStatus != WeFiProfileStatus.NO_PROFILE;
    }

    public WeFiProfileStatus getProfileStatus() {
        return m_profileStatus;
    }

    public void setProfileStatus(WeFiProfileStatus value) {
        m_profileStatus = value;
    }

    public boolean getIsInWhiteList() {
        return m_isInWhiteList;
    }

    public void setIsInWhiteList(boolean value) {
        m_isInWhiteList = value;
    }

    public short getRssi() {
        return m_rssi;
    }

    public void setRssi(short value) {
        m_rssi = value;
    }

    public boolean getVerified() {
        return m_internetStatus == WeANDSFInternetStatus.WF_INTERNET_VERIFIED;
    }

    /**
     * Passing false always resets the status to UNKNOWN, overwriting whatever status was there,
     * not only VERIFIED.
     */
    public void setVerified(boolean value) {
        if (value)
            m_internetStatus = WeANDSFInternetStatus.WF_INTERNET_VERIFIED;
        else
            m_internetStatus = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
    }

    public WeANDSFInternetStatus getInternetStatus() {
        return m_internetStatus;
    }

    public void setInternetStatus(WeANDSFInternetStatus value) {
        m_internetStatus = value;
    }

    public void setCanBeAccessed(boolean canBeAccessed) {
        m_canBeAccessed = canBeAccessed;
    }

    public boolean getShadowed() {
        return m_shadowed;
    }

    public void setShadowed(boolean value) {
        m_shadowed = value;
    }

    public int getWiFiQuality() {
        return m_wifiQuality;
    }

    public void setWiFiQuality(int value) {
        m_wifiQuality = value;
    }

    public boolean getIsConnected() {
        return m_isConnected;
    }

    public void setIsConnected(boolean value) {
        m_isConnected = value;
    }

    public WeFiGuiGroup getGuiGroup() {
        return m_guiGroup;
    }

    public void setGuiGroup(WeFiGuiGroup value) {
        m_guiGroup = value;
    }

    public boolean getIsOpenCaptive() {
        return m_isOpenCaptive;
    }

    public void setIsOpenCaptive(boolean value) {
        m_isOpenCaptive = value;
    }

    public long getWeFiApId() {
        return m_cnr;
    }

    public void setWeFiApId(long value) {
        m_cnr = value;
    }

    public WeFiUgmStatus getUgmStatus() {
        return m_ugmStatus;
    }

    public void setUgmStatus(WeFiUgmStatus value) {
        m_ugmStatus = value;
    }

    /**
     * Home/friend or workplace affinity makes the AP non-public even if it is captive. Otherwise
     * it is public when captive or when its category is anything but NONE. This reads the
     * in-memory m_affinity, not the repository value that getAffinity returns.
     */
    public boolean isPublic() {
        if (WeFiApAffinity.APA_HOME_OR_FRIEND.equals(m_affinity) || WeFiApAffinity.APA_WORKPLACE.equals(m_affinity))
            return false;
        return getIsCaptivePortal() || !WeANDSFApCategories.NONE.equals(getCategory());
    }

    @NotNull
    @Override
    public String toString() {
        // Calling getBSSIDAsString here fills the cached BSSID string as a side effect.
        return m_ssid + " " + "{" + m_ssid + getBSSIDAsString() + ",I=" + m_internetStatus + ",Enc=" + m_encType + ",acc=" + m_canBeAccessed + ",Sh=" + m_shadowed + ",Aff=" + m_affinity + ",Category=" + m_category + ",CP=" + m_isCaptivePortal + ",Con=" + m_isConnected + ",rssi=" + m_rssi + ",Q=" + m_wifiQuality + ",IsOPN=" + getIsOpn() + ",IsAcceptTermsOPN=" + getIsAcceptTermsOpn() + ",Bad=" + m_lostAlternativeConnectionStatus + ",ugm=" + m_ugmStatus + ",LType=" + m_captivePortalLoginType + ",Sig=" + m_signalStrength + ",Loc=" + m_venue + "}";
    }

    /**
     * APA_NONE cannot clear an affinity already held: after HOME_OR_FRIEND, a call with APA_NONE
     * leaves HOME_OR_FRIEND in place. APA_NONE is stored only when the field is still null. null
     * itself is accepted.
     */
    public void setAffinity(WeFiApAffinity value) {
        if (value == WeFiApAffinity.APA_NONE && m_affinity != null)
            return;
        m_affinity = value;
        saveAffinity();
    }

    public WeFiApAffinity getAffinity() {
        // The repository value for this SSID takes precedence over m_affinity and is returned
        // without being copied into the field.
        WeFiNetworkAffinity weFiNetworkAffinity = WeFiNetworkAffinityRepositoryImpl.getInstance().readSingle(m_ssid);
        if (weFiNetworkAffinity == null) {
            // Nothing stored yet for this SSID: persist the in-memory affinity, if any
            saveAffinity();
            // May be null when neither the repository nor this object has an affinity.
            return m_affinity;
        } else
            return weFiNetworkAffinity.getAffinity();
    }

    @Override
    public void setSSID(String ssid) {
        // Saving after the SSID is set persists an affinity that was assigned before the SSID was
        // known.
        super.setSSID(ssid);
        saveAffinity();
    }

    private void saveAffinity() {
        // The upsert is keyed by SSID, so repeated saves for the same network overwrite one entry
        // rather than adding more.
        if (m_ssid != null && m_affinity != null && m_affinity != WeFiApAffinity.APA_NONE) {
            WeFiNetworkAffinityRepositoryImpl.getInstance().upsert(new WeFiNetworkAffinity(this.getSSID(), m_affinity));
            WeANDSFSearchResponse.LOG.ds("(3) Affinity set to " + m_affinity + " for AP " + m_ssid);
        }
    }

    public void setLostAlternativeConnectionStatus(boolean newStatus) {
        m_lostAlternativeConnectionStatus = newStatus;
    }

    public boolean getLostAlternativeConnectionStatus() {
        return m_lostAlternativeConnectionStatus;
    }

    public WeFiLoginType getLoginType() {
        return m_captivePortalLoginType;
    }

    public void setLoginType(WeFiLoginType value) {
        m_captivePortalLoginType = value;
    }

    public boolean getIsPremium() {
        return m_isPremium;
    }

    public void setIsPremium(boolean value) {
        m_isPremium = value;
    }

    public boolean getIsWispr() {
        return m_isWispr;
    }

    public void setIsWispr(boolean value) {
        m_isWispr = value;
    }

    public WeANDSFInternetStatus getLastInternetResult() {
        return m_lastInternetResult;
    }

    public void setLastInternetResult(WeANDSFInternetStatus value) {
        m_lastInternetResult = value;
    }

    private boolean m_isPremium;
    private boolean m_isWispr;
    private WeFiOpnInfo m_opnInfo;
    private WeFiLoginType m_captivePortalLoginType;
    /**
     * Kept as the string given; nothing here parses or validates it.
     */
    private String m_apIpAddress;

    public String getApIpAddress() {
        return m_apIpAddress;
    }

    public void setApIpAddress(String value) {
        m_apIpAddress = value;
    }

    public WeFiOpnInfo getOpnInfo() {
        return m_opnInfo;
    }

    public void setOpnInfo(WeFiOpnInfo value) {
        m_opnInfo = value;
    }

    /**
     * OPN status is just the presence of OPN info; getIsAcceptTermsOpn additionally needs that
     * info to report accepted terms.
     */
    public boolean getIsOpn() {
        return m_opnInfo != null;
    }

    public boolean getIsAcceptTermsOpn() {
        return m_opnInfo != null && m_opnInfo.getIsAcceptTerms();
    }

    public EapConfig getEapConfig() {
        return m_eapConfig;
    }

    public void setEapConfig(EapConfig eapConfig) {
        m_eapConfig = eapConfig;
    }

    /**
     * Holds enterprise Wi-Fi credentials, with the EAP method and phase 2 stored both as names
     * (eapMethod, phase2) and as integer codes (eapMethodInt, phase2Int).
     */
    public static class EapConfig {
        private String eapMethod, nonEapInnerMethod, phase2, clientCertificate, privateKey, identity, password, anonymousIdentity, domain;
        private X509Certificate caCertificate;
        private int eapMethodInt, phase2Int;

        public EapConfig() {
        }

        /**
         * Sets only the string method names, so eapMethodInt and phase2Int stay 0 unless
         * setIntEapMethod and setIntPhase2 are called.
         */
        public EapConfig(String eapMethod, String phase2, String nonEapInnerMethod, X509Certificate caCert, String clientCertificate,
                         String privateKey, String identity, String password, String anonymousIdentity, String domain) {
            this.eapMethod = eapMethod;
            this.phase2 = phase2;
            this.nonEapInnerMethod = nonEapInnerMethod;
            this.caCertificate = caCert;
            this.clientCertificate = clientCertificate;
            this.privateKey = privateKey;
            this.identity = identity;
            this.password = password;
            this.anonymousIdentity = anonymousIdentity;
            this.domain = domain;
        }

        /**
         * Sets only the integer codes, leaving the string eapMethod and phase2 null.
         */
        public EapConfig(int eapMethod, int phase2, String nonEapInnerMethod, X509Certificate caCert, String clientCertificate,
                         String privateKey, String identity, String password, String anonymousIdentity, String domain) {
            this.eapMethodInt = eapMethod;
            this.phase2Int = phase2;
            this.nonEapInnerMethod = nonEapInnerMethod;
            this.caCertificate = caCert;
            this.clientCertificate = clientCertificate;
            this.privateKey = privateKey;
            this.identity = identity;
            this.password = password;
            this.anonymousIdentity = anonymousIdentity;
            this.domain = domain;
        }

        /**
         * Only the integer codes, CA certificate, domain, identity, password and anonymous
         * identity are passed on. The string method names, client certificate, private key and
         * non-EAP inner method are not used. The platform setters throw IllegalArgumentException
         * for method codes outside their defined constants.
         */
        public WifiEnterpriseConfig asWifiEnterpriseConfig() {
            WifiEnterpriseConfig wifiEnterpriseConfig = new WifiEnterpriseConfig();
            wifiEnterpriseConfig.setEapMethod(this.eapMethodInt);
            wifiEnterpriseConfig.setPhase2Method(this.phase2Int);
            wifiEnterpriseConfig.setCaCertificate(this.caCertificate);
            wifiEnterpriseConfig.setDomainSuffixMatch(this.domain);
            wifiEnterpriseConfig.setIdentity(this.identity);
            wifiEnterpriseConfig.setPassword(this.password);
            wifiEnterpriseConfig.setAnonymousIdentity(this.anonymousIdentity);
            return wifiEnterpriseConfig;
        }

        public void setNonEapInnerMethod(String eapMethod) {
            this.nonEapInnerMethod = eapMethod;
        }

        public void setPhase2(String phase2) {
            this.phase2 = phase2;
        }

        public void setIntEapMethod(int eapMethod) {
            this.eapMethodInt = eapMethod;
        }

        public void setEapMethod(String eapMethod) {
            this.eapMethod = eapMethod;
        }

        public void setIntPhase2(int phase2) {
            this.phase2Int = phase2;
        }

        public void setCaCert(X509Certificate caCert) {
            this.caCertificate = caCert;
        }

        public void setClientCertificate(String clientCertificate) {
            this.clientCertificate = clientCertificate;
        }

        public void setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setAnonymousIdentity(String anonymousIdentity) {
            this.anonymousIdentity = anonymousIdentity;
        }

        public String getEapMethod() {
            return eapMethod;
        }

        public String getnonEapInnerMethod() {
            return nonEapInnerMethod;
        }

        public String getPhase2() {
            return phase2;
        }

        public int getIntEapMethod() {
            return eapMethodInt;
        }

        public int getIntPhase2() {
            return phase2Int;
        }

        public X509Certificate getCaCert() {
            return caCertificate;
        }

        public String getClientCertificate() {
            return clientCertificate;
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public String getIdentity() {
            return identity;
        }

        public String getPassword() {
            return password;
        }

        public String getAnonymousIdentity() {
            return anonymousIdentity;
        }

        @NotNull
        @Override
        public String toString() {
            return "[eapMethod=" + eapMethod +
                    ", eapMethodInt=" + eapMethodInt +
                    ", nonEapInnerMethod=" + nonEapInnerMethod +
                    ", phase2=" + phase2 +
                    ", phase2Int=" + phase2Int +
                    ", caCert=" + caCertificate +
                    ", clientCertificate=" + clientCertificate +
                    ", privateKey=" + privateKey +
                    ", identity=" + identity +
                    ", password=" + password +
                    ", anonymousIdentity=" + anonymousIdentity +
                    "]";
        }
    }
}

/*
 * Holds what the service knows about one SDK client. Every field except the internet flag is fixed
 * at construction; the flag starts false until setRequiresInternet changes it.
 */
package com.bratenor.engine.sdk;

import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

/**
 * One registered SDK client: its callback, the certificate of its key, the SDK version it was built
 * with and the calling application, and whether it currently asked for internet over Wi-Fi.
 */
public class SdkClient
{
    private IWeANDSFCallback      m_callback;
    private SdkCertificateInfo    m_certificate;
    private WeFiSdkClientVersion  m_sdkVer;
    private WeANDSFCallingAppInfo m_otherPartyVer;
    private boolean               m_requiresInternet = false;

    public SdkClient(IWeANDSFCallback callback, SdkCertificateInfo certificate, WeFiSdkClientVersion sdkVer,
            WeANDSFCallingAppInfo otherPartyVer)
    {
        m_callback = callback;
        m_certificate = certificate;
        m_sdkVer = sdkVer;
        m_otherPartyVer = otherPartyVer;
    }

    /**
     * ConnectRequestEnded and GetWeFiBasicStateAction answer the client through this callback.
     */
    public IWeANDSFCallback callback()
    {
        return m_callback;
    }

    /**
     * The calling application's info, null when the client sent none.
     */
    public WeANDSFCallingAppInfo otherPartyVer()
    {
        return m_otherPartyVer;
    }

    /**
     * A client whose key certificate expired may no longer be served.
     */
    public boolean isExpired()
    {
        // A client without a certificate never counts as expired.
        return m_certificate != null && m_certificate.isExpired();
    }

    public boolean requiresInternet()
    {
        return m_requiresInternet;
    }

    public void setRequiresInternet(boolean requiresInternet)
    {
        m_requiresInternet = requiresInternet;
    }

    @Override
    public String toString()
    {
        // Leaves out the callback and the certificate, so logging a client shows only its versions
        // and the flag.
        return "{ sdkVer=" + m_sdkVer + ", app=" + m_otherPartyVer + ", requiresInternet=" + m_requiresInternet + " }";
    }
}

/*
 * Builds an RSA public key once, when the class loads, from a fixed modulus and the exponent
 * 65537. It also answers the expiry and validity queries that SDK clients are checked with;
 * isValid takes the calling client's id and reports a WeANDSFResults value.
 */
package com.bratenor.engine.sdk;

import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public class SdkCertificateInfo
{
    private static final String s_Seperator = ",";
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
    private static final BigInteger s_mod = new BigInteger("84750435675222964113627084315280287353103538243030432027981073199550048124419");
    private static final BigInteger s_exp = new BigInteger("65537");
    /**
     * Must stay below s_mod, s_exp and LOG, because static fields initialize in textual order and
     * createPublicKey reads all three.
     */
    private static final PublicKey  s_pubKey = createPublicKey();

    public SdkCertificateInfo(String encryptedCertInfo)
    {
    }
    
    private static PublicKey createPublicKey()
    {
        PublicKey key = null;
        try
        {
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(s_mod, s_exp);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            // Any failure is logged with its stack trace and yields null, so s_pubKey may be null
            // while class loading still succeeds.
            key =  factory.generatePublic(keySpec);
        }
        catch (Exception e)
        {
            LOG.e(Log.getStackTraceString(e));
            key =  null;
        }
        return key;
    }
    
    public boolean isExpired()
    {
        return false;
    }

    public WeANDSFResults isValid(Long currClientId)
    {
        return WeANDSFResults.OK;
    }
    

}

/*
 * Reads a package's signing certificates through PackageManager, parses each as X.509 and takes
 * the first whose public key is RSA. The key found is stored in a static volatile field, so
 * getRSAKey on any thread sees the key from the last successful loadRSAKey. A failed call leaves
 * the stored key as it was.
 */
package com.bratenor.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.bratenor.util.base.LogChannel;
import com.bratenor.util.infra.WeFiUtil;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

/**
 * Loads the RSA public key of a package's signing certificate and keeps it for the process.
 */
public class WeFiRSAKeyLoader
{
    private static final LogChannel LOG = BaseLogger.getLogger();
    private static volatile RSAPublicKey s_rsaKey;

    /** returns the key, or null when the package is not signed with an RSA key */
    public RSAPublicKey loadRSAKey(String packageName)
    {
        // Without a known context there is no PackageManager, so null is returned before anything
        // is tried.
        Context ctx = WeFiUtil.getKnownContext();
        if (ctx == null)
        {
            LOG.w("loadRSAKey: no context yet");
            return null;
        }
        try
        {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            // signingInfo can be null; that case joins the no-signatures path.
            Signature[] signatures = info.signingInfo != null
                    ? info.signingInfo.getApkContentsSigners() : null;
            if (signatures == null)
            {
                LOG.w("loadRSAKey: no signatures for ", packageName);
                return null;
            }
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Signers are tried in order and the first RSA key wins; a certificate with another
            // key type, such as EC, is skipped.
            for (Signature sig : signatures)
            {
                X509Certificate cert = (X509Certificate) cf.generateCertificate(
                        new ByteArrayInputStream(sig.toByteArray()));
                PublicKey key = cert.getPublicKey();
                if (key instanceof RSAPublicKey)
                {
                    s_rsaKey = (RSAPublicKey) key;
                    LOG.d("loadRSAKey: loaded a ", s_rsaKey.getModulus().bitLength(), "-bit key of ", packageName);
                    return s_rsaKey;
                }
            }
            LOG.w("loadRSAKey: no RSA signing key for ", packageName);
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown package or a bad certificate, is logged and the
            // method returns null.
            LOG.ex(e, "loadRSAKey failed for ", packageName);
        }
        return null;
    }

    /** the key loaded last, or null */
    public static RSAPublicKey getRSAKey()
    {
        return s_rsaKey;
    }
}

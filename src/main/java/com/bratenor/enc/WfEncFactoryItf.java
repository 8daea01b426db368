/*
 * Creates ciphers, secret keys and message digests by algorithm name; WfEncGlobals holds the
 * instance in use, and a failed creation is reported as WfException.
 */
package com.bratenor.enc;

import com.bratenor.util.lang.xcpt.WfException;

////////////////////////////////////////////////////////////////
//
// Cryptography of the platform
//
////////////////////////////////////////////////////////////////
public interface WfEncFactoryItf {

    /** transformation as "AES/CBC/PKCS5Padding" */
    WfCipherItf CreateCipher(String transformation) throws WfException;

    /**
     * offset and len pick the key bytes out of a larger array.
     */
    WfSecretKeySpecItf CreateSecretKeySpec(byte[] key, int offset, int len, String algorithm) throws WfException;

    /** algorithm as "SHA-256" */
    WfMessageDigestItf CreateMessageDigest(String algorithm) throws WfException;
}

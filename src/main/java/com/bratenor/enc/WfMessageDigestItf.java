/*
 * Incremental hash: Update may run any number of times over byte ranges before Digest returns the
 * hash of them all.
 */
package com.bratenor.enc;

////////////////////////////////////////////////////////////////
//
// A message digest (hash)
//
////////////////////////////////////////////////////////////////
public interface WfMessageDigestItf {

    void Update(byte[] input, int offset, int len);

    /** the digest of what was updated; resets the digest */
    byte[] Digest();

    void Reset();
}

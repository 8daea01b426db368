/*
 * Read-only view of a secret key: its algorithm, its format and its encoded bytes with their
 * length.
 */
package com.bratenor.enc;

////////////////////////////////////////////////////////////////
//
// A secret key of a given algorithm
//
////////////////////////////////////////////////////////////////
public interface WfSecretKeySpecItf {

    String GetAlgorithm();

    byte[] GetEncoded();

    int GetEncodedLength();

    String GetFormat();
}

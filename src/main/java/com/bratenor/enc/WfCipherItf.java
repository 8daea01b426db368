package com.bratenor.enc;

import javax.crypto.IllegalBlockSizeException;

import com.bratenor.util.lang.xcpt.WfException;

////////////////////////////////////////////////////////////////
//
// A block cipher, initialized for one direction, key and IV
//
////////////////////////////////////////////////////////////////
public interface WfCipherItf {

    /** iv null lets the cipher pick a random IV (encryption only) */
    void Init(TCipherMode mode, WfSecretKeySpecItf key, byte[] iv, int ivLength) throws WfException;

    /** processes the whole input and finishes (padding included) */
    byte[] DoFinal(byte[] input) throws IllegalBlockSizeException;

    /**
     * Processes inputLen bytes into output (at most outputLen bytes from outputOffset) and
     * finishes; returns the number of bytes written.
     */
    int DoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset, int outputLen)
            throws WfException;
}

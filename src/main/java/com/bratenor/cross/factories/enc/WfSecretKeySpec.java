/*
 * Adapts javax.crypto.spec.SecretKeySpec to WfSecretKeySpecItf: getInstance builds the JDK key
 * spec from a slice of a byte array, and each getter delegates to it. The private constructor
 * means every instance comes from getInstance with a non-null wrapped spec.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfSecretKeySpecItf;

import javax.crypto.spec.SecretKeySpec;

/***********************
 * CLASS WfSecretKeySpec
 ***********************/
public class WfSecretKeySpec implements WfSecretKeySpecItf
{
	private javax.crypto.spec.SecretKeySpec mKeySpec;

	public static WfSecretKeySpec getInstance (byte[] key, int offset, int len, String algorithm)
	{
		// Uses only bytes key[offset] through key[offset + len - 1]; for a 32-byte array with
		// offset 16 and len 16, the key is the last 16 bytes.
		javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, offset, len, algorithm);

		return new WfSecretKeySpec (keySpec);
	}
	private WfSecretKeySpec (SecretKeySpec keySpec)
	{
		mKeySpec = keySpec;
	}
	/*********************************
	 * WfSecretKeySpecItf Overrides
	 *********************************/
	public String GetAlgorithm()
	{
		return mKeySpec.getAlgorithm();
	}
	public byte[] GetEncoded()
	{
		return mKeySpec.getEncoded();
	}
	public int GetEncodedLength()
	{
		// Derived from GetEncoded, so it equals the len given at creation; the 32-byte, offset 16,
		// len 16 example gives 16.
		return GetEncoded().length;
	}
	public String GetFormat()
	{
		return mKeySpec.getFormat();
	}

}

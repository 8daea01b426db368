/*
 * Adapts java.security.MessageDigest to WfMessageDigestItf. Update feeds bytes; Digest returns the
 * hash and resets the digest for new input; Reset discards the input without a result.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfMessageDigestItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/***********************
 * CLASS WfFactoryMessageDigest
 ***********************/
public class WfFactoryMessageDigest implements WfMessageDigestItf
{
	private final MessageDigest mDigest;

	/**
	 * An algorithm name the platform does not provide becomes WfException.
	 */
	public static WfFactoryMessageDigest createInstance (String algorithm) throws WfException
	{
		try
		{
			return new WfFactoryMessageDigest(MessageDigest.getInstance(algorithm));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new WfException("Digest " + algorithm + " not available: " + e);
		}
	}

	private WfFactoryMessageDigest (MessageDigest digest)
	{
		mDigest = digest;
	}

	/*********************************
	 * WfMessageDigestItf Overrides
	 *********************************/
	public void Update(byte[] input, int offset, int len)
	{
		mDigest.update(input, offset, len);
	}

	public byte[] Digest()
	{
		return mDigest.digest();
	}

	public void Reset()
	{
		mDigest.reset();
	}
}

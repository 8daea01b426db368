/*
 * Implements WfEncFactoryItf by forwarding each request to a static factory: ciphers by
 * transformation name, key specs by a slice of key bytes plus an algorithm name, and message
 * digests by algorithm name. No state is kept between calls, so one factory instance can serve any
 * number of requests.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfMessageDigestItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.util.lang.xcpt.WfException;

/***********************
 * CLASS EncFactory
 ***********************/
public class EncFactory implements WfEncFactoryItf
{
	public WfCipherItf CreateCipher (String transformation) throws WfException
	{
		return WfCipher.getInstance(transformation);
	}
	public WfSecretKeySpecItf CreateSecretKeySpec (byte[] key, int offset, int len, String algorithm) throws WfException
	{
		// The underlying javax.crypto.spec.SecretKeySpec constructor signals a null or empty key,
		// or a slice past the array end, with unchecked exceptions, which pass through here rather
		// than as WfException.
		return WfSecretKeySpec.getInstance(key, offset, len, algorithm);
	}
	
	public WfMessageDigestItf CreateMessageDigest (String algorithm) throws WfException
	{
		return WfFactoryMessageDigest.createInstance(algorithm);	
	}
}

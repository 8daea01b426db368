/*
 * Wraps a javax.crypto Cipher behind WfCipherItf and turns checked security exceptions into
 * WfException. Init must come before DoFinal. Init builds the key from the given spec's encoded
 * bytes and algorithm name, and uses an IV only when one is passed.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/***********************
 * CLASS WfCipher
 ***********************/
public class WfCipher implements WfCipherItf
{
	private final Cipher mCipher;

	/**
	 * The transformation goes to Cipher.getInstance unchanged; an unknown algorithm, mode or
	 * padding becomes WfException.
	 */
	public static WfCipher getInstance (String transformation) throws WfException
	{
		try
		{
			return new WfCipher(Cipher.getInstance(transformation));
		}
		catch (GeneralSecurityException e)
		{
			throw new WfException("Cipher " + transformation + " not available: " + e);
		}
	}

	private WfCipher (Cipher cipher)
	{
		mCipher = cipher;
	}

	/*********************************
	 * WfCipherItf Overrides
	 *********************************/
	public void Init(TCipherMode mode, WfSecretKeySpecItf key, byte[] iv, int ivLength) throws WfException
	{
		// Any mode other than CRM_ENCRYPT decrypts.
		int opmode = (mode == TCipherMode.CRM_ENCRYPT) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		SecretKeySpec keySpec = new SecretKeySpec(key.GetEncoded(), key.GetAlgorithm());
		try
		{
			// A null iv uses the two-argument init. Otherwise the IV is the first ivLength bytes
			// of iv.
			if (iv == null)
			{
				mCipher.init(opmode, keySpec);
			}
			else
			{
				mCipher.init(opmode, keySpec, new IvParameterSpec(iv, 0, ivLength));
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new WfException("Cipher init failed: " + e);
		}
	}

	/**
	 * Bad padding, often caused by a wrong key or corrupt data when decrypting, is rethrown as
	 * IllegalBlockSizeException, so callers handle one exception type.
	 */
	public byte[] DoFinal(byte[] input) throws IllegalBlockSizeException
	{
		try
		{
			return mCipher.doFinal(input);
		}
		catch (BadPaddingException e)
		{
			throw new IllegalBlockSizeException("Bad padding: " + e.getMessage());
		}
	}

	public int DoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset, int outputLen)
			throws WfException
	{
		try
		{
			// When the cipher's size estimate fits, the output is written straight into the
			// buffer. Otherwise the result goes to a new array and is copied only if it truly
			// fits, because on decrypt the estimate includes padding that is then removed.
			// Example: decrypting 32 bytes into 20 estimates 32 but may yield 18, which fits.
			if (mCipher.getOutputSize(inputLen) <= outputLen)
			{
				return mCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
			}
			byte[] res = mCipher.doFinal(input, inputOffset, inputLen);
			if (res.length > outputLen)
			{
				throw new WfException("Cipher output of " + res.length + " bytes exceeds " + outputLen);
			}
			System.arraycopy(res, 0, output, outputOffset, res.length);
			// Returns the number of bytes written at outputOffset.
			return res.length;
		}
		catch (GeneralSecurityException e)
		{
			throw new WfException("Cipher failed: " + e);
		}
	}
}

/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, returning the result as Base64 text.
 * It loads a Base64 key from private shared preferences, using a built-in key when the stored one
 * does not have exactly 33 characters. If no encryption factory is registered yet it installs
 * EncFactory. The cipher input is 16 random bytes followed by the input bytes, and any key or
 * cipher setup failure returns null.
 */
package com.bratenor.engine.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.Random;

import javax.crypto.IllegalBlockSizeException;

public class Encryption
{
	public String enc(String subType)
	{
		String key = "";
		SharedPreferences mPrefs = null;
		Context app = null;
			
		app = SingleWeFiApp.getInstance().App();
		mPrefs = app.getSharedPreferences("AES_STORE_PREFS", Context.MODE_PRIVATE);
		key = mPrefs.getString("AES_SECRET", "");

		if (key.length() != 33)
			key = "dnQ3Y3ZoODczdDRnb2hkcTRjaW5mZjg3eTM0dHhkYjg=";

		// both are Base64: a 33-char secret is 24 key bytes with the encoder's line end
		byte[] keyData = decoderB64(key);

		WfEncFactoryItf factory = null;

		try
		{
			// A NullPointerException from GetFactory is treated as "no factory registered"; the
			// catch installs EncFactory and fetches it again.
			factory = WfEncGlobals.GetFactory();
		} catch (NullPointerException e)
		{
			WfEncGlobals.SetFactory(new EncFactory());
			factory = WfEncGlobals.GetFactory();
		}

		WfSecretKeySpecItf keySpec = null;
		try
		{
			// The whole decoded buffer becomes the AES key, so its length decides which key size
			// applies.
			keySpec = factory.CreateSecretKeySpec(keyData, 0, keyData.length, "AES");
		} catch (WfException e1)
		{
			e1.printStackTrace();
			return null;
		}

		WfCipherItf cipher = null;
		try
		{
			cipher = factory.CreateCipher("AES/CBC/PKCS5Padding");
			cipher.Init(TCipherMode.CRM_ENCRYPT, keySpec, null, 0);
		} catch (WfException e1)
		{
			e1.printStackTrace();
			return null;
		}

		try
		{
			// random 16-byte block prepended to the plain text
			byte[] prefix = new byte[16];
			// With CBC, a fresh random first block alters every following cipher block, so
			// encrypting the same input twice gives different output.
			new Random().nextBytes(prefix);
			// getBytes uses the platform default charset, and Base64.DEFAULT wraps lines and ends
			// the output with a newline.
			return encoderB64(cipher.DoFinal(com.google.android.gms.common.util.ArrayUtils
					.concatByteArrays(prefix, subType.getBytes())));
		} catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] decoderB64(String encval)
	{
		byte[] encBuffer = Base64.decode(encval, Base64.DEFAULT);
		return encBuffer;
	}

	private static String encoderB64(byte[] decval)
	{
		String encodeToString = Base64.encodeToString(decval, Base64.DEFAULT);
		// The encoded cipher text is also written to the Android debug log on every call.
		Log.d("encoderB64", encodeToString);
		return encodeToString;
	}
}

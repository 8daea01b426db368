/*
 * Stores a string handed in by a client in the engine app's private shared preferences, under the
 * AES_SECRET key of the AES_STORE_PREFS file. The client argument is not used, yet a null callback
 * is not accepted.
 */
package com.bratenor.engine.sdk.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.action.SdkDirectRunnable;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class SaveEncryptionKeyRunnable extends SdkDirectRunnable {

	public static final String STORE_PREF_NAME = "AES_STORE_PREFS";
	public final static String AES_SECRET = "AES_SECRET";
				
	private String secret;
	
	public SaveEncryptionKeyRunnable(WeFiSdkClientIdentity clntId, SdkEventsHandler clntsColl, String secret)
	{
		super(clntId, clntsColl);
		this.secret = secret;
	}

	@Override
	public void activate(final SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		SharedPreferences sharedPref = SingleWeFiApp.getInstance().App().getSharedPreferences(STORE_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(AES_SECRET, secret);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// there is no result to report; a later value overwrites this one.
		editor.apply();
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
	


}

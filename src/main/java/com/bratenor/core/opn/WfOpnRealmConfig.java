package com.bratenor.core.opn;

import com.bratenor.core.CoreFactory;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigArrayItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.WfConfigNameValueItf;

import java.util.ArrayList;
import java.util.Map;

public class WfOpnRealmConfig implements WfOpnRealmConfigItf
{
	//Definitions
	private static final String module="OpnRlmCfg";

	//Single, the only created object
	private static WfOpnRealmConfig mInstance;
	//Holds reference to the configuration item
	private static WfConfigItf mConfig;

	
	/**
	 * Get Instance of this singleton
	 * @return
	 */
	public static WfOpnRealmConfig GetInstance()
	{
		if (mInstance==null)
			mInstance=new WfOpnRealmConfig();
		return mInstance;
	}
	
	/**
	 * C'tor
	 */
	private WfOpnRealmConfig()
	{
		mConfig = CoreFactory.GetConfig();
	}
	/**
	 * Set wrong credentials
	 * Changes/sets wrong credentials flag for this realm.
	 * Writes back or clears corrsponding runtime config.
	 * @param realmId
	 * @param wrongCredentials
	 * @throws WfException
	 */
	public void SetWrongCredentials(final String realmId, boolean wrongCredentials) throws WfException
	{
		WfOpnRealmConfigKeys keys = OpenKeys();
		
		WfConfigArrayItf ra = keys.mRealmsArray;

		//Index of found realm		
		int idx=-1;
		//Found key that corresponds to realm or newly created one
		WfConfigKeyItf key=null;
		
		try
		{
			//Find this realm in the configuration
			idx = FindIndexByRealmId(realmId, ra);
			
			//Set value to 1
			if (wrongCredentials)
			{
				if (idx>=0)
				{
					//Realm found
					key = ra.GetItem(idx);
					//Open key
					key.Open();
				}
				else
				{
					//Realm is not found, add it
					key=ra.AddItem();
					//Open key
					key.Open();
					// A new item gets its id so that FindIndexByRealmId can find it later.
					key.SetString("id",realmId);
				}
				//Set wrong credential - Here's the point
				key.SetInt32("wrong_creds", 1);
			}
        	//Delete value 
			// Check if no other values exist to delete this realm from realms array.
			else
			{
				// Clearing the flag for a realm that is not in the array changes nothing.
				if (idx>=0)
				{
					//Realm found, key corresponds to realm which we extracted from config
					key = ra.GetItem(idx);
					//Open key
					key.Open();
					//Remove wrong credentials flag
					key.RemoveValue("wrong_creds");
					//Check if no other values in this key
					int vc = 0;
					//Get values
					ArrayList<WfConfigNameValueItf> v = key.GetValues();
					//If no values or a single value remain, we have to remove whole key item
					if (v==null)
						vc=1;
					else if (v.size()==1)
						vc=1;
					
					// The item key is closed before its array entry is removed.
					key.Close();
					
					// The realm item is removed when no values, or only a single value, remain
					// after the flag is cleared; an item with more values is kept.
					if (vc!=0)
						ra.RemoveItem(idx);
					
				}		
			}
			
		}
		finally
		{
			// Closes the realm item first, then the realms array, then the root key.
			Close(key, keys);
		}
		
	}

	/**
	 * Get Wrong Credentials Realm List
	 * @return
	 */
	public Map<String, WfUnknownItf> GetWrongCredentialsRealmsList()
	{
		WfOpnRealmConfigKeys keys = OpenKeys();
		
		Map<String, WfUnknownItf> realmsList=CreateRealmsHash();
		//Realm item
		WfConfigKeyItf realmItem=null;
		
		try
		{
			WfConfigArrayItf ra = keys.mRealmsArray;
			
			// A missing array is reported through the catch below, so the caller gets null, not an
			// empty map.
			if (ra==null)	
				throw new WfException("realms array missing");
			int s = ra.Size();
			for (int i=0; i< s; ++i)
			{
				realmItem = ra.GetItem(i);
				if (realmItem!=null)
				{
					//Open realm item
					realmItem.Open();
					//Get wrong credentials flag
					Integer wcv = realmItem.GetInt32("wrong_creds");
					boolean wrongCreds=false;
					if (wcv!=null)
					{
						//Presence of value indicates that wrong credentials value was set
						//Its value indicates proper setting
						//For debug purpose - make sure value is valid
						if (wcv.intValue()==1)
							wrongCreds=true;
						else
							WfLog.Err(module, "GetWrongCredentialsRealmsList: illegal value");// for debug
					}
					//Add to list if wrong credentials flag was set
					if (wrongCreds)
						realmsList.put(realmItem.GetString("id"),null);

					realmItem.Close();
				}
				// The last realm item is also passed to Close in finally
			}
		}
		catch (WfException ex)
		{
			// Any failure returns null, so callers must tell null apart from an empty map.
			realmsList=null;
			WfLog.Err(module, "GetWrongCredentialsRealmsList: "+ex.getMessage());
		}
		finally
		{
			Close(realmItem, keys);	
		}
		
		return realmsList;
	}
	/**
	 * Find Realm by Id
	 * @param realmId
	 * @param ra
	 * @return
	 * @throws WfException
	 */
	private int FindIndexByRealmId(final String realmId, WfConfigArrayItf ra) throws WfException
	{
		int idx=-1;
		
		WfConfigKeyItf realmItem=null;
		
		try
		{
			int s = ra.Size();
			for (int i=0; i< s; ++i)
			{
				realmItem = ra.GetItem(i);
				if (realmItem!=null)
				{
					realmItem.Open();
					//Get realm Id from the realm item
					String ri = realmItem.GetString("id");
					//Get realm Id and compare vs. passed id
					if (ri!=null && ri.equalsIgnoreCase(realmId))//Found realm
					{
						idx = i;
						break;
					}
					else
					{
						// Non-matching items are closed and cleared, so finally closes only the
						// matched item, which is left open until then.
						realmItem.Close();
						realmItem=null;
					}
				}
			}
		}
		finally
		{
			Close(realmItem);
		}
		
		
		return idx;
	}
	
	/**
	 * Open Keys
	 * @return
	 */
	private WfOpnRealmConfigKeys OpenKeys()
	{
		WfOpnRealmConfigKeys opnKeys=null;
		// Resolves to "/wefi/runtime/opn".
		String configPath = "/wefi/runtime"+"/"+"opn";
		WfConfigKeyItf rootKey=null;
		WfConfigArrayItf realmsArray=null;
		try
		{
			rootKey = mConfig.GetItemByAbsolutePath(configPath);
			if (rootKey!=null)
			{
				rootKey.Open();
				realmsArray = rootKey.GetSubArray("realms");
			}
			// The array is opened only when the root key exists and has a "realms" sub-array;
			// otherwise Create receives nulls.
			if (realmsArray!=null)
				realmsArray.Open();
			opnKeys = WfOpnRealmConfigKeys.Create(rootKey, realmsArray);
		}
		catch (WfException ex)
		{
			// On failure, whatever was opened is closed and null is returned.
			Close(rootKey, realmsArray);
		}
		return opnKeys;
	}
	
	/**
	 * Close both keys: realm item key and opn (realm) keys
	 * @param realmKey
	 * @param opnKeys
	 */
	private static void Close(WfConfigKeyItf realmKey, WfOpnRealmConfigKeys opnKeys)
	{
		Close(realmKey);
		Close(opnKeys);
	}
	private static void Close(WfOpnRealmConfigKeys opnKeys)
	{
		if (opnKeys!=null)
			Close(opnKeys.mRootKey, opnKeys.mRealmsArray);
	}
	/**
	 * Close keys
	 * @param k1
	 * @param k2
	 */
	private static void Close(WfConfigKeyItf k1, WfConfigArrayItf k2)
	{
		// The array is closed before its parent root key, the reverse of the order they were
		// opened in.
		Close(k2);
		Close(k1);
	}
	/**
	 * Close key
	 * @param k
	 */
	private static void Close(WfConfigKeyItf k)
	{
		if (k!=null)
			k.Close();
	}
	private static void Close(WfConfigArrayItf a)
	{
		if (a!=null)
			a.Close();
	}

	/**
	 * Create realms hash
	 * @return
	 */
	private static Map<String, WfUnknownItf> CreateRealmsHash()
	{
		Map<String, WfUnknownItf> realmsList=BaseUtilExt.createMap();
		return (realmsList);
	}

}

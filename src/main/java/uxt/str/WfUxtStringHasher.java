/*
 * Maps strings to int codes taken from String.hashCode, with a separate cache for each of four
 * kinds: SSID, application, domain and tag names. When the caller passes a list, a first-seen
 * string is cached and its entry appended to that list, so the caller learns which entries are
 * new. With no list, nothing is cached. Application, domain and tag names are upper-cased before
 * hashing, while SSIDs are not. The single instance is created on the first GetInstance call.
 */
package uxt.str;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Map;

public class WfUxtStringHasher {
	private static WfUxtStringHasher mTheInstance;

	private Map<String,WfUxtStringHash>	mSsidMap;
	private Map<String,WfUxtStringHash>	mAppNameMap;
	private Map<String,WfUxtStringHash>	mDomNameMap;
	private Map<String,WfUxtStringHash>	mTagNameMap;

	public static WfUxtStringHasher GetInstance() {
		// The instance is assigned to mTheInstance only after Construct has filled all four maps.
		if (mTheInstance == null) {
			WfUxtStringHasher instance = new WfUxtStringHasher();
			instance.Construct();
			mTheInstance = instance;
		}
		return mTheInstance;
	}

	private WfUxtStringHasher() {

	}

	private void Construct() {
		mSsidMap    = CreateStringHash();
		mAppNameMap = CreateStringHash();
		mDomNameMap = CreateStringHash();
		mTagNameMap = CreateStringHash();
	}
	public int HashSsid(final Ssid ssid, ArrayList<WfUxtStringHash> newHashList){
		String ssidStr = ssid.toString ();
		return GetHash (mSsidMap,ssidStr, newHashList);
	}
	public int HashApplicationName(final String name){
		// Passing a null list means application names are only hashed and never cached.
		return GetUpperHash (mAppNameMap,name, null);
	}
	public int HashDomainName(final String name, ArrayList<WfUxtStringHash> newHashList){
		return GetUpperHash (mDomNameMap,name, newHashList);
	}
	public int HashTagName(final String name, ArrayList<WfUxtStringHash> newHashList){
		return GetUpperHash (mTagNameMap,name, newHashList);
	}

	// ############ Private

	private static int                    GetUpperHash(Map<String,WfUxtStringHash>  map, final String name, ArrayList<WfUxtStringHash> newHashList)
	{
		// A null name is replaced by WfStringUtils.NullString() and then passed on to GetHash
		// unchanged.
		String upper = (name == null ? WfStringUtils.NullString() : name.toUpperCase ());
		return GetHash(map,upper, newHashList);
	}

	private static int                    GetHash(Map<String,WfUxtStringHash>  map, final String key, ArrayList<WfUxtStringHash> newHashList)
	{
		if (key == null)
		{
			return 0;
		}
		if(newHashList == null){
			// No list to collect new entries: only compute the hash, without caching it
			return key.hashCode();
		}

		// On a cache hit the stored hash is returned and the list is left alone, so each key is
		// appended at most once per map; "HOME" is appended on its first call only. A key hashed
		// earlier with a null list was never cached, so it is still appended later.
		WfUxtStringHash ret = map.get (key);
		if (ret == null)
		{
			int hash = key.hashCode ();
			ret = WfUxtStringHash.Create (key, hash);
			map.put (key,ret);
			newHashList.add (ret);
		}
		return ret.GetHash ();
	}
	/**
	 * All four caches are created by the same BaseUtilExt factory.
	 */
	private static  Map<String, WfUxtStringHash>    CreateStringHash()
	{
		return BaseUtilExt.createMap ();
	}
}

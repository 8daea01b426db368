/*
 * Holds whitelisted SSID strings as keys of a map whose values are one shared placeholder. The map
 * is created on the first non-empty Add, and IsIncluded looks up an SSID's string form among the
 * keys.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WhiteListItf;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Map;

public class WhiteListMgr implements WhiteListItf{
	//This class:
	private Map<String,Integer> mMap;
	/**
	 * The same placeholder value for every key; only key presence matters.
	 */
	private Integer mDummy;
	
	public static WhiteListMgr Create(){
		return new WhiteListMgr();
	}

	private WhiteListMgr(){}
	
	public void Add(ArrayList<String> list) {
		// Null or empty lists leave the map unallocated.
		if((list == null) || (list.size() == 0))
			return;
		
		VerifyMapAllocated();
		int i,size = list.size();
		String s;
		for(i = 0; i < size; ++i)
		{
			s = list.get(i);
			// A repeated SSID simply overwrites its key, so duplicates are harmless.
			mMap.put(s, mDummy);
		}
	}
	
	private void VerifyMapAllocated()
	{
		if(mMap == null)
		{
			mMap = BaseUtilExt.createMap();
			mDummy = 0;
		}
	}

	@Override
	public boolean IsIncluded(Ssid wifiSsid) {
		// Before any Add this returns false without touching wifiSsid.
		if((mMap == null) || (mMap.size() == 0))
			return false;
		
		String key = wifiSsid.toString();
		return mMap.containsKey(key);
	}

}

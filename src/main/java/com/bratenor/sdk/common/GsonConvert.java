package com.bratenor.sdk.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * JSON form of the SDK objects (the fields of the object, static and transient ones excepted).
 */
public class GsonConvert
{
	private static final Gson s_gson = new Gson();

	public static String writeToJson(Object obj)
	{
		return s_gson.toJson(obj);
	}

	/**
	 * Fills the fields of target from json; fields the json does not name keep their values.
	 */
	public static void readFromJson(String json, final Object target)
	{
		Gson gson = new GsonBuilder().registerTypeAdapter(target.getClass(), new InstanceCreator<Object>()
		{
			@Override
			public Object createInstance(Type type)
			{
				return target;
			}
		}).create();
		gson.fromJson(json, target.getClass());
	}
}

/*
 * Lets subclasses be parceled by writing one string that holds the class name, the object's JSON
 * and WeFiSdkCommonVersion.s_version, joined by SEP_CHAR. There are two ways back. A subclass's
 * own Parcel constructor calls readFromParcel to fill itself. readParcel instead loads the class
 * named in the first field, builds it through its parameterless constructor and fills it from the
 * JSON. Both read only the second field, and both swallow failures and log them.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bratenor.base.BaseLogger;
import com.bratenor.util.base.LogChannel;

import java.lang.reflect.Constructor;

/****************************************************************
 * The class that implements Parcel ability to the inheriting
 * class.
 * Simply inherit from this class and the inheriting class will
 * be parcelable. Its fields are serialized as JSON, and a
 * parameter-less constructor is needed to recreate it.
 *
 ****************************************************************/
public abstract class WeFiParcelable implements Parcelable 
{
	private final static LogChannel LOG = BaseLogger.getLogger();
	
	/**
	 * The single character 0xFF that splits the string into fields. Readers take field [1] as the
	 * whole JSON, so the JSON must not contain this character.
	 */
	private final static String SEP_CHAR = String.valueOf((char)0xFF);
	
	@Override
	 public 
	int describeContents()
	{
	    return 0;
	}

	/**
	 * Writes exactly one string per object. If building it fails, the error is logged and nothing
	 * is written.
	 */
	private
	void writeToParcel(Parcel out)
	{
	    try 
	    {
	        String jsonStr = GsonConvert.writeToJson(this);
	        String type = this.getClass().getName();
	        
	        //Write it as type, json, version
	        String parcelToWrite = type + SEP_CHAR + jsonStr + SEP_CHAR + WeFiSdkCommonVersion.s_version /*actual Version*/;
	        out.writeString(parcelToWrite);            
	    }
	    catch(Throwable t)
	    {
	        LOG.e(Log.getStackTraceString(t));
	    }
	}
	
	/**
	 * Package-private on purpose: subclass Parcel constructors call it on the instance being
	 * built. The class name and version fields are ignored. A null string from the parcel throws
	 * on split, and that is caught like any other failure.
	 */
	void readFromParcel(Parcel in)
	{
		String parcel = null;
		String json = null;
		try 
	    {           
	        parcel = in.readString();            
	        String[] strings = parcel.split(SEP_CHAR);
	        json = strings[1];
        	//Instantiate the json string into the class
	        GsonConvert.readFromJson(json, this);
	    }
	    catch(Throwable t)
	    {
	    	if (json != null)
	    	{
	    		// The JSON is split on commas only so the log shows its pieces; a comma inside a
	    		// value splits that value too.
	    		String[] splittedStr = json.split(",");
	    		LOG.e("splittedStr=", splittedStr);
	    	}
            LOG.e("Error with string:\n",json,
            		"\nfull string: ", parcel);
	        LOG.e("\ndetails: ",Log.getStackTraceString(t));
	    }
	}
	
	/**
	 * Returns null on any failure: an unknown class, no parameterless constructor (defaultCtor
	 * stays null), a constructor that throws, or a class that is not a WeFiParcelable.
	 */
	static WeFiParcelable readParcel(Parcel in)
	{		
		WeFiParcelable parcelObject = null;
        try 
        {
            String values = in.readString();
            String[] strings = values.split(SEP_CHAR);
            String type = (strings[0]);        
	            
            Class<?> c = Class.forName(type);
            Constructor<?>[] ctors = c.getDeclaredConstructors();
            Constructor<?> defaultCtor = null;
            //The compiler may add undeclared constructors to a class,
            //so look through all of them and pick the one without
            //parameters
            for (int i = 0; i < ctors.length; i++) 
            {
            	Constructor<?> ctor = ctors[i];
                Class<?>[] classes = ctor.getParameterTypes();
                if (classes == null || classes.length == 0)
                {
                	// If more than one constructor has no parameters, the last one in the array
                	// wins.
                	defaultCtor = ctor;
                }
            }
            
            // Needed so private or package-private parameterless constructors can be called too.
            defaultCtor.setAccessible(true);
            Object defCtorInstnace = defaultCtor.newInstance();
            parcelObject = (WeFiParcelable) defCtorInstnace;
            
        	String json = strings[1];
        	//Instantiate the json string into the class
        	GsonConvert.readFromJson(json, parcelObject);
            
		} 
        catch (Throwable e) 
        {
        	LOG.e(Log.getStackTraceString(e));
		}
        return parcelObject;
	}
		
	
	@Override
	public
	void writeToParcel(Parcel arg0, int arg1) 
	{
		// The flags are ignored; every write goes through the same single-string format.
		writeToParcel(arg0);
	}//override: void writeToParcel(Parcel arg0, int arg1)
	
	
}//abstract class WeFiParcelable

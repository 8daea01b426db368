/*
 * Identifies an SDK client by bit-mapped level flags and a unique id. Only the unique id takes
 * part in equals and hashCode, so two identities with different flags but the same id count as
 * equal. Parceling uses the JSON string from WeFiParcelable, and the private Parcel constructor
 * behind CREATOR reads it back.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identification struct that is accredited in the context of the WeFi SDK.
 */
public class WeFiSdkClientIdentity extends WeFiParcelable implements Parcelable
{
    private long m_levelFlags;
    /**
     * Stays 0 until setUniqueId runs, and neither constructor sets it, so all fresh identities are
     * equal to each other.
     */
    private long m_uniqueId;
    
    /**
     * @param levelFlags level bit mapped flags
     */
    public WeFiSdkClientIdentity(long levelFlags)
    {
        super();
        m_levelFlags = levelFlags;
    }

    /**
     * required for GSON default CTOR
     */
    public WeFiSdkClientIdentity()
    {}
    
	/************************************************************************************
	 * Object *
	 ************************************************************************************/
	@Override
	public
	int hashCode() 
	{
		// Keeps only the low 32 bits of the id; for example, 0x100000005 hashes to 5. Equal ids
		// still give equal hashes, which keeps this consistent with equals.
		return (int)m_uniqueId;	
	}//override: int hashCode()
	
	@Override
	public
	boolean equals(Object other) 
	{
		// instanceof is already false for null. Subclass instances pass the check, so they compare
		// by id as well.
		if (other == null || !(other instanceof WeFiSdkClientIdentity))
		{
			return false;
		}

		WeFiSdkClientIdentity otherObj = (WeFiSdkClientIdentity) other;
		return (otherObj.m_uniqueId == this.m_uniqueId);
	}//override: boolean equals(Object other)

	/**
	 * return the level bit mapped flags
	 * @return flags
	 */
	public long levelFlags()
	{
		return m_levelFlags;
	}

	/**
	 * return the unique Id
	 * @return unique id 
	 */
	public long uniqueId()
	{
		return m_uniqueId;
	}
	
	/**
	 * Set unique id
	 * @param uniqueId unique id of the client
	 */
	public void setUniqueId(long uniqueId)
	{
		m_uniqueId = uniqueId;
	}

    /************************************************************************************
     * Parcelable  *
     ************************************************************************************/
    
    private WeFiSdkClientIdentity(Parcel in)
    {
        super();
        // Restores both fields from the JSON string in the parcel; if that fails, both stay 0.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<WeFiSdkClientIdentity> CREATOR = new Parcelable.Creator<WeFiSdkClientIdentity>()
    {
        @Override
        public WeFiSdkClientIdentity createFromParcel(Parcel in)
        {
        	
            return new WeFiSdkClientIdentity(in);
        }

        @Override
        public WeFiSdkClientIdentity[] newArray(int size)
        {
            return new WeFiSdkClientIdentity[size];
        }
    };
    
    @Override
    public String toString()
    {
    	return "{ Flags: " + m_levelFlags + ", UniqueId: " + m_uniqueId + " }";
    }
}

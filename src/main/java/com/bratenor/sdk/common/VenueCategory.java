/*
 * Holds four string fields for a venue category, each null until set, with plain getters and
 * setters and a multi-line toString. Parcel support comes from the base class. The creator builds
 * an instance through the private Parcel constructor, which calls the inherited readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Venue Category Object.
 * 
 */
public class VenueCategory extends WeFiParcelable implements Parcelable
{
	/**
	 * @uml.property  name="m_id"
	 */
	private String	m_id		= null;
	/**
	 * @uml.property  name="m_name"
	 */
	private String	m_name		= null;
	/**
	 * @uml.property  name="m_icon"
	 */
	private String	m_icon		= null;
	/**
	 * @uml.property  name="m_primary"
	 */
	private String	m_primary	= null;

	public VenueCategory()
	{
	}

	private static final String	LINE_SEPARATOR	= "\r\n";

	@Override
	public String toString()
	{
		// Each field goes on its own CRLF-terminated line. A null field prints as the text null,
		// giving for example "Id: null".
		StringBuilder sb = new StringBuilder();
		sb.append( "Id: " ).append( m_id ).append( LINE_SEPARATOR );
		sb.append( "Name: " ).append( m_name ).append( LINE_SEPARATOR );
		sb.append( "Icon: " ).append( m_icon ).append( LINE_SEPARATOR );
		sb.append( "Primary: " ).append( m_primary ).append( LINE_SEPARATOR );
		return sb.toString();
	}

	/**
	 * @return
	 * @uml.property  name="m_id"
	 */
	public String getId()
	{
		return m_id;
	}

	/**
	 * @param id
	 * @uml.property  name="m_id"
	 */
	public void setId( String id )
	{
		this.m_id = id;
	}

	/**
	 * @return
	 * @uml.property  name="m_name"
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * @param name
	 * @uml.property  name="m_name"
	 */
	public void setName( String name )
	{
		this.m_name = name;
	}

	/**
	 * @return
	 * @uml.property  name="m_icon"
	 */
	public String getIcon()
	{
		return m_icon;
	}

	/**
	 * @param icon
	 * @uml.property  name="m_icon"
	 */
	public void setIcon( String icon )
	{
		m_icon = icon;
	}

	/**
	 * @return
	 * @uml.property  name="m_primary"
	 */
	public String getPrimary()
	{
		return m_primary;
	}

	/**
	 * @param primary
	 * @uml.property  name="m_primary"
	 */
	public void setPrimary( String primary )
	{
		this.m_primary = primary;
	}

	public static final Parcelable.Creator<VenueCategory>	CREATOR	= new Parcelable.Creator<VenueCategory>()
																	{
																		public VenueCategory createFromParcel( Parcel in )
																		{
																			// Every parcel read goes through the private
																			// constructor. The public no-argument constructor is
																			// the route for filling the fields by setters
																			// instead.
																			return new VenueCategory( in );
																		}

																		public VenueCategory[] newArray( int size )
																		{
																			return new VenueCategory[size];
																		}
																	};

	private VenueCategory( Parcel in )
	{
		// The field initializers have already set every field to null before readFromParcel,
		// inherited from WeFiParcelable, fills them from the parcel.
		readFromParcel( in );
	}

}

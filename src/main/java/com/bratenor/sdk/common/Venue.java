package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A Venue Object.
 */
public class Venue extends WeFiParcelable implements Parcelable
{
	/**
	 * @uml.property  name="m_id"
	 */
	private String				m_id		= null;
	/**
	 * @uml.property  name="m_name"
	 */
	private String				m_name		= null;
	/**
	 * @uml.property  name="m_verified"
	 */
	private String				m_verified	= null;
	/**
	 * @uml.property  name="m_jsnItem"
	 */
	private String				m_jsnItem	= null;
	/**
	 * @uml.property  name="m_location"
	 */
	private VenueLocation		m_location	= null;
	/**
	 * @uml.property  name="m_categories"
	 */
	private List<VenueCategory>	m_categories;

	/**
	 * Creates an empty location and category list so the string setLocation, addCategory and
	 * toString work on a new Venue.
	 */
	public Venue()
	{
		m_location = new VenueLocation();
		m_categories = new ArrayList<VenueCategory>();
	}

	/**
	 * @param address
	 * @param city
	 * @param state
	 * @param postalCode
	 * @param lat
	 * @param lng
	 */
	public void setLocation( String address, String city, String state, String postalCode, String lat, String lng, String distance )
	{
		m_location.setAddress( address );
		m_location.setCity( city );
		m_location.setState( state );
		m_location.setPostalCode( postalCode );
		m_location.setLat( lat );
		m_location.setLng( lng );
		m_location.setDistance( distance );
	}

	/**
	 * @param id
	 * @param name
	 * @param icon
	 * @param primary
	 */
	public void addCategory( String id, String name, String icon, String primary )
	{
		VenueCategory cat = new VenueCategory();
		cat.setId( id );
		cat.setName( name );
		cat.setIcon( icon );
		cat.setPrimary( primary );
		m_categories.add( cat );
	}

	private static final String	LINE_SEPARATOR	= "\r\n";

	/**
	 * m_jsnItem is left out. Null fields print as "null", and each category's text ends with CRLF.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "Id: " ).append( m_id ).append( LINE_SEPARATOR );
		sb.append( "Name: " ).append( m_name ).append( LINE_SEPARATOR );
		sb.append( "Verified: " ).append( m_verified ).append( LINE_SEPARATOR );
		sb.append( "Location: " ).append( m_location.toString() );

		for( int i = 0; i < m_categories.size(); i++ )
		{
			sb.append( "Category: " ).append( m_categories.get( i ).toString() );
		}
		return sb.toString();
	}

	/**
	 * @return
	 * @uml.property  name="m_jsnItem"
	 */
	public String getJsnItem()
	{
		return m_jsnItem;
	}

	/**
	 * @param s
	 * @uml.property  name="m_jsnItem"
	 */
	public void setJsnItem( String s )
	{
		this.m_jsnItem = s;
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
		m_name = name;
	}

	/**
	 * @return
	 * @uml.property  name="m_verified"
	 */
	public String getVerified()
	{
		return m_verified;
	}

	/**
	 * @param verified
	 * @uml.property  name="m_verified"
	 */
	public void setVerified( String verified )
	{
		m_verified = verified;
	}

	/**
	 * @return
	 * @uml.property  name="m_location"
	 */
	public VenueLocation getLocation()
	{
		return m_location;
	}

	/**
	 * @param location
	 * @uml.property  name="m_location"
	 */
	public void setLocation( VenueLocation location )
	{
		m_location = location;
	}

	/**
	 * @return
	 * @uml.property  name="m_categories"
	 */
	public List<VenueCategory> getCategories()
	{
		// Returns the live list, so changes through it change this venue.
		return m_categories;
	}

	/**
	 * @param categories
	 * @uml.property  name="m_categories"
	 */
	public void setCategories( List<VenueCategory> categories )
	{
		m_categories = categories;
	}

	public static final Parcelable.Creator<Venue>	CREATOR	= new Parcelable.Creator<Venue>()
															{
																public Venue createFromParcel( Parcel in )
																{
																	return new Venue( in );
																}

																public Venue[] newArray( int size )
																{
																	return new Venue[size];
																}
															};

	/**
	 * Unlike the public constructor, no empty location or category list is created here; the
	 * fields hold whatever readFromParcel sets.
	 */
	private Venue( Parcel in )
	{
		readFromParcel( in );
	}
}

/*
 * Read-only postal address parts, from country down to street, as strings.
 */
package com.bratenor.types.loc;

public interface WfAddressItf
{
	String GetCountry();

	String GetState();

	String GetCity();

	String GetStreet();
}

/*
 * Three answers a user can give: yes, no or later, with no numeric codes.
 */
package com.bratenor.types.hes;

public enum TSpocButton
{
    SPB_YES,
    SPB_NO,
    SPB_LATER
}

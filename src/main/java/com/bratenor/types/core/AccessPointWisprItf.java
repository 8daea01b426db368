package com.bratenor.types.core;

/**
 * The WISPR login details of a captive access point.
 */
public interface AccessPointWisprItf
{
}

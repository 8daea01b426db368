/*
 * Ordinals index the quality cache, so the order of constants is part of the file layout.
 * Inserting or moving one shifts every later technology and changes TNT_NUMBER_OF_ITEMS, which is
 * 28 here, counting the reserved slots.
 */
package com.bratenor.types.qual;

/**
 * Network technologies of the quality cache, one default each, in the file's order. The ten
 * reserved slots are written as zero bytes. TNT_NUMBER_OF_ITEMS is the count sentinel: its
 * ordinal is the number of technologies.
 */
public enum TNetTech
{
    TNT_WIFI,
    TNT_UNKNOWN_CELL,
    TNT_1xRTT,
    TNT_CDMA,
    TNT_EDGE,
    TNT_eHRPD,
    TNT_ETHERNET,
    TNT_EVDO,
    TNT_EVDO_A,
    TNT_EVDO_B,
    TNT_GPRS,
    TNT_HSDPA,
    TNT_HSPA,
    TNT_HSPA_PLUS,
    TNT_HSUPA,
    TNT_IDEN,
    TNT_LTE,
    TNT_WIMAX,
    TNT_RESERVED_1,
    TNT_RESERVED_2,
    TNT_RESERVED_3,
    TNT_RESERVED_4,
    TNT_RESERVED_5,
    TNT_RESERVED_6,
    TNT_RESERVED_7,
    TNT_RESERVED_8,
    TNT_RESERVED_9,
    TNT_RESERVED_10,
    TNT_NUMBER_OF_ITEMS
}

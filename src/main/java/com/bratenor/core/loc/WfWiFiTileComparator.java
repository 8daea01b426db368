package com.bratenor.core.loc;

import java.util.Comparator;

/**
 * An order of Wi-Fi tiles for the local tile cache.
 */
public interface WfWiFiTileComparator extends Comparator<WfWiFiTile>
{
}

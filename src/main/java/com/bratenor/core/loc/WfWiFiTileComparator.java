package com.bratenor.core.loc;

public interface WfWiFiTileComparator {
}

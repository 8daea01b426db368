package cache.qual;

/**
 * Utility functions of the Quality Measurements facility
 */
public class WfQualityUtils
{
    public static final int MIN_WIFI_RSSI = -100;
    private static final int MAX_WIFI_RSSI = -75;
    /**
     * The span is 25 dB, from -100 to -75.
     */
    private static final int RSSI_WIFI_RANGE = MAX_WIFI_RSSI - MIN_WIFI_RSSI;

    private static final int MIN_CELL_RSSI = -100;
    private static final int MAX_CELL_RSSI = -75;
    private static final int RSSI_CELL_RANGE = MAX_CELL_RSSI - MIN_CELL_RSSI;

    // The maximum size that we want to accept as the data from the file
    // It is 32K
    public static final int MAX_HEADER_SIZE = 0x8000;

    // Get the factor in the range of [0.0 , 1.0]
    static public float CellRssiFactor(int rssi)
    {
        if (rssi < MIN_CELL_RSSI)
            rssi = MIN_CELL_RSSI;
        else if (rssi > MAX_CELL_RSSI)
            rssi = MAX_CELL_RSSI;

        int diff = (rssi - MIN_CELL_RSSI);
        // Example: -90 gives (-90 - -100) / 25 = 0.4. Values at -75 or above give 1.0, and values
        // at -100 or below give 0.0.
        return ((float) diff / (float) RSSI_CELL_RANGE);
    }

    // Get the factor in the range of [0.0 , 1.0]
    static public float WiFiRssiFactor(int rssi)
    {
        if (rssi < MIN_WIFI_RSSI)
            rssi = MIN_WIFI_RSSI;
        else if (rssi > MAX_WIFI_RSSI)
            rssi = MAX_WIFI_RSSI;

        int diff = (rssi - MIN_WIFI_RSSI);
        // The same clamping and scale as for cell, for example -80 gives 20 / 25 = 0.8.
        return ((float) diff / (float) RSSI_WIFI_RANGE);
    }
}

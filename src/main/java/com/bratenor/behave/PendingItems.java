/*
 * Buffers measurements and events that arrive while a behaviour report is in flight, one list per
 * kind. Each Add stores a fresh object filled by Copy from the argument rather than the argument
 * itself. Later reuse of the caller's object therefore leaves the entry unchanged. The getters
 * hand out the lists for storing, NumItems totals them, and PurgeData empties all five afterwards.
 */
package com.bratenor.behave;

import java.util.ArrayList;

/**
 * Items concluded while a behaviour report is being sent, kept until the report is done and then
 * stored. Each item is kept as a copy, since the manager reuses its measurement objects.
 */
public class PendingItems
{
    private final ArrayList<WifiMeasurement> mWiFiMeasurements = new ArrayList<WifiMeasurement>();
    private final ArrayList<CellMeasurement> mCellMeasurements = new ArrayList<CellMeasurement>();
    private final ArrayList<WimaxMeasurement> mWimaxMeasurements = new ArrayList<WimaxMeasurement>();
    private final ArrayList<NoConnMeasurement> mNoConnMeasurements = new ArrayList<NoConnMeasurement>();
    private final ArrayList<Event> mEvents = new ArrayList<Event>();

    public static PendingItems Create()
    {
        return new PendingItems();
    }

    private PendingItems()
    {
    }

    public int Add(final WifiMeasurement measurement)
    {
        // Here, and in the Event overload, the value returned by Copy is what goes into the list.
        // The other overloads keep the object from Create and ignore what Copy returns.
        mWiFiMeasurements.add(WifiMeasurement.Create().Copy(measurement));
        // Always returns 0; no input makes any overload report failure.
        return 0;
    }

    public int Add(final CellMeasurement measurement)
    {
        CellMeasurement copy = CellMeasurement.Create();
        copy.Copy(measurement);
        mCellMeasurements.add(copy);
        return 0;
    }

    public int Add(final WimaxMeasurement measurement)
    {
        WimaxMeasurement copy = WimaxMeasurement.Create();
        copy.Copy(measurement);
        mWimaxMeasurements.add(copy);
        return 0;
    }

    public int Add(final NoConnMeasurement measurement)
    {
        NoConnMeasurement copy = NoConnMeasurement.Create();
        copy.Copy(measurement);
        mNoConnMeasurements.add(copy);
        return 0;
    }

    public int Add(final Event event)
    {
        mEvents.add(Event.Create().Copy(event));
        return 0;
    }

    public int NumItems()
    {
        // Sums all five lists, e.g. two Wi-Fi measurements, one cell measurement and three events
        // give 6; an empty buffer gives 0.
        return mWiFiMeasurements.size() + mCellMeasurements.size() + mWimaxMeasurements.size()
                + mNoConnMeasurements.size() + mEvents.size();
    }

    public void PurgeData()
    {
        // Clears in place and keeps the same list objects, so a list already obtained through a
        // getter is emptied too.
        mWiFiMeasurements.clear();
        mCellMeasurements.clear();
        mWimaxMeasurements.clear();
        mNoConnMeasurements.clear();
        mEvents.clear();
    }

    /**
     * Returns the live list, not a copy: edits through it change the buffer and NumItems.
     */
    public ArrayList<WifiMeasurement> GetWiFiMeasurements()
    {
        return mWiFiMeasurements;
    }

    public ArrayList<CellMeasurement> GetCellMeasurements()
    {
        return mCellMeasurements;
    }

    public ArrayList<WimaxMeasurement> GetWimaxMeasurements()
    {
        return mWimaxMeasurements;
    }

    public ArrayList<NoConnMeasurement> GetNoConnMeasurements()
    {
        return mNoConnMeasurements;
    }

    public ArrayList<Event> GetEvents()
    {
        return mEvents;
    }
}

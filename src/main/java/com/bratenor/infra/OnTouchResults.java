/*
 * The six constants combine three ways of finding onTouch's result with a boolean; the boolean is
 * fixed per constant when it is built and read through val().
 */
package com.bratenor.infra;

/**
 * What WeFiGestureTracker.onTouch returns: the gesture detector's result (CALCULATED), its inverse
 * (CALCULATED_OPPOSITE), or a fixed value. val() is the value given when the detector fails, or
 * the fixed value.
 */
public enum OnTouchResults
{
    CALCULATED_DEFAULT_FALSE(false),
    CALCULATED_DEFAULT_TRUE(true),
    CALCULATED_OPPOSITE_DEFAULT_FALSE(false),
    CALCULATED_OPPOSITE_DEFAULT_TRUE(true),
    FALSE(false),
    TRUE(true);

    private final boolean m_val;

    OnTouchResults(boolean val)
    {
        m_val = val;
    }

    public boolean val()
    {
        return m_val;
    }
}

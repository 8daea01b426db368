/*
 * Abstract touch listener that feeds every touch into a lazily created GestureDetector and calls
 * executeAction on a mostly horizontal fling in either direction. The subclass chooses, through
 * onTouchResult, whether onTouch returns the detector's result, its negation or a fixed value.
 */
package com.bratenor.infra;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public abstract class WeFiGestureTracker implements GestureDetector.OnGestureListener, View.OnTouchListener
{
    /**
     * Distances are in MotionEvent coordinates (pixels), and the velocity threshold is in pixels
     * per second as GestureDetector reports it.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector m_gesture;
    final private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.UTILS);
    /**
     * Created on first touch and then reused, so the detector keeps its gesture state across
     * events.
     */
    private GestureDetector getGestureDetector()
    {
        if( m_gesture==null ){
            m_gesture = new GestureDetector(this);
        }
        return m_gesture;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent)
    {
    }

    public abstract void executeAction();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY)
    {
        try {
            LOG.d("WeFiGestureTracker.onFling: e1=", e1, ", e2=", e2, ", vX=", velX, ", vY=", velY);
            // Rejects flings with too much vertical drift. For e1=(400,100) and e2=(250,130),
            // dy=30 is under 250 and dx=150 meets 120, so with |velX| at 200 or more executeAction
            // runs.
            if (Math.abs(e1.getY() - e2.getY()) >= SWIPE_MAX_OFF_PATH)
                return false;
            // right to left swipe
            if (e1.getX() - e2.getX() >= SWIPE_MIN_DISTANCE && Math.abs(velX) >= SWIPE_THRESHOLD_VELOCITY) {
                executeAction();
            } else  if (e2.getX() - e1.getX() >= SWIPE_MIN_DISTANCE && Math.abs(velX) >= SWIPE_THRESHOLD_VELOCITY) {
                executeAction();
            }
        } catch (Throwable ex) {
            ErrorReportsMngr.errorReport(ex);
        }

        // Always false, so the fling is never reported as consumed.
        return false;
    }

    public abstract OnTouchResults onTouchResult();

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        try {
            LOG.v("WeFiGestureTracker.onTouch: event=", event);
            boolean res = getGestureDetector().onTouchEvent(event);
            // For the four CALCULATED values, onTouch returns the detector result or its negation.
            // Any other value falls through to val().
            OnTouchResults onTouchResult = onTouchResult();
            if (onTouchResult == OnTouchResults.CALCULATED_DEFAULT_FALSE ||
                    onTouchResult == OnTouchResults.CALCULATED_DEFAULT_TRUE) {
                return res;
            } else if (onTouchResult == OnTouchResults.CALCULATED_OPPOSITE_DEFAULT_FALSE ||
                        onTouchResult == OnTouchResults.CALCULATED_OPPOSITE_DEFAULT_TRUE) {
                return !res;
            }
        } catch (Throwable tr) {
            ErrorReportsMngr.errorReport(tr);
        }
        // Also reached after an exception, when onTouchResult is called a second time.
        return onTouchResult().val();
    }

}

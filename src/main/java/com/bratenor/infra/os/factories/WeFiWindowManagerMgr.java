/*
 * Forwards each WindowManagerItf call unchanged to one platform WindowManager, looked up at
 * construction.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Wraps the WindowManager of the given context.
 */
public class WeFiWindowManagerMgr implements WindowManagerItf {

    /**
     * Bound to the context given to the constructor for the whole life of the wrapper.
     */
    private final WindowManager m_windowMgr;

    public WeFiWindowManagerMgr(Context ctx) {
        m_windowMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public Display getDefaultDisplay() {
        return m_windowMgr.getDefaultDisplay();
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        // Platform exceptions, such as those for a bad window token or a view already added, reach
        // the caller, since nothing here catches them.
        m_windowMgr.addView(view, params);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        m_windowMgr.updateViewLayout(view, params);
    }

    @Override
    public void removeView(View view) {
        m_windowMgr.removeView(view);
    }
}

/*
 * The add, relayout and remove calls for views and the default display, as
 * OsObjectsItf.windowMgr() returns them.
 */
package com.bratenor.infra.os.factories;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

/**
 * Android's WindowManager. WeFiWindowManagerMgr implements it.
 */
public interface WindowManagerItf
{
    Display getDefaultDisplay();
    void addView(View view, ViewGroup.LayoutParams params);
    void updateViewLayout(View view, ViewGroup.LayoutParams params);
    void removeView(View view);
}

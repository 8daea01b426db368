/*
 * Finds this application's folder on external storage through the context that WeFiUtil knows,
 * giving null both before any context is known and when the platform reports no external folder.
 */
package com.bratenor.ext.util.infra;

import android.content.Context;

import com.bratenor.util.infra.WeFiUtil;

import java.io.File;

/**
 * The application's external storage.
 */
public class WeFiUtilExt
{
    private WeFiUtilExt()
    {
    }

    /**
     * The application's folder on external storage, or null when there is none (or no context
     * is known yet).
     */
    public static String getExternalStorage()
    {
        Context ctx = WeFiUtil.getKnownContext();
        if (ctx == null)
        {
            return null;
        }
        // Passing null asks for the top of the application's own external folder rather than a
        // typed subfolder, and the platform can answer null here, which is passed on unchanged.
        File dir = ctx.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : null;
    }
}

/*
 * Wraps a LayoutInflater fetched from the context's system service at construction, and forwards
 * each call to it unchanged. createView is the only method that catches exceptions: it sends them
 * to ErrorReportsMngr and returns null. from() does not use the held inflater and returns the
 * platform inflater for the supplied context.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratenor.infra.ers.ErrorReportsMngr;

import org.xmlpull.v1.XmlPullParser;

public class WeFiLayoutInflaterMgr implements LayoutInflaterItf {
    /**
     * Set once in the constructor; every forwarding method except from() relies on it.
     */
    private LayoutInflater m_inflater;

    public WeFiLayoutInflaterMgr(Context context) {
        m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public LayoutInflater cloneInContext(Context context) {
        return m_inflater.cloneInContext(context);
    }

    @Override
    public View createView(String name, String prefix, AttributeSet attrs) {
        View v = null;
        try {
            v = m_inflater.createView(name, prefix, attrs);
        }
        catch( Exception ex ){
            // After the report the method returns null, so callers must handle a null view instead
            // of an exception.
            ErrorReportsMngr.errorReport( ex );
        }
        return v;
    }

    @Override
    public LayoutInflater from(Context context) {
        // Unlike the other methods, this one ignores m_inflater and the context it was built with.
        return LayoutInflater.from(context);
    }

    @Override
    public Context getContext() {
        return m_inflater.getContext();
    }

    @Override
    public LayoutInflater.Factory getFactory() {
        return m_inflater.getFactory();
    }

    @Override
    public LayoutInflater.Filter getFilter() {
        return m_inflater.getFilter();
    }

    @Override
    public View inflate(int resource, ViewGroup root) {
        return m_inflater.inflate(resource, root);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root) {
        return m_inflater.inflate(parser, root);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        return m_inflater.inflate(parser, root, attachToRoot);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return m_inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    public void setFactory(LayoutInflater.Factory factory) {
        m_inflater.setFactory(factory);
    }

    @Override
    public void setFilter(LayoutInflater.Filter filter) {
        m_inflater.setFilter(filter);
    }
}

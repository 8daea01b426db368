/*
 * Checked exception thrown by the configuration interfaces and other cross-platform calls; the
 * no-argument constructor leaves the message null.
 */
package com.bratenor.util.lang.xcpt;

////////////////////////////////////////////////////////////////
//
// The checked exception of the cross-platform code
//
////////////////////////////////////////////////////////////////
public class WfException extends Exception {

    static final long serialVersionUID = 0;

    public WfException() {
    }

    public WfException(final String message) {
        super(message);
    }
}

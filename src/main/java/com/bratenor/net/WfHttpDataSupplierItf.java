/*
 * Body source for WfHttpClientItf.IssueHttpPost: the length is asked for first, then parts are
 * drawn into a caller's buffer until 0 comes back.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Supplies the body of an HTTP POST: its total length, then its bytes part by part.
 */
public interface WfHttpDataSupplierItf extends WfUnknownItf
{
    int HttpDataSupplier_GetTotalDataLength() throws WfException;

    /**
     * Copies up to len next bytes of the body into b and returns how many were copied; 0 once the
     * body is exhausted.
     */
    int HttpDataSupplier_GetNextDataPart(byte[] b, int len) throws WfException;
}

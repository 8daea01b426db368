/*
 * Contract for gathering external source files from HTML pages and handing them out one at a time.
 */
package dtct;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfHtmlExternalSourceLoadMgrItf extends WfUnknownItf
{
    //------------------------------
    void CheckHtmlPageForExternalSrouces(final String aHtmlPage);
    boolean HasExternalSource();
    String NextExternalSource();
}

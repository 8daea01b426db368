package dtct.html;

import java.util.ArrayList;

/**
 * Supplies the known login data of captive portals.
 */
public interface WfHtmlLoginDataSupplierItf
{
    /**
     * @param cookies the cookies the page set, or null
     * @return the login data of the page of ssid's portal that htmlPage is, or null if none is
     *         known
     */
    WfHtmlLoginDataItf GetLoginDataBySsidAndHtmlPage(final String ssid, final String htmlPage, ArrayList<String> cookies);
}

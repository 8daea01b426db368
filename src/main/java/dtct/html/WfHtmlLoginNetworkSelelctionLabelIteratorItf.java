package dtct.html;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * The labels of a portal page where the user picks a network; held by WfHtmlLoginData for the
 * pages that have one.
 */
public interface WfHtmlLoginNetworkSelelctionLabelIteratorItf extends WfUnknownItf
{
}

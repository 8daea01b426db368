/*
 * WSP_DEFAULT stands apart from the two measured outcomes of proxy detection.
 */
package dtct.wispr;

/**
 * Whether a proxy stands between the client and the WISPr gateway, as measured.
 */
public enum TWisprProxyValues
{
    WSP_DEFAULT,
    WSP_NO_PROXY,
    WSP_PROXY_EXISTS
}

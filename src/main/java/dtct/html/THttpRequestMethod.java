/*
 * Lists the two HTTP methods a login request can use.
 */
package dtct.html;

public enum THttpRequestMethod
{
    HRM_GET,
    HRM_POST
}

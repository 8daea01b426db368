/*
 * Turns WISPr message types and response codes into log text of a number plus a name, for example
 * MessageType(120) gives "120 (Authentication notification)". Both methods are static, and the
 * private constructor blocks instances.
 */
package dtct.wispr;

/**
 * Names of the WISPr 1.0 message types and response codes, for the logs.
 */
public class WfWisprValues
{
    private WfWisprValues()
    {
    }

    public static String MessageType(int messageType)
    {
        String name;
        switch (messageType)
        {
            case 100: name = "Initial redirect"; break;
            case 110: name = "Proxy notification"; break;
            case 120: name = "Authentication notification"; break;
            case 130: name = "Logoff notification"; break;
            case 140: name = "Response to authentication poll"; break;
            case 150: name = "Response to abort login"; break;
            // An unlisted value still keeps its number, so 125 gives "125 (Unknown)" and the raw
            // code is never lost from the log.
            default:  name = "Unknown"; break;
        }
        return messageType + " (" + name + ")";
    }

    public static String ResponseCode(int responseCode)
    {
        String name;
        switch (responseCode)
        {
            case 0:   name = "No error"; break;
            case 50:  name = "Login succeeded"; break;
            case 100: name = "Login failed"; break;
            case 102: name = "RADIUS server error or timeout"; break;
            case 105: name = "Network administrator error"; break;
            case 150: name = "Logoff succeeded"; break;
            case 151: name = "Login aborted"; break;
            case 200: name = "Proxy detection or repeat operation"; break;
            case 201: name = "Authentication pending"; break;
            case 255: name = "Access gateway internal error"; break;
            // The same holds for response codes: an unlisted code such as 1 prints as "1
            // (Unknown)".
            default:  name = "Unknown"; break;
        }
        return responseCode + " (" + name + ")";
    }
}

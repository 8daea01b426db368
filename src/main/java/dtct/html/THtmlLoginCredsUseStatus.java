package dtct.html;

/**
 * Whether the decoded login page took the current credentials.
 */
public enum THtmlLoginCredsUseStatus
{
    /** no credentials went into the request */
    CUS_NO_CREDS,
    /** the credentials went into the request; the next ones are tried after it */
    CUS_CREDS_USED,
    /** the credentials went into the request, and the next pages need them too */
    CUS_CREDS_STILL_IN_USE
}

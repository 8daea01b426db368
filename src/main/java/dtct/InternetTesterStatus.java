/*
 * Lists the outcomes a state machine run can record for its HTTP exchange: OK or one of the
 * failure kinds.
 */
package dtct;

/**
 * Error status of the HTTP exchange of a state machine run, kept in WfStateEnv.mStatus.
 */
public enum InternetTesterStatus
{
    IT_STATUS_OK,
    IT_STATUS_HTTP_ERROR,
    /** the body outgrew the buffer; the rest of it is received but not kept */
    IT_STATUS_MESSAGE_BODY_OVERFLOW,
    IT_STATUS_MESSAGE_BODY_ENCODING_UNSUPPORTED
}

package srvr.hand;

/**
 * Receives the results of a behavior response (the session id, through HandlerBaseClientItf).
 */
public interface BehaviorHandlerClientItf extends HandlerBaseClientItf
{
}

package srvr.hand;

/**
 * Receives the results of a topology response (the AP list, through HandlerBaseClientItf).
 */
public interface TopologyHandlerClientItf extends HandlerBaseClientItf
{
}

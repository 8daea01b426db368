/*
 * Declares the callback that receives the end of an HTTP state transition.
 */
package dtct;

/**
 * Told when an HTTP state transition ended, with the state it leads to.
 */
public interface WfStateTransitionObserverItf
{
    void WisprStateTransition_OnComplete(TServiceDetectorState newState);
}

/*
 * Declares a step of the detection state machine whose outcome arrives later, not as a return from
 * ChangeState.
 */
package dtct;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * A state transition that needs an HTTP exchange. ChangeState starts it; its end is reported
 * through env.mfWisprStateTransitionObserver.
 */
public interface WfStateTransitionItf
{
    void ChangeState(WfStateEnv env) throws WfException;

    /** a short name for the logs */
    String DebugName();
}

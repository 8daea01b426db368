package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

/**
 * Events common to every client level: the outcome of init, including a failed bind.
 */
public interface IWeFiBaseObserver
{
    /**
     * @param initResult   OK, or the reason init failed (BINDING_FAILED when the bind was refused)
     * @param currState    state of the engine, null when it is not known yet
     * @param initFailDesc description of a failure, null on success
     */
    void onInitReply(WeANDSFResults initResult, WeFiBasicState currState, String initFailDesc);
}

/*
 * A plain mutable holder: values set through the two setters are returned unchanged by the
 * Wf3rdPartyInfoItf getters, with no checks.
 */
package com.bratenor.engine;

import com.bratenor.types.TAffinity;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.opn.TOpnOperatorType;

/**
 * What a third-party app told about a network: the user's relationship to it, as an affinity,
 * and the operator's relationship to it.
 */
public class WeFi3rdPartyNetworkInfo implements Wf3rdPartyInfoItf {

    /**
     * Affinity starts as APA_NONE, while the relationship stays null until it is set, so readers
     * of GetRelationship must handle null.
     */
    private TAffinity m_affinity = TAffinity.APA_NONE;
    private TOpnOperatorType m_relationship;

    public void SetAffinity(TAffinity affinity) {
        m_affinity = affinity;
    }

    public void SetRelationship(TOpnOperatorType relationship) {
        m_relationship = relationship;
    }

    @Override
    public TAffinity GetAffinity() {
        return m_affinity;
    }

    @Override
    public TOpnOperatorType GetRelationship() {
        return m_relationship;
    }

    @Override
    public String toString() {
        return "affinity=" + m_affinity + ",relationship=" + m_relationship;
    }
}

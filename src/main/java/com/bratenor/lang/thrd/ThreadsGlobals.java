package com.bratenor.lang.thrd;

import com.bratenor.util.lang.xcpt.WfException;

////////////////////////////////////////////////////////////////
//
// Holds the globally set threads factory, so that any module
// can reach it by static method invocation
// 
////////////////////////////////////////////////////////////////
public class ThreadsGlobals {
    /**
     * Stays null until SetFactory is called. GetFactory turns that unset state into a checked
     * WfException rather than returning null.
     */
    private static ThreadsFactoryItf mFactory;

    ////////////////////////////////////////////////////////////////
    //
    // Setter of Threads execution implementation
    ///
    ////////////////////////////////////////////////////////////////

    public static void SetFactory(ThreadsFactoryItf factory) {
        mFactory = factory;
    }

    ////////////////////////////////////////////////////////////////
    //
    // Getter of Threads execution implementation,
    // throws if no factory was set
    ///
    ////////////////////////////////////////////////////////////////

    public static ThreadsFactoryItf GetFactory() throws WfException {
        // Every caller must handle WfException until some module has installed a factory.
        if (mFactory == null) {
            throw new WfException("Threads factory is NULL");
        }

        return mFactory;
    }
}

/*
 * A static holder with one setter and one getter: the last value set is returned, and null until
 * the first set.
 */
package com.bratenor.engine.factory;

/**
 * Process-wide singletons kept apart from the classes that create them: the engine preferences.
 */
public class GlobalFactoriesPool {

    /**
     * Typed as Object, so readers cast it to the type they expect.
     */
    private static volatile Object s_enginePrefFactory;

    private GlobalFactoriesPool() {
    }

    public static Object getEnginePrefFactory() {
        return s_enginePrefFactory;
    }

    public static void setEnginePrefFactory(Object enginePrefFactory) {
        s_enginePrefFactory = enginePrefFactory;
    }
}

/*
 * A subclass with only a package-private constructor, adding nothing to OSState.
 */
package com.bratenor.engine.os.events;

/**
 * The writable OS state that OsContext owns. Receivers of this package set its fields; the
 * engine sees it as an OSState through OsStateSetter.
 */
class InnerOSState extends OSState {

    InnerOSState() {
        super();
    }
}

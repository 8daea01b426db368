package com.bratenor.engine.profiles.result

/**
 * Why a step of the profile fetch failed.
 */
enum class ProfilesFailureReason {
    /** The device has no client number yet, so no authorisation can be asked for. */
    ZeroCNC,
    /** The backend answered with an error or could not be reached. */
    BackendCallError,
    /** The request could not be built or the answer not read. */
    Exception,
    /** Nothing is stored for the step in the database. */
    NotFoundInDatabase
}

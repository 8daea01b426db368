/*
 * A callback contract that reports a profiles outcome as either a success response or a failure
 * response.
 */
package com.bratenor.engine.profiles.result

interface ProfilesResult {
    fun onSuccess(profilesSuccessResponse: ProfilesSuccessResponse)
    fun onFailure(profilesFailureResponse: ProfilesFailureResponse)
}

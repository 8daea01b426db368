/*
 * Data holder for a failed profiles result: the component, plus an optional reason and reason
 * data.
 */
package com.bratenor.engine.profiles.result

data class ProfilesFailureResponse(val component: ProfilesResultComponent,
                                   val failureReason: ProfilesFailureReason? = null,
                                   val failureReasonData: String? = null)

/*
 * A value pairing the removed and added BaseConnection lists, compared by content as a data class.
 */
package com.bratenor.engine.profiles.result

import com.bratenor.engine.profiles.accesspoints.BaseConnection

data class ProfilesSuccessResponse(val profilesRemoved: List<BaseConnection>, val profilesAdded: List<BaseConnection>)

package com.bratenor.engine.profiles.profileandcredentials

/**
 * - fetchedProfilesAndCredentials : The fetched profiles and credentials
 * - savedProfilesAndCredentials : The saved profiles and credentials
 */
class ProfilesAndCredentialsHolder(var fetchedProfilesAndCredentials: ProfilesAndCredentials = ProfilesAndCredentials(),
                                   var savedProfilesAndCredentials: ProfilesAndCredentials = ProfilesAndCredentials()) {

    /**
     * One shared holder per process, created lazily on first access.
     */
    companion object {
        val instance: ProfilesAndCredentialsHolder by lazy { ProfilesAndCredentialsHolder() }
    }

    /**
     * Reset the profiles and credentials
     */
    fun reset() {
        fetchedProfilesAndCredentials = ProfilesAndCredentials()
        savedProfilesAndCredentials = ProfilesAndCredentials()
    }
}

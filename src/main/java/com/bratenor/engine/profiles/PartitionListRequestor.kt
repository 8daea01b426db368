/*
 * Keeps the device's Wi-Fi network configurations in step with the partitions and profiles the
 * backend assigns. A refresh runs as a chain of callbacks: get an authorisation, fetch the
 * partition list, diff it against the stored partitions, look up stored profiles for dropped
 * partitions, then fetch backend profiles for new ones. The Wi-Fi manager then removes the saved
 * profiles and adds the fetched ones, and the new partition set is saved. Every run resets the
 * shared ProfilesAndCredentialsHolder first, and the network update reads its saved and fetched
 * profile lists.
 */
package com.bratenor.engine.profiles

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.bratenor.engine.profiles.authorisation.Authorisation
import com.bratenor.engine.profiles.authorisation.AuthorisationFetcher
import com.bratenor.engine.profiles.partitions.Partitions
import com.bratenor.engine.profiles.partitions.PartitionsFetcher
import com.bratenor.engine.profiles.profileandcredentials.ProfilesAndCredentials
import com.bratenor.engine.profiles.profileandcredentials.ProfilesAndCredentialsFetcher
import com.bratenor.engine.profiles.profileandcredentials.ProfilesAndCredentialsHolder
import com.bratenor.engine.profiles.profiles.Profiles
import com.bratenor.engine.profiles.result.ProfilesFailureReason
import com.bratenor.engine.profiles.result.ProfilesFailureResponse
import com.bratenor.engine.profiles.result.ProfilesResult
import com.bratenor.engine.profiles.result.ProfilesResultComponent
import com.bratenor.engine.profiles.result.ProfilesSuccessResponse
import com.bratenor.infra.SingleWeFiApp
import com.bratenor.infra.os.factories.WiFiCoreMethods
import com.bratenor.infra.os.factories.WiFiImplBuilder
import com.bratenor.util.infra.TextUtil
import java.util.Calendar

/**
 * Only reachable through the companion instance because the constructor is private; the Wi-Fi
 * manager defaults to one built from the application object of SingleWeFiApp.
 */
@SuppressLint("MissingPermission")
class PartitionListRequestor private constructor(internal val weFiWiFiMgr: WiFiCoreMethods = WiFiImplBuilder.getWiFiCoreMethods(SingleWeFiApp.getInstance().App())) {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create a single
     * requestor.
     */
    companion object {
        @JvmStatic
        val instance: PartitionListRequestor by lazy {
            PartitionListRequestor()
        }
    }

    /**
     * Always returns true at once; the real outcome arrives later through profilesResult, and a
     * failure at any stage ends the chain with that stage's failure response.
     */
    fun fetchAndAddProfiles(context: Context, domainAndGroup: PartitionsFetcher.DomainAndGroup? = null, partitionRequestLocation: PartitionsFetcher.PartitionRequestLocation? = null, profilesResult: ProfilesResult): Boolean {
        fetchAuthorisation(context, object : AuthorisationFetcher.FetchAuthorisationResult {
            override fun onSuccess(authorisation: Authorisation) {
                PartitionsFetcher.getInstance().fetchFromBackend(context, authorisation, partitionRequestLocation, object : PartitionsFetcher.FetchPartitionsResult {
                    override fun onSuccess(fetchedPartitions: Partitions) {
                        // The update time is stored as soon as partitions arrive, so it changes
                        // even if a later profile lookup fails.
                        SingleWeFiApp.getInstance().App().getSharedPreferences("profiles_date", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("PROFILES_UPDATE_DATE", Calendar.getInstance().timeInMillis)
                                .apply()
                        Log.d("Partitions", "Fetched Partitions from backend = $fetchedPartitions")
                        // The null argument loads the whole stored partition set, which becomes
                        // the baseline for the diff below.
                        val currentPartitions = PartitionsFetcher.getInstance().fetchFromDatabase(null)
                        Log.d("Partitions", "Current Partitions              = $currentPartitions")
                        // Diff the stored partitions against the fetched ones
                        val partitionsToRemove = Partitions()
                        val partitionsToAdd = Partitions()
                        // Set difference in both directions using the partitions' own equality;
                        // for example, stored {A, B} and fetched {B, C} give remove {A} and add
                        // {C}, while B is left alone.
                        currentPartitions.forEach {
                            if (!fetchedPartitions.contains(it)) {
                                partitionsToRemove.add(it)
                            }
                        }
                        fetchedPartitions.forEach {
                            if (!currentPartitions.contains(it)) {
                                partitionsToAdd.add(it)
                            }
                        }
                        Log.d("Partitions", "Partitions To Remove = $partitionsToRemove")
                        Log.d("Partitions", "Partitions To Add    = $partitionsToAdd")

                        // Cleared before the lookups so the saved and fetched lists read after
                        // them describe only this run.
                        ProfilesAndCredentialsHolder.instance.reset()

                        // Dropped partitions are resolved from the local database before any
                        // backend call for new partitions is made.
                        fetchProfilesForPartitionsFromDatabase(partitionsToRemove, ProfilesAndCredentials(), 0, object : FetchProfilesResult {
                            override fun onSuccess(removeProfilesAndCredentials: ProfilesAndCredentials) {
                                fetchProfilesForPartitionsFromBackend(context, authorisation, partitionsToAdd, ProfilesAndCredentials(), 0, object : FetchProfilesResult {
                                    override fun onSuccess(addProfilesAndCredentials: ProfilesAndCredentials) {
                                        Log.d("Partitions", "Fetched Profiles = ${addProfilesAndCredentials.profiles.flattened().map { it.name }}")
                                        Log.d("Partitions", "Fetched Credentials = ${addProfilesAndCredentials.eapRealms.eapRealms.keys}")
                                        // The network update uses the holder's lists, not the
                                        // accumulated objects passed to these callbacks, which are
                                        // only logged.
                                        updateProfiles(ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.profiles, ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.profiles)
                                        // Partitions are persisted only after the networks are
                                        // updated, so a failed step leaves the stored set
                                        // unchanged and the same diff is produced next time.
                                        PartitionsFetcher.getInstance().saveToDatabase(currentPartitions, partitionsToRemove, partitionsToAdd)
                                        profilesResult.onSuccess(
                                                ProfilesSuccessResponse(
                                                        ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.profiles.flattened(),
                                                        ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.profiles.flattened()
                                                )
                                        )
                                    }

                                    override fun onFailure(profilesFailureResponse: ProfilesFailureResponse) {
                                        profilesResult.onFailure(profilesFailureResponse)
                                    }
                                })
                            }

                            override fun onFailure(profilesFailureResponse: ProfilesFailureResponse) {
                                profilesResult.onFailure(profilesFailureResponse)
                            }
                        })
                    }

                    override fun onFailure(profilesFailureResponse: ProfilesFailureResponse) {
                        profilesResult.onFailure(profilesFailureResponse)
                    }
                })
            }

            override fun onFailure(profilesFailureResponse: ProfilesFailureResponse) {
                profilesResult.onFailure(profilesFailureResponse)
                Log.e("123", "Volleycall fail")
            }
        })

        return true
    }

    /**
     * Treats every stored partition as removed: profiles are gathered from the database, networks
     * updated, and the partitions saved with all of them removed and none added.
     */
    fun removeFetchedProfiles(context: Context, profilesResult: ProfilesResult) {
        val currentPartitions = PartitionsFetcher.getInstance().fetchFromDatabase(null)
        ProfilesAndCredentialsHolder.instance.reset()
        fetchProfilesForPartitionsFromDatabase(currentPartitions, ProfilesAndCredentials(), 0, object : FetchProfilesResult {
            override fun onSuccess(removeProfilesAndCredentials: ProfilesAndCredentials) {
                updateProfiles(ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.profiles, ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.profiles)
                // The current set is passed as both the baseline and the removal set, with an
                // empty addition set.
                PartitionsFetcher.getInstance().saveToDatabase(currentPartitions, currentPartitions, Partitions())
                profilesResult.onSuccess(
                        ProfilesSuccessResponse(
                                ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.profiles.flattened(),
                                ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.profiles.flattened()
                        )
                )
            }

            override fun onFailure(profilesFailureResponse: ProfilesFailureResponse) {
                profilesResult.onFailure(profilesFailureResponse)
            }
        })
    }

    /**
     * Thin wrapper; the caller's callback receives the authorisation or the failure directly.
     */
    private fun fetchAuthorisation(context: Context, result: AuthorisationFetcher.FetchAuthorisationResult) {
        AuthorisationFetcher.instance.fetch(context, result)
    }

    // Fetches each partition in turn, accumulating into credentials, then reports the total
    @SuppressLint("NewApi")
    internal fun fetchProfilesForPartitionsFromBackend(context: Context, authorisation: Authorisation, partitions: Partitions, credentials: ProfilesAndCredentials, index: Int, result: FetchProfilesResult?) {
        // Recursion runs through each callback, so the partitions are fetched one after another in
        // list order. With three partitions, calls run for index 0, 1 and 2, and index 3 reports
        // the total; an empty list reports the credentials passed in straight away.
        if (index < partitions.size) {
            ProfilesAndCredentialsFetcher.getInstance().fetchFromBackend(context, authorisation, partitions[index], object : ProfilesAndCredentialsFetcher.ProfilesAndCredentialsResult {
                override fun onSuccess(newProfilesAndCredentials: ProfilesAndCredentials, newJSON: String) {
                    // Results build up in the same credentials object passed through each
                    // recursive call, so callers pass a fresh ProfilesAndCredentials with index 0.
                    credentials += newProfilesAndCredentials
                    fetchProfilesForPartitionsFromBackend(context, authorisation, partitions, credentials, index + 1, result)
                }

                override fun onFailure() {
                    // The first failing partition stops the walk; results collected so far are
                    // dropped and later partitions are not fetched. With a null result the walk
                    // ends silently.
                    result?.onFailure(ProfilesFailureResponse(ProfilesResultComponent.ProfilesAndCredentials, ProfilesFailureReason.BackendCallError))
                }
            })
        } else {
            result?.onSuccess(credentials)
        }
    }

    /**
     * Mirrors the backend walk but reads each partition from the local database and needs no
     * authorisation; failures are reported with the Exception reason instead of BackendCallError.
     */
    @SuppressLint("NewApi")
    internal fun fetchProfilesForPartitionsFromDatabase(partitions: Partitions, credentials: ProfilesAndCredentials, index: Int, result: FetchProfilesResult?) {
        if (index < partitions.size) {
            ProfilesAndCredentialsFetcher.getInstance().fetchFromDatabase(partitions[index], object : ProfilesAndCredentialsFetcher.ProfilesAndCredentialsResult {
                override fun onSuccess(newProfilesAndCredentials: ProfilesAndCredentials, newJSON: String) {
                    credentials += newProfilesAndCredentials
                    fetchProfilesForPartitionsFromDatabase(partitions, credentials, index + 1, result)
                }

                override fun onFailure() {
                    result?.onFailure(ProfilesFailureResponse(ProfilesResultComponent.ProfilesAndCredentials, ProfilesFailureReason.Exception))
                }
            })
        } else {
            result?.onSuccess(credentials)
        }
    }

    /**
     * Not a diff: every old profile is removed and then every fetched one is added, so a profile
     * in both lists is removed and added again.
     */
    @SuppressLint("MissingPermission")
    internal fun updateProfiles(oldProfiles: Profiles, fetchedProfiles: Profiles) {
        val networksToRemove = oldProfiles
        val networksToAdd = fetchedProfiles
        Log.d("Partitions", "Profiles to remove = ${networksToRemove.flattened().map { it.name }}")
        Log.d("Partitions", "Profiles to add = ${networksToAdd.flattened().map { it.name }}")

        removeNetworks(networksToRemove)
        addNetworks(networksToAdd)
    }

    /**
     * Profiles are flattened into a single list before being handed to the Wi-Fi manager.
     */
    private fun addNetworks(networksToAdd: Profiles) {
        Log.d("Partitions", "addNetworks - ${networksToAdd.flattened().map { it.name }}")
        weFiWiFiMgr.addNetworks(networksToAdd.flattened())
    }

    @SuppressLint("MissingPermission")
    private fun removeNetworks(networksToRemove: Profiles) {
        Log.d("Partitions", "removeNetworks - ${networksToRemove.flattened().map { it.name }}")
        weFiWiFiMgr.removeNetworks(networksToRemove.flattened())
    }

    /**
     * Matches the given SSIDs against the open and protected profiles of all stored partitions and
     * removes only the profiles that match.
     */
    fun removeNetworks(ssids: Array<String>, profilesResult: ProfilesResult? = null) {

        Log.d("Partitions", "RemoveNetworks networksToRemove = " + ssids[0])

        fetchProfilesForPartitionsFromDatabase(PartitionsFetcher.getInstance().fetchFromDatabase(null), ProfilesAndCredentials(), 0, object : FetchProfilesResult {
            override fun onSuccess(profilesAndCredentials: ProfilesAndCredentials) {
                // Surrounding double quotes are stripped so that quoted SSIDs still compare equal
                // to the stored ssid values.
                val networksToRemoveStripped = ssids.map {
                    TextUtil.removeDoubleQuotes(it)
                }
                // Open and protected matches are joined into a single list, so one removeNetworks
                // call covers both kinds.
                var profiles = profilesAndCredentials.profiles.openAPS.filter {
                    it.ssid in networksToRemoveStripped
                } + profilesAndCredentials.profiles.protectedAPS.filter {
                    it.ssid in networksToRemoveStripped
                }

                Log.d("Partitions", "RemoveNetworks openAPS = " + profilesAndCredentials.profiles.openAPS.filter {
                    it.ssid in networksToRemoveStripped
                })

                Log.d("Partitions", "RemoveNetworks openAPS = " + profilesAndCredentials.profiles.protectedAPS.filter {
                    it.ssid in networksToRemoveStripped
                }.map { it.ssid })

                Log.d("Partitions", "RemoveNetworks = ${profiles.map { it.name }}")
                weFiWiFiMgr.removeNetworks(profiles)


            }

            // A database lookup failure is passed on only when a profilesResult was supplied.
            override fun onFailure(profilesFailureResponse: ProfilesFailureResponse) {
                profilesResult?.onFailure(profilesFailureResponse)
            }
        })
    }

    /**
     * Callback for both partition walks: onSuccess gets the credentials built up over every
     * partition, and onFailure gets the first error.
     */
    interface FetchProfilesResult {
        fun onSuccess(profilesAndCredentials: ProfilesAndCredentials)
        fun onFailure(profilesFailureResponse: ProfilesFailureResponse)
    }
}

/*
 * Loads one partition's profiles and credentials, either from the backend with a bearer token or
 * from the database, and records each result in ProfilesAndCredentialsHolder before telling the
 * caller. A backend answer is stored raw under the partition's name, so a later fetchFromDatabase
 * can return it. Backend calls report asynchronously; database reads report synchronously.
 */
package com.bratenor.engine.profiles.profileandcredentials

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.engine.profiles.authorisation.Authorisation
import com.bratenor.engine.profiles.partitions.Partition
import com.bratenor.engine.requests.VolleyHelper
import welbefen.database.entity.WeFiPartitionsData
import welbefen.repository.WeFiPartitionsDataRepositoryImpl

/**
 * The profiles and credentials of one partition: from the backend (kept in the database and added
 * to the holder's fetched set) or from the database (added to the holder's saved set).
 */
class ProfilesAndCredentialsFetcher private constructor() {

    interface ProfilesAndCredentialsResult {
        fun onSuccess(newProfilesAndCredentials: ProfilesAndCredentials, newJSON: String)
        fun onFailure()
    }

    companion object {
        /**
         * Created lazily and shared; the instance has no state, because the results live in the
         * holder.
         */
        private val lazyInstance: ProfilesAndCredentialsFetcher by lazy { ProfilesAndCredentialsFetcher() }

        @JvmStatic
        fun getInstance(): ProfilesAndCredentialsFetcher = lazyInstance
    }

    fun fetchFromBackend(context: Context, authorisation: Authorisation, partition: Partition, result: ProfilesAndCredentialsResult) {
        val urlString = ProfilesAndCredentialsRequestUrl(context, partition).toString()
        Log.d("Partitions", "Fetching profiles of ${partition.name}: $urlString")
        VolleyHelper.getVolleyQueue(context).add(
            object : JsonObjectRequest(
                    Method.GET, urlString,
                    null,
                    Response.Listener { response ->
                        val json = response.toString()
                        val profilesAndCredentials = ProfilesAndCredentials.fromJson(json)
                        // Stored before the holder and the callback are updated, keyed by
                        // partition name and stamped with the partition's lastModified rather than
                        // the current time.
                        WeFiPartitionsDataRepositoryImpl.instance.dao.create(WeFiPartitionsData(
                                WeFiPartitionsData.PartitionsDataType.TYPE_PARTITION_DETAILS, partition.name,
                                partition.lastModified, json))
                        // Added to the fetched set before onSuccess, so the caller already finds
                        // it in the holder.
                        ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials += profilesAndCredentials
                        result.onSuccess(profilesAndCredentials, json)
                    },
                    Response.ErrorListener { error ->
                        val statusCode = error?.networkResponse?.statusCode
                        Log.e("Partitions", "Failure. Url = $urlString.  Error = $error  $statusCode")
                        // No reason or status code is passed on; they reach only the log.
                        result.onFailure()
                    }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    return HashMap<String, String>().apply {
                        put("Authorization", "Bearer ${authorisation.jwt}")
                    }
                }
            }
        )
    }

    /**
     * What is stored for the partition; empty when nothing is.
     */
    fun fetchFromDatabase(partition: Partition, result: ProfilesAndCredentialsResult) {
        try {
            val json = WeFiPartitionsDataRepositoryImpl.instance.dao
                    .read(WeFiPartitionsData.PartitionsDataType.TYPE_PARTITION_DETAILS, partition.name)?.json ?: ""
            val profilesAndCredentials = if (json.isEmpty()) ProfilesAndCredentials() else ProfilesAndCredentials.fromJson(json)
            ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials += profilesAndCredentials
            result.onSuccess(profilesAndCredentials, json)
        } catch (exception: Exception) {
            Log.e("Partitions", "Fetch profiles of ${partition.name} from database failed: ${exception.message}")
            result.onFailure()
        }
    }
}

/*
 * Fetches the partition list from the backend with a bearer token and keeps the last known list in
 * the database. fetchFromBackend is asynchronous and reports through FetchPartitionsResult.
 * fetchFromDatabase answers at once and never reports a failure. A backend result is stored only
 * when a caller passes it to saveToDatabase, which writes the merged list and drops the details of
 * removed partitions.
 */
package com.bratenor.engine.profiles.partitions

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.engine.profiles.authorisation.Authorisation
import com.bratenor.engine.profiles.result.ProfilesFailureReason
import com.bratenor.engine.profiles.result.ProfilesFailureResponse
import com.bratenor.engine.profiles.result.ProfilesResultComponent
import com.bratenor.engine.requests.VolleyHelper
import welbefen.database.dao.WeFiPartitionsDataDao
import welbefen.database.entity.WeFiPartitionsData
import welbefen.repository.WeFiPartitionsDataRepositoryImpl

/**
 * The partitions (groups of profiles) the backend gives this device, and the list last stored.
 */
class PartitionsFetcher private constructor() {

    /**
     * The domain and group a fetch is for.
     */
    data class DomainAndGroup(val domain: String?, val group: String?)

    /**
     * Where the device is, so the backend can pick partitions near it.
     */
    data class PartitionRequestLocation(val latitude: Double, val longitude: Double, val accuracy: Float)

    interface FetchPartitionsResult {
        fun onSuccess(partitions: Partitions)
        fun onFailure(profilesFailureResponse: ProfilesFailureResponse)
    }

    companion object {
        /**
         * Created lazily on the first getInstance call and shared after that; the class holds no
         * state of its own.
         */
        private val lazyInstance: PartitionsFetcher by lazy { PartitionsFetcher() }

        @JvmStatic
        fun getInstance(): PartitionsFetcher = lazyInstance
    }

    /**
     * Looked up on each call from the repository singleton rather than kept in a field.
     */
    private fun partitionsDao(): WeFiPartitionsDataDao = WeFiPartitionsDataRepositoryImpl.instance.dao

    fun fetchFromBackend(context: Context, authorisation: Authorisation,
                         partitionRequestLocation: PartitionRequestLocation?, result: FetchPartitionsResult) {
        val urlString = PartitionRequestUrl(context, partitionRequestLocation).asString()
        Log.d("Partitions", "Fetching partitions from backend: $urlString")
        VolleyHelper.getVolleyQueue(context).add(
            object : JsonObjectRequest(
                    Method.GET, urlString,
                    null,
                    Response.Listener { response ->
                        val json = response.toString()
                        // The raw response text is kept on the parsed object alongside the list.
                        val partitions = Partitions.fromJson(json)
                        partitions.json = json
                        result.onSuccess(partitions)
                    },
                    Response.ErrorListener { error ->
                        val statusCode = error?.networkResponse?.statusCode
                        Log.e("Partitions", "Failure. Url = $urlString.  Error = $error  $statusCode")
                        result.onFailure(ProfilesFailureResponse(ProfilesResultComponent.Partitions,
                                ProfilesFailureReason.BackendCallError, "Url = $urlString.  Error = $error  $statusCode"))
                    }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    return HashMap<String, String>().apply {
                        // The token is read from authorisation when Volley asks for the headers at
                        // send time, not when the request object is built.
                        put("Authorization", "Bearer ${authorisation.jwt}")
                    }
                }
            }
        )
    }

    /**
     * The stored partition list, empty when none is stored. The result, when given, gets it too.
     */
    fun fetchFromDatabase(result: FetchPartitionsResult?): Partitions {
        val partitions = try {
            val json = partitionsDao().read(WeFiPartitionsData.PartitionsDataType.TYPE_PARTITIONS_LIST)?.json
            if (json.isNullOrEmpty()) Partitions() else Partitions.fromJson(json)
        } catch (exception: Exception) {
            Log.e("Partitions", "Fetch partitions from database failed: ${exception.message}")
            Partitions()
        }
        result?.onSuccess(partitions)
        return partitions
    }

    /**
     * Stores current - removed + added as the list, and drops the stored profiles of the removed
     * partitions.
     */
    fun saveToDatabase(currentPartitions: Partitions, partitionsToRemove: Partitions, partitionsToAdd: Partitions) {
        // Evaluated left to right: the removed partitions leave the current list before the added
        // ones join it.
        val newPartitions = currentPartitions - partitionsToRemove + partitionsToAdd
        val dao = partitionsDao()
        // The list row is written with an empty name and stamped with the current time.
        dao.create(WeFiPartitionsData(WeFiPartitionsData.PartitionsDataType.TYPE_PARTITIONS_LIST, "",
                System.currentTimeMillis(), newPartitions.toJson()))
        // Detail rows are deleted by partition name, and only when at least one partition was
        // removed.
        if (partitionsToRemove.size > 0) {
            dao.delete(WeFiPartitionsData.PartitionsDataType.TYPE_PARTITION_DETAILS,
                    partitionsToRemove.map { it.name }.toMutableList())
        }
        Log.d("Partitions", "Saved partitions = $newPartitions")
    }
}

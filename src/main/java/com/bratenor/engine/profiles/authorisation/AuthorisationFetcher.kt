/*
 * Obtains a JWT for partition requests. It is held in memory on one lazily created instance,
 * loaded from a stored database row, or requested from the backend by POST. fetch treats a token
 * older than seven days as expired. A fresh token is checked with a GET to the partitions URL that
 * carries it as a Bearer header: success returns it, a 401 gets a new one from the backend, and
 * other errors go to onFailure. authorisation and lastRefreshTime are shared state that the Volley
 * callbacks write later, so results arrive through FetchAuthorisationResult, mostly
 * asynchronously.
 */
package com.bratenor.engine.profiles.authorisation

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bratenor.core.CoreFactory
import com.bratenor.engine.logic.EnginePrefs
import com.bratenor.engine.profiles.ProfileFetchJob
import com.bratenor.engine.profiles.partitions.PartitionRequestUrl
import com.bratenor.engine.profiles.result.ProfilesFailureReason
import com.bratenor.engine.profiles.result.ProfilesFailureResponse
import com.bratenor.engine.profiles.result.ProfilesResultComponent
import com.bratenor.engine.requests.VolleyHelper
import com.bratenor.hessian.WfPacketFieldHash
import com.bratenor.infra.os.factories.OsObjects
import org.json.JSONException
import org.json.JSONObject
import welbefen.database.entity.WeFiPartitionsData
import welbefen.repository.WeFiPartitionsDataRepositoryImpl

class AuthorisationFetcher {
    /**
     * Null until a token is loaded from the database or the backend; other code in the module can
     * also set it.
     */
    internal var authorisation: Authorisation? = null
    /**
     * Starts at 0, so a token without a known fetch time counts as expired at the first check.
     */
    private var lastRefreshTime: Long = 0
    /**
     * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, seven days, which still fits in an Int.
     */
    private val tokenRefreshPeriod = (1000 * 60 * 60 * 24 * 7).toInt()

    companion object {
        // One shared instance, so every caller sees the same cached token and refresh time.
        val instance: AuthorisationFetcher by lazy { AuthorisationFetcher() }
    }

    fun fetch(context: Context, fetchAuthorisationResult: FetchAuthorisationResult) {
        authorisation?.let {
            // Example: with lastRefreshTime = 1,000,000,000,000 the token expires once the clock
            // passes 1,000,604,800,000.
            if (lastRefreshTime + tokenRefreshPeriod < System.currentTimeMillis()) {
                Log.e("Partitions", "Authorisation token expired")
                fetchFromBackend(context, fetchAuthorisationResult)
            } else {
                Log.e("Partitions", "Authorisation fetched from memory")
                // The GET only checks that the server still accepts the token; its response body
                // is not used.
                val urlString = PartitionRequestUrl(context).asString()
                VolleyHelper.getVolleyQueue(context).add(
                    object : JsonObjectRequest(
                            Method.GET, urlString,
                            null,
                            Response.Listener {
                                // Reads the field when the response arrives, not when the request
                                // was queued.
                                fetchAuthorisationResult.onSuccess(authorisation!!)
                            },
                            Response.ErrorListener { error ->
                                val statusCode = error?.networkResponse?.statusCode
                                val errorStr = error?.toString()
                                Log.e("Volleycall", "Failure. Url = $urlString.  Error = $errorStr  $statusCode")
                                // Only a 401 leads to a fresh token request. Other errors are
                                // logged and reported to the callback as a failure.
                                if(error?.networkResponse?.statusCode == 401)
                                    fetchFromBackend(context, fetchAuthorisationResult)
                                else
                                    fetchAuthorisationResult.onFailure(ProfilesFailureResponse(ProfilesResultComponent.Authorisation, ProfilesFailureReason.BackendCallError, "Url = $urlString.  Error = $errorStr  $statusCode"))
                            }
                    ) {
                        override fun getHeaders(): MutableMap<String, String> {
                            return HashMap<String, String>().apply {
                                // The header is built when Volley sends the request, from whatever
                                // token is in memory at that moment.
                                put("Authorization", "Bearer ${authorisation!!.jwt}")
                            }
                        }
                    }
                )
            }
        } ?: run {
            // When a stored token exists, fetchFromDatabase assigns authorisation without calling
            // onSuccess, so the block below then sees it as already in memory.
            fetchFromDatabase()
            // Repeats the in-memory path, now on the token just read from the database, including
            // the expiry check against the stored time.
            authorisation?.let {
                if (lastRefreshTime + tokenRefreshPeriod < System.currentTimeMillis()) {
                    Log.e("Partitions", "Authorisation token expired")
                    fetchFromBackend(context, fetchAuthorisationResult)
                } else {
                    Log.e("Partitions", "Authorisation fetched from memory")
                    val urlString = PartitionRequestUrl(context).asString()
                    VolleyHelper.getVolleyQueue(context).add(
                        object : JsonObjectRequest(
                                Method.GET, urlString,
                                null,
                                Response.Listener {
                                    fetchAuthorisationResult.onSuccess(authorisation!!)
                                },
                                Response.ErrorListener { error ->
                                    val statusCode = error?.networkResponse?.statusCode
                                    val errorStr = error?.toString()
                                    Log.e("Volleycall", "Failure. Url = $urlString.  Error = $errorStr  $statusCode")
                                    if(error?.networkResponse?.statusCode == 401)
                                        fetchFromBackend(context, fetchAuthorisationResult)
                                    else
                                        fetchAuthorisationResult.onFailure(ProfilesFailureResponse(ProfilesResultComponent.Authorisation, ProfilesFailureReason.BackendCallError, "Url = $urlString.  Error = $errorStr  $statusCode"))
                                }
                        ) {
                            override fun getHeaders(): MutableMap<String, String> {
                                return HashMap<String, String>().apply {
                                    put("Authorization", "Bearer ${authorisation!!.jwt}")
                                }
                            }
                        }
                    )
                }
            } ?: run {
                // No token in memory or in the database, so a new one is requested.
                fetchFromBackend(context, fetchAuthorisationResult)
            }
        }

        // Runs right after the requests are queued and before their callbacks, so it only shows
        // the state at dispatch time.
        Log.e("Authorisation", "JWT present = ${authorisation != null}")
    }

    /**
     * Runs synchronously on the calling thread. Any exception is logged and swallowed, leaving
     * authorisation and lastRefreshTime unchanged.
     */
    private fun fetchFromDatabase() {
        try {
            Log.e("Partitions", "Fetching Authorisation from database")
            val stored = WeFiPartitionsDataRepositoryImpl.instance.dao.read(WeFiPartitionsData.PartitionsDataType.TYPE_AUTHORISATION)
            val authorisationJson = stored?.json
            // A missing row or empty JSON leaves the state untouched, and fetch then goes to the
            // backend. A row that fails to parse still yields an Authorisation with an empty jwt.
            if (!authorisationJson.isNullOrEmpty()) {
                authorisation = Authorisation.fromJson(authorisationJson)
                // The row's time is when the token was fetched, so it ages from then.
                lastRefreshTime = stored?.lastModified ?: 0
                Log.e("Partitions", "Authorisation fetched from database")
            } else {
                Log.e("Partitions", "Fetch Authorisation - Not found in database")
            }
        } catch (exception: Exception) {
            Log.e("Partitions", "Fetch Authorisation failed with exception: ${exception.message}")
        }
    }

    /**
     * Replaces the in-memory token before reporting it, so later fetch calls reuse it. Unparsable
     * JSON gives an empty jwt, which is still passed to onSuccess.
     */
    private fun parseJson(authorisationJson: String, result: FetchAuthorisationResult) {
        Log.e("Partitions", "Create authorisation")
        authorisation = Authorisation.fromJson(authorisationJson)
        result.onSuccess(authorisation!!)
    }

    private fun fetchFromBackend(context: Context, fetchAuthorisationResult: FetchAuthorisationResult) {
        val cnc = CoreFactory.GetCnc()
        // A CNC of 0 fails at once and reschedules the profile fetch job, with no request sent.
        if (cnc == 0L) {
            Log.e("Partitions", "Authorisation cnc = $cnc")
            fetchAuthorisationResult.onFailure(ProfilesFailureResponse(ProfilesResultComponent.Authorisation, ProfilesFailureReason.ZeroCNC))
            ProfileFetchJob.rescheduleJob(context, true)
            return
        }

        val volleyQueue = VolleyHelper.getVolleyQueue(context)

        // Create JSON body
        val jsonObject = JSONObject()

        // The uuid is generated once and saved, so later requests send the same value.
        var uuid = EnginePrefs.getInstance().uuid
        if (uuid == null) {
            uuid = OsObjects.factory().uuid
            EnginePrefs.getInstance().uuid = uuid
        }
        val persistentDeviceId = EnginePrefs.getInstance().persistentDeviceId
        // An empty persistentDeviceId sends "2" plus the uuid; otherwise "1" plus that id is sent.
        // For example, an id of "abc" gives "1abc".
        if (persistentDeviceId == "") {
            uuid = "2$uuid"
        } else {
            uuid = "1$persistentDeviceId"
        }
        // The prefixed value is sent as "uuid" and its hash as "persistentDeviceId".
        val hashedUuid = WfPacketFieldHash.persistentDeviceIdHash(uuid)
        Log.e("Partitions", "Authorisation. cnc = ${CoreFactory.GetCnc()}  uuid = ${uuid}  persistentDeviceId = ${hashedUuid}  pkg = ${context.packageName}")
        try {
            jsonObject.put("cnc", CoreFactory.GetCnc())
            jsonObject.put("uuid", uuid)
            jsonObject.put("persistentDeviceId", hashedUuid)
            jsonObject.put("pkg", context.packageName)
        } catch (exception: JSONException) {
            Log.e("Partitions", "Failure. ${exception.message}}")
            exception.printStackTrace()
            fetchAuthorisationResult.onFailure(ProfilesFailureResponse(ProfilesResultComponent.Authorisation, ProfilesFailureReason.Exception, exception.message))
        }

        val urlString = AuthorisationRequestUrl(context).asString()

        // Create the JSON object request
        val jsonObjectRequest = JsonObjectRequest(
                Request.Method.POST,
                urlString,
                jsonObject,
                Response.Listener { response: JSONObject ->
                    val responseText = response.toString()
                    Log.e("Partitions", "Authorisation json received")

                    // The raw response is stored under TYPE_AUTHORISATION so a later
                    // fetchFromDatabase can restore the token.
                    WeFiPartitionsDataRepositoryImpl.instance.dao.create(WeFiPartitionsData(WeFiPartitionsData.PartitionsDataType.TYPE_AUTHORISATION, "", System.currentTimeMillis(), responseText))

                    // Set before parseJson calls onSuccess, so the new token counts as fresh for
                    // the next seven days.
                    lastRefreshTime = System.currentTimeMillis()
                    parseJson(responseText, fetchAuthorisationResult)
                    Log.e("Partitions", "Authorisation fetched from backend: url: $urlString")
                },
                Response.ErrorListener { error: VolleyError? ->
                    val statusCode = error?.networkResponse?.statusCode
                    Log.e("Partitions", "Failure. Url = $urlString.  Error = ${error}  $statusCode")
                    // Backend errors of any status are reported as failures and are not retried
                    // here.
                    fetchAuthorisationResult.onFailure(ProfilesFailureResponse(ProfilesResultComponent.Authorisation, ProfilesFailureReason.BackendCallError,"Url = $urlString.  Error = ${error}  $statusCode"))
                }
        )

        // Add the request to the volley queue
        volleyQueue.add(jsonObjectRequest)
    }

    /**
     * Receives the outcome of fetch. On success, the Authorisation passed is the one held in
     * memory.
     */
    interface FetchAuthorisationResult {
        fun onSuccess(authorisation: Authorisation)
        fun onFailure(profilesFailureResponse: ProfilesFailureResponse)
    }
}

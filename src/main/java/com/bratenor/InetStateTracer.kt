/*
 * Records connectivity trace lines per SSID in a repository, clears them, and exports them as
 * JSON. Each logInetstate overload ends in the String-SSID version, which stores a row and also
 * writes it to logcat. InetStateTraceEntries wraps a list of stored rows and iterates them as
 * strings. Its toJson methods reread the repository, replace the object's cached instance, and
 * serialize that instance with Moshi. The cached instance is therefore only as fresh as the last
 * toJson call.
 */
package com.bratenor

import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.bratenor.cpb.Cmn
import com.bratenor.engine.logic.SingleServiceContext
import com.bratenor.util.infra.TextUtil
import com.bratenor.util.types.Ssid
import java.io.Serializable
import welbefen.database.entity.behavior.InetStateTraceEntity
import welbefen.repository.behavior.InetStateTraceRepositoryImpl

object InetStateTracer {

    /**
     * Cached snapshot of rows; every toJson call on an InetStateTraceEntries replaces it with the
     * instance it has just read.
     */
    private var inetStateTraceEntries = InetStateTraceEntries()

    fun logInetstate(ssid: String, className: String, methodName: String, s: String?) {
        // Failures from the repository or from logcat are caught and printed, so no Exception
        // reaches the caller.
        try {
            // The SSID is stored without double quotes, and a null s is stored as an empty string,
            // though the logcat line below prints it as null.
            InetStateTraceRepositoryImpl.instance.create(
                InetStateTraceEntity(
                    0, TextUtil.removeDoubleQuotes(ssid),
                    className,
                    methodName,
                    s ?: ""
                )
            )

            Log.d("Inetstate", "$className - $methodName - $ssid - $s")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logInetstate(ssid: Ssid, className: String, methodName: String, s: String?) {
        logInetstate(ssid.toString(), className, methodName, s)
    }

    fun logInetstate(className: String, methodName: String, line: String) {
        // Files the row under the SSID reported for the app context at call time, which is the
        // network that is active when the trace is made.
        logInetstate(
            Cmn.currSSID(SingleServiceContext.getInstance().App()),
            className,
            methodName,
            line
        )
    }

    fun reset() {
        Util.logdSplit("Inetstate", "reset", "reset")
        InetStateTraceRepositoryImpl.instance.delete()
    }

    /**
     * Reads only the rows stored under the unquoted SSID and deletes those, so traces for other
     * networks remain.
     */
    fun reset(ssid: String) {
        InetStateTraceRepositoryImpl.instance.delete(
            InetStateTraceEntries(
                InetStateTraceRepositoryImpl.instance.read(TextUtil.removeDoubleQuotes(ssid))
            ).entries
        )
        Util.logdSplit("Inetstate", "reset", "reset")
    }

    fun delete(entries: List<InetStateTraceEntity>) {
        InetStateTraceRepositoryImpl.instance.delete(entries)
    }

    fun toJson(): String {
        return inetStateTraceEntries.toJson()
    }

    @JsonClass(generateAdapter = true)
    data class InetStateTracerEntry(
        var ssid: String,
        var className: String,
        var methodName: String,
        var line: String
    ) : Serializable


    @JsonClass(generateAdapter = true)
    class InetStateTraceEntries(
        var entries: List<InetStateTraceEntity> = mutableListOf(),
    ) : Serializable, Jsonable<String, InetStateTraceEntity> {

        /**
         * Cursor shared by the iterator methods. The object is its own iterator, so iterator()
         * rewinds it to 0 and any earlier traversal is restarted.
         */
        var current: Int = 0

        override fun iterator(): Iterator<String> {
            current = 0
            return this
        }

        override fun hasNext(): Boolean {
            return current < entries.size
        }

        /**
         * Returns each row's toString() and advances the cursor; calling it past the end throws
         * from the list index.
         */
        override fun next(): String {
            return entries[current++].toString()
        }

        override fun toJson(): String {
            // Serializes every stored row, not this instance's own entries, so the JSON shows the
            // repository as it is when called.
            val log = InetStateTraceRepositoryImpl.instance.read()
            inetStateTraceEntries = InetStateTraceEntries(log)
            val jsonAdapter: JsonAdapter<InetStateTraceEntries> =
                Moshi.Builder().build().adapter(
                    InetStateTraceEntries::class.java
                )
            return jsonAdapter.toJson(inetStateTraceEntries)
        }

        override fun toJson(ssid: String): String {

            // Same as toJson() but limited to rows for ssid, with the argument passed as given.
            val log = InetStateTraceRepositoryImpl.instance.read(ssid)
            inetStateTraceEntries = InetStateTraceEntries(log)
            val jsonAdapter: JsonAdapter<InetStateTraceEntries> =
                Moshi.Builder().build().adapter(
                    InetStateTraceEntries::class.java
                )
            return jsonAdapter.toJson(inetStateTraceEntries)
        }

        override fun fromJson(jsonString: String): List<InetStateTraceEntity> {
            val jsonAdapter: JsonAdapter<InetStateTraceEntries> =
                Moshi.Builder().build().adapter(
                    InetStateTraceEntries::class.java
                )
            // Malformed JSON or a null adapter result is swallowed and yields an empty list, which
            // also replaces entries.
            entries = try {
                (jsonAdapter.fromJson(jsonString))!!.entries
            } catch (e: Exception) {
                mutableListOf()
            }
            return entries
        }

    }

}

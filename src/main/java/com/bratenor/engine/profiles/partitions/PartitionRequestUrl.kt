/*
 * Builds the partitions address once, at construction, from the inherited fullPrefix, the
 * "partitions" suffix and, if a location is given, its latitude, longitude and accuracy as query
 * parameters. The accessors then return that fixed address as a string, URI or URL.
 */
package com.bratenor.engine.profiles.partitions

import android.content.Context
import com.bratenor.engine.profiles.RequestBase
import java.net.URI
import java.net.URL

/**
 * Format: fullPrefix + "partitions?lat=<latitude>&lon=<longitude>&acc=<accuracy>"
 *
 */
class PartitionRequestUrl(context: Context,
                          private val partitionRequestLocation: PartitionsFetcher.PartitionRequestLocation? = null
): RequestBase(context)
{
    private var endPointSuffix = "partitions"

    init
    {
        endPoint = if (fullBase == "") "https://beta.api.example/client/" else "$fullBase/client/"

        val locationString = if (partitionRequestLocation == null)
        {
            ""
        }
        else
        {
            "?lat=${partitionRequestLocation!!.latitude}&lon=${partitionRequestLocation!!.longitude}&acc=${partitionRequestLocation!!.accuracy}"
        }
        // Without a location the query part is empty, so the address ends at "partitions".
        endPoint = "$fullPrefix$endPointSuffix$locationString"
    }

    fun asString() = endPoint

    fun asURI() = URI(endPoint)!!

    /**
     * Returns null only for an empty endPoint; otherwise the URL constructor throws on a malformed
     * address.
     */
    fun asURL(): URL? = if (endPoint == "") null else URL(endPoint)!!
}

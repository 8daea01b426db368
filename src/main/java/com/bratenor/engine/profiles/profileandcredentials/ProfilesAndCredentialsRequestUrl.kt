/*
 * Builds the profiles endpoint address for one partition by appending "partition/", the partition
 * name and "/profiles" to the RequestBase base. The string is fixed at construction, and asURI or
 * asURL parse it again on every call, throwing on malformed text.
 */
package com.bratenor.engine.profiles.profileandcredentials

import android.content.Context
import com.bratenor.engine.profiles.RequestBase
import com.bratenor.engine.profiles.partitions.Partition
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

class ProfilesAndCredentialsRequestUrl(context: Context, partition: Partition) : RequestBase(context) {

    private var url: String = fullBase + "partition/" + partition.name + "/profiles"

    override fun toString(): String = url

    @Throws(URISyntaxException::class)
    fun asURI(): URI = URI(this.url)

    @Throws(MalformedURLException::class)
    fun asURL(): URL = URL(this.url)
}

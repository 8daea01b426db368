package com.bratenor.engine.profiles.partitions

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Partition(var name: String, var lastModified: Long, var json: String = "")
{
    // Two partitions are equal when name and lastModified match; json is ignored.
    override fun equals(other: Any?): Boolean
    {
        if (other is Partition)
        {
            if (other.name == this.name && other.lastModified == this.lastModified)
            {
                return true
            }
        }
        return false
    }

    /**
     * Uses only name and lastModified, matching equals, so equal partitions hash alike.
     */
    override fun hashCode(): Int = name.hashCode() * 31 + lastModified.hashCode()
}

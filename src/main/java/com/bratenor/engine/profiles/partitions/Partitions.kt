/*
 * Holds an ordered, mutable list of Partition entries and lets whole sets be combined. plus
 * appends the other set's entries after this one's, and minus drops each entry equal to one in the
 * other set. Partition equality compares only name and lastModified, so a delta removes entries
 * whatever their json text. JSON conversion uses a Moshi instance built on each call.
 */
package com.bratenor.engine.profiles.partitions

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * A Partitions object can also be used as a delta to other Partitions objects in order to add and
 * remove partition entries.
 *
 */
@JsonClass(generateAdapter = true)
data class Partitions(val partitions: MutableList<Partition>,
                      var json: String = ""): Iterable<Partition>
{
    constructor(): this(mutableListOf())

    val size: Int get() = partitions.size
    operator fun get(i: Int) = partitions[i]
    operator fun plus(other: Partitions): Partitions
    {
        // The result is a new object whose json is "", and duplicates are kept, so [A] + [A] gives
        // [A, A].
        val newPartitions = Partitions()
        newPartitions.addAll(this)
        newPartitions.addAll(other)
        return newPartitions
    }
    operator fun minus(other: Partitions): Partitions
    {
        val newPartitions = Partitions()
        newPartitions.addAll(this)
        // Matching uses Partition.equals, so [("a",1), ("b",2)] minus [("a",1) with different
        // json] gives [("b",2)].
        newPartitions.removeAll(other)
        return newPartitions
    }
    /**
     * Throws NoSuchElementException when the list is empty.
     */
    fun removeFirst() { partitions.removeFirst() }
    override operator fun iterator(): Iterator<Partition> = partitions.iterator()
    fun add(partition: Partition) { partitions.add(partition) }
    fun addAll(partitions: Partitions){ this.partitions.addAll(partitions) }
    fun removeAll(partitions: Partitions){ this.partitions.removeAll(partitions) }
    fun toJson() = toJson(this)

    companion object
    {
        fun fromJson(json: String): Partitions
        {
            // Any parse failure, including a null result, is printed and replaced by an empty
            // Partitions instead of being thrown.
            return try { Moshi.Builder().build().adapter(Partitions::class.java).fromJson(json)!! }
                   catch (e: Exception){ e.printStackTrace(); Partitions() }
        }
        fun toJson(partitions: Partitions): String = Moshi.Builder().build().adapter(Partitions::class.java).toJson(partitions)
    }
}

/*
 * Tags a failure with the fetch step that produced it, as PartitionsFetcher does with Partitions.
 */
package com.bratenor.engine.profiles.result

/**
 * The step of the profile fetch a result belongs to.
 */
enum class ProfilesResultComponent {
    Authorisation,
    Partitions,
    ProfilesAndCredentials
}

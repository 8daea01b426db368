/*
 * Operator extensions for Profiles: `+=` appends a list or Profiles, and `-` builds a new Profiles
 * whose four lists each drop what the other holds.
 */
@file:JvmName("ProfilesKt")

package com.bratenor.engine.profiles.profiles

operator fun <E> MutableList<E>.plusAssign(list: List<E>?) {
    // A null list throws NullPointerException here.
    this.addAll(list!!)
}

operator fun Profiles.plusAssign(newProfiles: Profiles) {
    this.addAll(newProfiles)
}

operator fun Profiles.minus(other: Profiles): Profiles {
    return Profiles(
        passpointAPS.minus(other.passpointAPS).toMutableList(),
        openAPS.minus(other.openAPS).toMutableList(),
        protectedAPS.minus(other.protectedAPS).toMutableList(),
        c8021xAPS.minus(other.c8021xAPS).toMutableList()
    )
}

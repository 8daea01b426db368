/*
 * Lets `+=` merge another EapRealms in, its entries replacing same-id ones.
 */
@file:JvmName("EapRealmsKt")

package com.bratenor.engine.profiles.realms

operator fun EapRealms.plusAssign(other: EapRealms) {
    this.putAll(other)
}

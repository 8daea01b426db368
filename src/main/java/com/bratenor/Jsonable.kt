/*
 * Iterates items as T and converts lists of U to and from JSON.
 */
package com.bratenor

interface Jsonable<T, U>: Iterator<T>,Iterable<T> {

    fun fromJson(jsonString: String):List<U>?

    fun toJson(): String

    fun toJson(ssid:String): String


}

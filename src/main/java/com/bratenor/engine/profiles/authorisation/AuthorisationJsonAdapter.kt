/*
 * Converts an Authorisation to and from a JSON object with one string key, "jwt", using a single
 * Moshi string adapter for both directions. Reading walks the keys, keeps the last "jwt" value
 * seen, skips every other key, and builds the Authorisation only after the object closes.
 */
package com.bratenor.engine.profiles.authorisation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JSON adapter for Moshi
 *
 */
@ExperimentalStdlibApi
public class AuthorisationJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Authorisation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("jwt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "jwt")

    public override fun toString(): String = "GeneratedJsonAdapter(Authorisation)"

    @Suppress("DEPRECATION")
    public override
            fun fromJson(reader: JsonReader): Authorisation {
        var jwt: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For {"jwt":"abc","x":1}, selectName gives 0 for jwt and -1 for x, so x is skipped
            // and jwt becomes "abc".
            when (reader.selectName(options)) {
                0 -> jwt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jwt",
                        "jwt", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without "jwt" fails here, while an explicit null has already failed inside the
        // loop.
        return Authorisation(
                jwt = jwt ?: throw Util.missingProperty("jwt", "jwt", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: Authorisation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("jwt")
        stringAdapter.toJson(writer, value.jwt)
        writer.endObject()
    }
}

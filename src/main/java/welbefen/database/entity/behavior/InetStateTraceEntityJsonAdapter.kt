/*
 * Converts InetStateTraceEntity to and from a JSON object with the keys id, ssid, className,
 * methodName and line, using Moshi's Long and String adapters. While reading, a bitmask records
 * whether "id" was seen. If it was, the primary constructor is called. If not, a reflective
 * constructor is looked up once and cached so that the class's own default for id applies. The
 * four string fields are required, and an explicit JSON null for any field throws.
 */
package welbefen.database.entity.behavior

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InetStateTraceEntityJsonAdapter(moshi: Moshi) : JsonAdapter<InetStateTraceEntity>() {
    /**
     * selectName returns positions in this list, and the when branches in fromJson rely on this
     * exact order.
     */
    private val options = JsonReader.Options.of("id", "ssid", "className", "methodName", "line")

    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "ssid")

    /**
     * Volatile so that a constructor cached by one thread is visible to the others; if two threads
     * race, each just looks it up.
     */
    @Volatile
    private var constructorRef: Constructor<InetStateTraceEntity>? = null

    
    override fun fromJson(reader: JsonReader): InetStateTraceEntity {
        var id: Long = 0L
        // Bit 0 is cleared once "id" has been read; otherwise the default-arguments constructor is used.
        var mask: Int = -1
        var ssid: String? = null
        var className: String? = null
        var methodName: String? = null
        var line: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here rather than falling back to the default id.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> ssid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssid", "ssid", reader)
                2 -> className = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("className", "className", reader)
                3 -> methodName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("methodName", "methodName", reader)
                4 -> line = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("line", "line", reader)
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask starts at -1 with all bits set; reading "id" clears bit 0, leaving 0xfffffffe,
        // so equality means id was present.
        if (mask == 0xfffffffe.toInt()) {
            return InetStateTraceEntity(
                id = id,
                ssid = ssid ?: throw Util.missingProperty("ssid", "ssid", reader),
                className = className ?: throw Util.missingProperty("className", "className", reader),
                methodName = methodName ?: throw Util.missingProperty("methodName", "methodName", reader),
                line = line ?: throw Util.missingProperty("line", "line", reader)
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor === null) {
                // This constructor takes the five fields, an int mask and the default-constructor
                // marker; bit 0 set in the mask makes it use its default id instead of the 0L
                // passed.
                localConstructor = InetStateTraceEntity::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { constructorRef = it }
            }
            return localConstructor.newInstance(id, ssid ?: throw Util.missingProperty("ssid", "ssid", reader),
                className ?: throw Util.missingProperty("className", "className", reader),
                methodName ?: throw Util.missingProperty("methodName", "methodName", reader),
                line ?: throw Util.missingProperty("line", "line", reader), mask, null)
        }
    }

    
    override fun toJson(writer: JsonWriter, value_: InetStateTraceEntity?) {
        // Null is rejected so that only nullSafe() wrappers can write JSON null.
        if (value_ === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("ssid")
        stringAdapter.toJson(writer, value_.ssid)
        writer.name("className")
        stringAdapter.toJson(writer, value_.className)
        writer.name("methodName")
        stringAdapter.toJson(writer, value_.methodName)
        writer.name("line")
        stringAdapter.toJson(writer, value_.line)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("InetStateTraceEntity").append(')')
    }
}

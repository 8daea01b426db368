/*
 * Room entity that stores a JSON payload keyed by data type and subtype, stamped with its last
 * modification time.
 */
package welbefen.database.entity

import androidx.room.Entity

/**
 * The composite key allows one row per type and subtype pair, with an empty subtype by default.
 */
@Entity(primaryKeys = ["type", "subtype"])
class WeFiPartitionsData(var type: PartitionsDataType = PartitionsDataType.TYPE_UNKNOWN,
                         var subtype: String = "",
                         var lastModified: Long = System.currentTimeMillis(),
                         var json: String = "") {
    enum class PartitionsDataType {
        TYPE_UNKNOWN,
        TYPE_AUTHORISATION,
        TYPE_CREDENTIALS,
        TYPE_PARTITIONS_LIST,
        TYPE_PARTITION_DETAILS
    }
}

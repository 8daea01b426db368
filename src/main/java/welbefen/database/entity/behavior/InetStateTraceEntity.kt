/*
 * Room entity for the InetStateTracer table. Moshi can also serialize it through a generated
 * adapter. Each row holds an ssid plus class, method and line strings.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "InetStateTracer")
data class InetStateTraceEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var ssid: String,
    var className: String,
    var methodName: String,
    var line: String
)

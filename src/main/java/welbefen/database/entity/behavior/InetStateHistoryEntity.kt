/*
 * Room entity with ssid as its primary key, so it stores one internet-state record per ssid.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.bratenor.types.hes.TInetState

@Entity()
data class InetStateHistoryEntity(
    @PrimaryKey
    val ssid: String,
    var inetState: TInetState = TInetState.INS_UNKNOWN,
    var timestamp: Long = 0,
)

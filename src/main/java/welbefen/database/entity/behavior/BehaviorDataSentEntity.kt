/*
 * Room row in table BehaviorDataSent that stores one sent behavior event with optional network,
 * location and connection details.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * The unique index on actionTime means a second row with the same action time conflicts on insert.
 * The DAO's conflict strategy decides whether that insert fails or replaces the row.
 */
@Entity(tableName = "BehaviorDataSent", indices = [Index(value = arrayOf("actionTime"), unique = true)])
/**
 * id 0 makes Room generate the key. The nullable fields stay null when a detail is unknown.
 */
data class BehaviorDataSentEntity(@PrimaryKey(autoGenerate = true) val id: Int = 0,

                                  val actionTime : Long,
                                  val netName: String? = null,
                                  val savedTime: Long = 0,
                                  val sentTime: Long? = null,
                                  val sentAs: Int? = null,
                                  val longitude: Double? = null,
                                  val latitude : Double? = null,
                                  val inetState: Int? = null,
                                  val netTech: Int? = null,
                                  val connectionMode: Int? = null,

                                  val lastUpdateTime : Long = System.currentTimeMillis()
):Serializable

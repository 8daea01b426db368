/*
 * A data class with the same fields and defaults as CellMeasurementEntity, but with a read-only id
 * and no Room @Entity annotation. It does not override asPairsList.
 */
package welbefen.database.entity.behavior

import android.os.Build
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass
import com.bratenor.types.hes.TCellSubTech
import com.bratenor.types.hes.TCellTech
import java.util.HashMap
import wefi.cl.CellSubTechData

/**
 * The telephonyDisplayInfo default is -2 on devices below API level R and -3 otherwise.
 */
@JsonClass(generateAdapter = true)
data class CellMeasurementEntity1 @JvmOverloads constructor(
                                 @PrimaryKey(autoGenerate = true) val id: Long = 0L,
                                 var cellSubTech: TCellSubTech = TCellSubTech.CST_UNKNOWN,
                                 var cellSubTechDataMap: Map<Int, CellSubTechData> = HashMap(),
                                 var cellTech: TCellTech = TCellTech.CTC_UNKNOWN,
                                 var cellTechChanged: Int = -1,
                                 var mobileHs: Byte = 0,
                                 var telephonyDisplayInfo: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) -2 else -3) :
    ConnMeasurementEntity()

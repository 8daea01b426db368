/*
 * A Room row for the CellMeasurement table that Moshi can also serialize, holding cellular
 * technology readings on top of the fields inherited from ConnMeasurementEntity. asPairsList turns
 * both sets of fields into name/value string pairs.
 */
package welbefen.database.entity.behavior

import android.os.Build
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass
import com.bratenor.types.hes.TCellSubTech
import com.bratenor.types.hes.TCellTech
import java.util.HashMap
import wefi.cl.CellSubTechData

/**
 * Room generates id on insert while it is still 0.
 */
@Entity(
    tableName = "CellMeasurement"
)

/**
 * Moshi generates a JSON adapter for this class at build time.
 */
@JsonClass(generateAdapter = true)

data class CellMeasurementEntity @JvmOverloads constructor(
                                 @PrimaryKey(autoGenerate = true) var id: Long = 0L,
                                 var cellSubTech: TCellSubTech = TCellSubTech.CST_UNKNOWN,
                                 var cellSubTechDataMap: Map<Int, CellSubTechData> = HashMap(),
                                 var cellTech: TCellTech = TCellTech.CTC_UNKNOWN,
                                 var cellTechChanged: Int = -1,
                                 var mobileHs: Byte = 0,
                                 var telephonyDisplayInfo: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) -2 else -3) :
    ConnMeasurementEntity() {

    /**
     * Lists this class's fields first, then the pairs from the superclass, each value as its
     * toString text, so the map and enum entries depend on how those types print.
     */
    override fun asPairsList(): List<Pair<String, String>> {
        val pairs: MutableList<Pair<String, String>> = mutableListOf()
        pairs.add(Pair("id", this.id.toString()))
        pairs.add(Pair("cellSubTech", cellSubTech.toString()))
        pairs.add(Pair("cellSubTechDataMap", cellSubTechDataMap.toString()))
        pairs.add(Pair("cellTech", cellTech.toString()))
        pairs.add(Pair("cellTechChanged", cellTechChanged.toString()))
        pairs.add(Pair("mobileHs", mobileHs.toString()))
        pairs.add(Pair("telephonyDisplayInfo", telephonyDisplayInfo.toString()))
        pairs.addAll(super.asPairsList())
        return pairs
    }
}

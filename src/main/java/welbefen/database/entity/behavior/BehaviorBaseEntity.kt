/*
 * Base Room entity holding the processing and status fields shared by behavior records. Subclasses
 * inherit every constructor property as a column. asPairsList turns those fields into label and
 * value pairs, and overriding subclasses extend that list.
 */
package welbefen.database.entity.behavior

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.bratenor.Util
import com.bratenor.hessian.THesResult
import java.io.Serializable
import welbefen.database.enums.BehaviorProcessedStatus

/**
 * New instances start unread, unsent and undeleted, with status WAITING, result WF_HES_NOT_SET and
 * lastAction set to the creation time. The ColumnInfo defaults only set SQL column defaults, which
 * apply when a row is inserted without these values.
 */
@Entity
open class BehaviorBaseEntity(var read : Boolean=false ,
                              var processed : BehaviorProcessedStatus= BehaviorProcessedStatus.WAITING,
                              var hessianResult : THesResult? = THesResult.WF_HES_NOT_SET,
                              var sent : Boolean=false,
                              var deleted : Boolean=false,
                              var tempEntry:Boolean=false,
                              var lastAction : Long = System.currentTimeMillis(),
                              @ColumnInfo(defaultValue = "0")
                              var idInIdTable : Long = 0,
                              @ColumnInfo(defaultValue = "")
                              var exceptionMessage: String = "") :Serializable{

    /**
     * Returns label/value pairs, so overriding subclasses can combine their own pairs with these.
     */
    open fun asPairsList (): List<Pair<String, String>> {
        // A fresh mutable list is built on each call, so callers can append to the returned list
        // without touching shared state.
        val pairsList: MutableList<Pair<String, String>> = mutableListOf()
        pairsList += Pair("read", read.toString())
        pairsList += Pair("processed", processed.niceText)
        // A null hessianResult is rendered as the text "null" instead of throwing.
        pairsList += Pair("hessian result", hessianResult.toString())
        pairsList += Pair("sent", sent.toString())
        pairsList += Pair("deleted", deleted.toString())
        pairsList += Pair("tempEntry", tempEntry.toString())
        // The epoch-millisecond timestamp is passed through Util.formatDate for display.
        pairsList += Pair("Last Action Local Time", Util.formatDate(lastAction))
        pairsList += Pair("exceptionMessage", exceptionMessage)

        return pairsList
    }
}

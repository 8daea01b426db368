/*
 * Room data access for WeFiPartitionsData rows, which are found by a partition type and, when
 * needed, a subtype string. Inserts replace rows that clash. Reads return one row or null. Deletes
 * work by entity, by a type plus a list of subtypes, or on the whole table.
 */
package welbefen.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import welbefen.database.entity.WeFiPartitionsData

@Dao
interface WeFiPartitionsDataDao : WeFiBaseDao<WeFiPartitionsData> {


    /**
     * With REPLACE, a clash on a key removes the old row before the new one is written, so create
     * also acts as an upsert; the result is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override fun create(item: WeFiPartitionsData?): Long?


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun create(items: MutableList<WeFiPartitionsData>): MutableList<Long>


    /**
     * When several rows share the type, the query picks none in particular, so Room returns
     * whichever it reads first.
     */
    @Query("Select * from WeFiPartitionsData where type = :type")
    fun read(type : WeFiPartitionsData.PartitionsDataType) : WeFiPartitionsData?

    @Query("Select * from WeFiPartitionsData where type = :type and subtype = :subtype")
    fun read(type : WeFiPartitionsData.PartitionsDataType, subtype : String) : WeFiPartitionsData?

    @Delete
    override fun delete(item : WeFiPartitionsData?) : Int?

    @Query("Delete from WeFiPartitionsData where type = :type and subtype in (:subtype)")
    fun delete(type : WeFiPartitionsData.PartitionsDataType, subtype : MutableList<String>)

    /**
     * Clears every partition row of every type.
     */
    @Query("Delete from WeFiPartitionsData")
    fun deleteAll()

    /**
     * Room matches the row by primary key and returns the count of rows changed.
     */
    @Update
    override fun update(item : WeFiPartitionsData?) : Int?

}

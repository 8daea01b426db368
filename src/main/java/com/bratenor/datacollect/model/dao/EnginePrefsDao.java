/*
 * Room data-access interface for engine_table that reads every row and inserts, updates and
 * deletes EnginePrefs entities. Insert and update both ignore conflicts, and on a conflict insert
 * returns -1 in place of a row id, which callers can use to decide on an update.
 */
package com.bratenor.datacollect.model.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.bratenor.datacollect.model.entity.EnginePrefs;

import java.util.List;

@Dao
public interface EnginePrefsDao {

    @Query("SELECT * FROM engine_table")
    List<EnginePrefs> getEnginePrefs();

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(EnginePrefs enginePrefs);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    void update(EnginePrefs enginePrefs);

    @Delete
    void delete(EnginePrefs enginePrefs);
}

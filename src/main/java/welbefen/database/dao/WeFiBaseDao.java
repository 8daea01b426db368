/*
 * Generic base for Room DAOs. Insert, delete and update are declared abstract with Room
 * annotations. Every other read or delete has a default that touches no database and returns an
 * empty list, null or 0, so a sub-interface overrides only what it needs.
 */
package welbefen.database.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import java.util.LinkedList;
import java.util.List;

public interface WeFiBaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    Long create(T iObject);

    @Delete
    Integer delete(T iObject);

    @Update
    Integer update(T iObject);

    default List<T> read(){
        return new LinkedList<T>();
    }

    /**
     * Unlike read(), this overload returns null, not an empty list.
     */
    default List<T> read(String id){
        return null;
    }

    default T readSingle(long id){
        return null;
    }

    default T readSingle(String id){
        return null;
    }

    default T readSingle(Object id){
        return null;
    }

    default T readOldest(){
        return null;
    }

    default T readNewest(){
        return null;
    }

    default List<T> readDescending(){
        return new LinkedList<T>();
    }

    @Delete
    default Integer delete(){
        return 0;
    }

    @Delete
    default Integer delete(String id){
        return 0;
    }

    @Delete
    default Integer delete(List<T> objects){
        return 0;
    }

}

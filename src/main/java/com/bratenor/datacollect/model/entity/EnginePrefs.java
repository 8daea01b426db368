/*
 * Room entity mapping engine_table, whose rows carry only an id and an int named variant, read and
 * written through plain getters and setters.
 */
package com.bratenor.datacollect.model.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The one row of engine_table: every instance has the same id, so a second insert conflicts and
 * the row is updated instead.
 */
@Entity(tableName = "engine_table")
public class EnginePrefs {

    @PrimaryKey
    private int id = 1;

    private int variant;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVariant() {
        return variant;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }
}

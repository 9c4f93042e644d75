package com.alnemex.szczecinek.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An artwork the user marked as a favourite. Its table is created with the others; no screen reads it yet.
 */
@DatabaseTable
public class Favorite {

    @DatabaseField(generatedId = true)
    private int id;
}

package com.alnemex.szczecinek.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification of the museum. Its table is created with the others; no screen reads it yet.
 */
@DatabaseTable
public class MuseumNotification {

    @DatabaseField(generatedId = true)
    private int id;
}

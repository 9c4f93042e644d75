package com.alnemex.szczecinek.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A visited exhibition; MainActivity.checkHidden deletes the rows of hidden exhibitions.
 */
@DatabaseTable
public class History {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int exhibition_id;
}

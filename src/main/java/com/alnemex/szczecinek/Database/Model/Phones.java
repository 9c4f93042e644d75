package com.alnemex.szczecinek.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone number of a museum, sent in the museum's phones list. The API's id is the primary key;
 * museum_id is the museum's source id.
 */
@DatabaseTable
public class Phones {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int museum_id;
    @DatabaseField
    private String number;

    public String getNumber() {
        return number;
    }
}

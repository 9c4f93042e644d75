package com.alnemex.szczecinek.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An artwork of an exhibition in one language, as api/art sends it. The API's id is the primary
 * key; source_id is the same in every language, and exhibition_id is the exhibition's source id.
 */
@DatabaseTable
public class ArtWork {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int source_id;
    @DatabaseField
    private int exhibition_id;
    @DatabaseField
    private String language;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String image;
    @DatabaseField
    private int active;
    @DatabaseField
    private int deleted;
    @DatabaseField
    private int is_favourite;

    public int getId() {
        return id;
    }

    public int getSource_id() {
        return source_id;
    }

    public int getExhibition_id() {
        return exhibition_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getActive() {
        return active;
    }

    public int getDeleted() {
        return deleted;
    }
}

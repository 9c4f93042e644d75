/*
 * Lists the ten persisted model classes and, when run as a standalone main, has OrmLite write
 * their table configuration to ormlite_config.txt. ORMDatabaseHelper passes R.raw.ormlite_config
 * to its superclass, so that file is what the helper loads.
 */
package com.alnemex.szczecinek.Database.Config;

import com.alnemex.szczecinek.Database.Model.ArtWork;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.Favorite;
import com.alnemex.szczecinek.Database.Model.History;
import com.alnemex.szczecinek.Database.Model.Image;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.Database.Model.MuseumEvent;
import com.alnemex.szczecinek.Database.Model.MuseumNotification;
import com.alnemex.szczecinek.Database.Model.Phones;
import com.alnemex.szczecinek.Database.Model.QrOverride;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfiguration {

    /**
     * A model class left out of this array gets no entry in the generated config file.
     */
    private static final Class<?>[] classes = new Class[] { ArtWork.class, Exhibition.class, History.class, Image.class, Museum.class, MuseumEvent.class, MuseumNotification.class, Favorite.class, QrOverride.class, Phones.class, };

    /**
     * Writes the ormlite_config.txt file in the raw folder.
     */
    public static void main(String[] args) throws SQLException, IOException {
        OrmLiteConfigUtil.writeConfigFile("ormlite_config.txt", classes);
    }

}

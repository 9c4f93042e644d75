/*
 * Opens the app's SQLite file through OrmLite, builds its ten tables, and hands out one lazily
 * created Dao per model class. Android's open helper calls onCreate when the file is new and
 * onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade drops every table and
 * then calls onCreate, so a version change deletes all stored rows instead of migrating them.
 * onCreate also empties a SharedPreferences file once the tables exist, so that data is reset
 * along with the database.
 */
package com.alnemex.szczecinek.Database.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
import com.alnemex.szczecinek.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ORMDatabaseHelper extends OrmLiteSqliteOpenHelper  {
    /**
     * Kept so that onCreate can reach SharedPreferences. It is assigned right after super()
     * returns, and that still comes before any onCreate call, because the open helper only creates
     * the database on its first readable or writable open.
     */
    Context context;
    private static final String DATABASE_NAME = "szczecinek_db.sql";

    /**
     * Raising this from 3 to 4 makes the next open of an existing file run onUpgrade(3, 4), which
     * wipes and recreates every table.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Each Dao field starts null and is filled by its getter on first use, then reused for the
     * rest of this helper's life.
     */
    private Dao<ArtWork, Integer> artWorkDAO;
    private Dao<Exhibition, Integer> exhibitionDAO;
    private Dao<History, Integer> historyDAO;
    private Dao<Image, Integer> imageDAO;
    private Dao<Museum, Integer> museumDAO;
    private Dao<MuseumEvent, Integer> museumEventDAO;
    private Dao<MuseumNotification, Integer> museumNotificationDAO;
    private Dao<Favorite, Integer> favoriteDAO;
    private Dao<QrOverride, Integer> qrOverrideDAO;
    private Dao<Phones, Integer> phonesDAO;

    public ORMDatabaseHelper(Context context) {
        // The null argument selects the default cursor factory, and the raw resource supplies the
        // table configuration generated by DatabaseConfiguration.
        super(context, DATABASE_NAME, null, DATABASE_VERSION,R.raw.ormlite_config);
        this.context =context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Tables are created one by one in this order. If any createTable throws, the rest are
            // skipped and so is the preferences reset.
            TableUtils.createTable(connectionSource, Museum.class);
            TableUtils.createTable(connectionSource, Exhibition.class);
            TableUtils.createTable(connectionSource, History.class);
            TableUtils.createTable(connectionSource, Image.class);
            TableUtils.createTable(connectionSource, MuseumNotification.class);
            TableUtils.createTable(connectionSource, MuseumEvent.class);
            TableUtils.createTable(connectionSource, ArtWork.class);
            TableUtils.createTable(connectionSource, Favorite.class);
            TableUtils.createTable(connectionSource, QrOverride.class);
            TableUtils.createTable(connectionSource, Phones.class);
            SharedPreferences prefs = context.getSharedPreferences("GUIDES_4_ART2.0_GET_MUSEUM_LAST_CALL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // clear() removes every key in that preferences file, and commit() writes
            // synchronously, so the reset is on disk before onCreate returns.
            editor.clear();
            editor.commit();
            Log.i("devlog","Database created!,last call reset!");
        } catch (SQLException e) {
            Log.e(ORMDatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked because the overridden onCreate cannot declare SQLException, so
            // the failure aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // In case of change in database of next version of application, please increase the value of DATABASE_VERSION variable,
            // then this method will be invoked automatically
            TableUtils.dropTable(connectionSource, Museum.class, true);
            // The true flag ignores drop errors, such as a table that an older version never had,
            // so the remaining drops still run.
            TableUtils.dropTable(connectionSource, Exhibition.class, true);
            TableUtils.dropTable(connectionSource, History.class, true);
            TableUtils.dropTable(connectionSource, Image.class, true);
            TableUtils.dropTable(connectionSource, MuseumNotification.class, true);
            TableUtils.dropTable(connectionSource, MuseumEvent.class, true);
            TableUtils.dropTable(connectionSource, ArtWork.class, true);
            TableUtils.dropTable(connectionSource, Favorite.class, true);
            TableUtils.dropTable(connectionSource, QrOverride.class, true);
            TableUtils.dropTable(connectionSource, Phones.class, true);
            // Recreates the now empty tables and also clears the preferences file, exactly as on
            // first install.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            // Failures here are logged and not rethrown, unlike in onCreate.
            Log.e(ORMDatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
        }
    }

    /**
     * If getDao throws, the field stays null, so the next call tries again instead of returning a
     * broken cached value.
     */
    public Dao<ArtWork, Integer> getArtWorkDAO() throws SQLException {
        if (artWorkDAO == null) {
            artWorkDAO = getDao(ArtWork.class);
        }
        return artWorkDAO;
    }

    public Dao<Exhibition, Integer> getExhibitionDAO() throws SQLException {
        if (exhibitionDAO == null) {
            exhibitionDAO = getDao(Exhibition.class);
        }
        return exhibitionDAO;
    }

    public Dao<History, Integer> getHistoryDAO() throws SQLException {
        if (historyDAO == null) {
            historyDAO = getDao(History.class);
        }
        return historyDAO;
    }

    public Dao<Image, Integer> getImageDAO() throws SQLException {
        if (imageDAO == null) {
            imageDAO = getDao(Image.class);
        }
        return imageDAO;
    }

    public Dao<Museum, Integer> getMuseumDAO() throws SQLException  {
        if (museumDAO == null) {
            museumDAO = getDao(Museum.class);
        }
        return museumDAO;
    }

    public Dao<MuseumEvent, Integer> getMuseumEventDAO() throws SQLException  {
        if (museumEventDAO == null) {
            museumEventDAO = getDao(MuseumEvent.class);
        }
        return museumEventDAO;
    }

    public Dao<MuseumNotification, Integer> getMuseumNotificationDAO() throws SQLException  {
        if (museumNotificationDAO == null) {
            museumNotificationDAO = getDao(MuseumNotification.class);
        }
        return museumNotificationDAO;
    }

    /**
     * Returns the Favorite Dao even though this getter and getQrOverride lack the DAO suffix of
     * the others.
     */
    public Dao<Favorite, Integer> getFavorite() throws SQLException  {
        if (favoriteDAO == null) {
            favoriteDAO = getDao(Favorite.class);
        }
        return favoriteDAO;
    }

    public Dao<QrOverride, Integer> getQrOverride() throws SQLException  {
        if (qrOverrideDAO == null) {
            qrOverrideDAO = getDao(QrOverride.class);
        }
        return qrOverrideDAO;
    }

    public Dao<Phones, Integer> getPhonesDAO() throws SQLException  {
        if (phonesDAO == null) {
            phonesDAO = getDao(Phones.class);
        }
        return phonesDAO;
    }
}

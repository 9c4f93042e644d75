/*
 * Holds one exhibition row for ORMLite and lets screens hand it between activities as a
 * Parcelable. writeToParcel writes the twelve stored fields in a fixed order, and the protected
 * constructor, called through CREATOR, reads them back in that same order. The decoded logo is not
 * written, so a copy rebuilt from a Parcel has no bitmap until a screen sets one.
 */
package com.alnemex.szczecinek.Database.Model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An exhibition of a museum in one language, sent in the museum's exhibitions list. The API's id
 * is the primary key; source_id is the same in every language. type "1" is permanent, and
 * user_rating is the rating this user gave.
 */
@DatabaseTable
public class Exhibition implements Parcelable {

    /**
     * Primary key taken from the API, so storing the same API row again with createOrUpdate
     * replaces the old row instead of adding a new one.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * Shared by every language version of the exhibition; screens look exhibitions and their
     * artworks up by this value together with language.
     */
    @DatabaseField
    private int source_id;
    @DatabaseField
    private int museum_id;
    @DatabaseField
    private String language;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String image;
    /**
     * Kept as a String, so a permanent exhibition is recognised by comparing with "1" as text, not
     * as a number.
     */
    @DatabaseField
    private String type;
    @DatabaseField
    private String global_rating;
    /**
     * Changed locally by VisitMuseum.saveRate, which then updates this row, so the value shows
     * without a new download.
     */
    @DatabaseField
    private int user_rating;
    @DatabaseField
    private int active;
    @DatabaseField
    private int deleted;
    /**
     * A logo already decoded by a screen; neither stored nor sent.
     */
    private transient Bitmap bitmapLogo;

    public Exhibition() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: ints and strings share one stream, so a
     * swapped line would put values into the wrong fields.
     */
    protected Exhibition(Parcel in) {
        id = in.readInt();
        source_id = in.readInt();
        museum_id = in.readInt();
        language = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        type = in.readString();
        global_rating = in.readString();
        user_rating = in.readInt();
        active = in.readInt();
        deleted = in.readInt();
    }

    /**
     * Any stored field added later must be written here and read in the constructor at the same
     * place in the order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(source_id);
        dest.writeInt(museum_id);
        dest.writeString(language);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(type);
        dest.writeString(global_rating);
        dest.writeInt(user_rating);
        dest.writeInt(active);
        dest.writeInt(deleted);
    }

    /**
     * Zero because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild an Exhibition from extras such as the one VisitMuseum reads
     * under "e".
     */
    public static final Creator<Exhibition> CREATOR = new Creator<Exhibition>() {
        @Override
        public Exhibition createFromParcel(Parcel in) {
            return new Exhibition(in);
        }

        @Override
        public Exhibition[] newArray(int size) {
            return new Exhibition[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getSource_id() {
        return source_id;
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

    /**
     * Lets a screen change the image address before loading it; the row in the database only
     * changes if the object is stored again.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public String getGlobal_rating() {
        return global_rating;
    }

    public int getUser_rating() {
        return user_rating;
    }

    /**
     * Only the field changes; the caller has to update the database row for the rating to be kept.
     */
    public void setUser_rating(int user_rating) {
        this.user_rating = user_rating;
    }

    public Bitmap getBitmapLogo() {
        return bitmapLogo;
    }
}

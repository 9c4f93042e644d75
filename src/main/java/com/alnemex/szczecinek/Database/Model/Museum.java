/*
 * Holds one museum row for ORMLite and can be passed between screens as a Parcelable. The fourteen
 * stored columns are written to a Parcel in a fixed order and read back in that order by the
 * protected constructor that CREATOR calls. The phones and exhibitions lists are neither columns
 * nor parcelled, so they are filled only on an object parsed from the API, and a copy taken from
 * the database or rebuilt from a Parcel has them null.
 */
package com.alnemex.szczecinek.Database.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A museum in one language, as api/museum sends it. The API's id is the primary key; source_id is
 * the same in every language. The phones and exhibitions lists come with the API's answer and are
 * stored in their own tables. last_call is the time, in seconds, of the last answer that stored it.
 */
@DatabaseTable
public class Museum implements Parcelable {

    /**
     * Primary key taken from the API, so a second copy of the same API row replaces the first.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int source_id;
    @DatabaseField
    private String language;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String logo;
    @DatabaseField
    private String url;
    @DatabaseField
    private String address;
    @DatabaseField
    private String street;
    @DatabaseField
    private String zip;
    @DatabaseField
    private String city;
    @DatabaseField
    private String state;
    @DatabaseField
    private String phone_number;
    /**
     * Kept as text although it is a time in seconds; callers compare or parse it themselves.
     */
    @DatabaseField
    private String last_call;
    /**
     * Not a database field; these entries have to be stored as Phones rows by whoever receives the
     * API's answer.
     */
    private List<Phones> phones;
    /**
     * Not a database field; each entry has to be stored as its own Exhibition row.
     */
    private List<Exhibition> exhibitions;

    public Museum() {
    }

    /**
     * Must read in the same order as writeToParcel; the two lists are not read, so they stay null
     * here.
     */
    protected Museum(Parcel in) {
        id = in.readInt();
        source_id = in.readInt();
        language = in.readString();
        name = in.readString();
        description = in.readString();
        logo = in.readString();
        url = in.readString();
        address = in.readString();
        street = in.readString();
        zip = in.readString();
        city = in.readString();
        state = in.readString();
        phone_number = in.readString();
        last_call = in.readString();
    }

    /**
     * A new stored column must be added here and in the constructor at the same place in the
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(source_id);
        dest.writeString(language);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(logo);
        dest.writeString(url);
        dest.writeString(address);
        dest.writeString(street);
        dest.writeString(zip);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(phone_number);
        dest.writeString(last_call);
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild a Museum from the "museum" argument that MuseumInfoFragment
     * reads.
     */
    public static final Creator<Museum> CREATOR = new Creator<Museum>() {
        @Override
        public Museum createFromParcel(Parcel in) {
            return new Museum(in);
        }

        @Override
        public Museum[] newArray(int size) {
            return new Museum[size];
        }
    };

    public int getSource_id() {
        return source_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Changes only this object; the row stays as it was unless the object is stored again.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getLast_call() {
        return last_call;
    }

    /**
     * Changes only this object; the caller stores it again to keep the new time.
     */
    public void setLast_call(String last_call) {
        this.last_call = last_call;
    }

    /**
     * Null unless this object came straight from the API's answer.
     */
    public List<Phones> getPhones() {
        return phones;
    }

    public List<Exhibition> getExhibitions() {
        return exhibitions;
    }
}

/*
 * Account data sent in requests and replies, also Parcelable so it can pass between Android
 * components. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.renvovan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAccount implements Parcelable {
    /**
     * Parcelable lookup uses this field. It always builds a plain UserAccount, so a parcelled
     * subclass comes back as the base type.
     */
    public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>() {
        @Override
        public UserAccount createFromParcel(Parcel source) {
            return new UserAccount(source);
        }

        @Override
        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };
    public String user_id;
    public String session_id;
    public String signup_type;
    public String user_name;
    public String image;
    public String token;
    public String date;
    public double lat;
    public double lon;
    public String address;
    public int battery;

    public UserAccount() {

    }

    /**
     * Reads in write order: user_id, session_id, user_name, lat, lon, image, battery, address,
     * date, signup_type, token. This differs from the declaration order, so a new field must be
     * inserted at the same position here and in writeToParcel.
     */
    protected UserAccount(Parcel in) {
        this.user_id = in.readString();
        this.session_id = in.readString();
        this.user_name = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.image = in.readString();
        this.battery = in.readInt();
        this.address = in.readString();
        this.date = in.readString();
        this.signup_type = in.readString();
        this.token = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * save object in parcel
     */
    public void writeToParcel(Parcel out, int flags) {
        // Only these eleven fields are written. Extra fields of subclasses such as DeviceUser or
        // LocationUpdateUser do not survive a parcel.
        out.writeString(this.user_id);
        out.writeString(this.session_id);
        out.writeString(this.user_name);
        out.writeDouble(this.lat);
        out.writeDouble(this.lon);
        out.writeString(this.image);
        out.writeInt(this.battery);
        out.writeString(this.address);
        out.writeString(this.date);
        out.writeString(this.signup_type);
        out.writeString(this.token);
    }
}

/*
 * A user's display name and photo, Parcelable so it can travel in intents and bundles. Both fields
 * are written as strings and may be null.
 */
package com.renvovan.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserProfile implements Parcelable{
    /**
     * Builds profiles from parcels through the protected constructor and sizes arrays for bulk
     * reads.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
    public String name;
    public String photo;

    /**
     * Must read in the order writeToParcel writes: name first, then photo; swapping either side
     * mixes the two fields.
     */
    protected  UserProfile(Parcel in){
        this.name = in.readString();
        this.photo = in.readString();
    }
    public UserProfile(){}

    /**
     * Returns 0 because no file descriptors are written.
     */
    public  int describeContents(){
        return 0;
    }

    /** save object in parcel */
    public  void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.photo);
    }
}

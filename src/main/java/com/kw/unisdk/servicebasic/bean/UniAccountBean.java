/*
 * Parcelable holder for a user id and token, so they can be passed through Android Parcels. The
 * constructor reads the two strings in the same order that writeToParcel writes them, and CREATOR
 * lets the platform rebuild instances. Changing the order on one side only would swap the values.
 */
package com.kw.unisdk.servicebasic.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UniAccountBean implements Parcelable {
    private String userId;
    private String userToken;

    protected UniAccountBean(Parcel in) {
        userId = in.readString();
        userToken = in.readString();
    }

    public static final Creator<UniAccountBean> CREATOR = new Creator<UniAccountBean>() {
        @Override
        public UniAccountBean createFromParcel(Parcel in) {
            return new UniAccountBean(in);
        }

        @Override
        public UniAccountBean[] newArray(int size) {
            return new UniAccountBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userToken);
    }
}

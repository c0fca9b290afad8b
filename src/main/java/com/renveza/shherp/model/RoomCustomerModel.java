/*
 * Extends BalanceModel with a name and a status string, and adds them to its parcel form after the
 * parent's fields.
 */
package com.renveza.shherp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exchange ledger entry: a BalanceModel with the other party's name and the side taken
 * ("买方" or "卖方").
 */
public class RoomCustomerModel extends BalanceModel {
    /**
     * Redeclared here because otherwise the parent's CREATOR would be used, rebuilding a
     * BalanceModel and dropping name and status.
     */
    public static final Parcelable.Creator<RoomCustomerModel> CREATOR = new Parcelable.Creator<RoomCustomerModel>() {
        @Override
        public RoomCustomerModel createFromParcel(Parcel in) {
            return new RoomCustomerModel(in);
        }

        @Override
        public RoomCustomerModel[] newArray(int size) {
            return new RoomCustomerModel[size];
        }
    };

    private String name;
    private String status;

    public RoomCustomerModel() {
    }

    protected RoomCustomerModel(Parcel in) {
        // The parent's fields come first in the parcel, because writeToParcel calls super before
        // writing name and status; reading in any other order would misassign them.
        super(in);
        this.name = in.readString();
        this.status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay before the two writeString calls to match the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.status);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

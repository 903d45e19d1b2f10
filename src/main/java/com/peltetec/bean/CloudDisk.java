/*
 * Parcelable description of one cloud-disk type, carrying code, icon, name, type, description,
 * open flag, display order and an extra header string. writeToParcel and the Parcel constructor
 * move all eight fields in the same fixed order. Equality and hashing depend only on cloudName.
 */
package com.peltetec.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDisk implements Parcelable {
    private String cloudCode;
    private String cloudIcon;
    private String cloudName;
    private int cloudType;
    private String desc;
    private int isOPen;
    private int showOrder;

    /**
     * header is not compared by equals. It is written last to the parcel and read back last.
     */
    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Scales the name's hash by 17, so a name hash of 5 gives 85. Because only cloudName is used,
     * this stays consistent with equals. A null cloudName throws NullPointerException here.
     */
    @Override
    public int hashCode() {
        return 17 * getCloudName().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof CloudDisk) {
            return getCloudName().equals(((CloudDisk) o).getCloudName());
        }
        return false;
    }

    public String getCloudCode() {
        return cloudCode;
    }

    public void setCloudCode(String cloudCode) {
        this.cloudCode = cloudCode;
    }

    public String getCloudIcon() {
        return cloudIcon;
    }

    public void setCloudIcon(String cloudIcon) {
        this.cloudIcon = cloudIcon;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIsOPen() {
        return isOPen;
    }

    public void setIsOPen(int isOPen) {
        this.isOPen = isOPen;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cloudCode);
        dest.writeString(this.cloudIcon);
        dest.writeString(this.cloudName);
        dest.writeInt(this.cloudType);
        dest.writeString(this.desc);
        dest.writeInt(this.isOPen);
        dest.writeInt(this.showOrder);
        dest.writeString(this.header);
    }

    public CloudDisk() {
    }

    protected CloudDisk(Parcel in) {
        this.cloudCode = in.readString();
        this.cloudIcon = in.readString();
        this.cloudName = in.readString();
        this.cloudType = in.readInt();
        this.desc = in.readString();
        this.isOPen = in.readInt();
        this.showOrder = in.readInt();
        this.header = in.readString();
    }

    public static final Parcelable.Creator<CloudDisk> CREATOR = new Parcelable.Creator<CloudDisk>() {
        @Override
        public CloudDisk createFromParcel(Parcel source) {
            return new CloudDisk(source);
        }

        @Override
        public CloudDisk[] newArray(int size) {
            return new CloudDisk[size];
        }
    };
}

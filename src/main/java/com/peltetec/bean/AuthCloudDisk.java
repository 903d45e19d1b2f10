/*
 * Parcelable value object for one authorized cloud-disk entry. Setters fill its nine fields,
 * writeToParcel flattens them in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Equality and hashing use only cloudCode,
 * cloudTokenId and cloudUserId, so two entries that differ only in status, quota, name, icon or
 * userId count as the same entry in hash-based collections, and adding the second to a HashSet
 * leaves the first in place.
 */
package com.peltetec.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthCloudDisk implements Parcelable {
    private int authStatus;
    private String cloudCode;
    private String cloudIcon;
    private String cloudName;
    private String cloudTokenId;
    private String cloudUserId;
    private String quotaTotal;
    private String quotaUsed;
    private String userId;
 
    /**
     * Identity is the triple of cloudCode, cloudTokenId and cloudUserId. Whichever of these the
     * comparison reaches must be non-null on this object, or the call throws NullPointerException.
     * Comparing getClass rather than using instanceof means a subclass instance never equals a
     * plain AuthCloudDisk.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthCloudDisk cloudDisk = (AuthCloudDisk) o;

        if (!cloudCode.equals(cloudDisk.cloudCode)) return false;
        if (!cloudTokenId.equals(cloudDisk.cloudTokenId)) return false;
        return cloudUserId.equals(cloudDisk.cloudUserId);
    }

    /**
     * Combines the same three fields as equals with the multiplier 31. For example, field hashes
     * 1, 2 and 3 give 31*1+2=33, then 31*33+3=1026. Any field added to equals must also be added
     * here so that equal objects keep hashing alike.
     */
    @Override
    public int hashCode() {
        int result = cloudCode.hashCode();
        result = 31 * result + cloudTokenId.hashCode();
        result = 31 * result + cloudUserId.hashCode();
        return result;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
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

    public String getCloudTokenId() {
        return cloudTokenId;
    }

    public void setCloudTokenId(String cloudTokenId) {
        this.cloudTokenId = cloudTokenId;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public String getQuotaTotal() {
        return quotaTotal;
    }

    public void setQuotaTotal(String quotaTotal) {
        this.quotaTotal = quotaTotal;
    }

    public String getQuotaUsed() {
        return quotaUsed;
    }

    public void setQuotaUsed(String quotaUsed) {
        this.quotaUsed = quotaUsed;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.authStatus);
        dest.writeString(this.cloudCode);
        dest.writeString(this.cloudIcon);
        dest.writeString(this.cloudName);
        dest.writeString(this.cloudTokenId);
        dest.writeString(this.cloudUserId);
        dest.writeString(this.quotaTotal);
        dest.writeString(this.quotaUsed);
        dest.writeString(this.userId);
    }

    public AuthCloudDisk() {
    }

    protected AuthCloudDisk(Parcel in) {
        this.authStatus = in.readInt();
        this.cloudCode = in.readString();
        this.cloudIcon = in.readString();
        this.cloudName = in.readString();
        this.cloudTokenId = in.readString();
        this.cloudUserId = in.readString();
        this.quotaTotal = in.readString();
        this.quotaUsed = in.readString();
        this.userId = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray only
     * allocates the slots, and every element starts as null.
     */
    public static final Parcelable.Creator<AuthCloudDisk> CREATOR = new Parcelable.Creator<AuthCloudDisk>() {
        @Override
        public AuthCloudDisk createFromParcel(Parcel source) {
            return new AuthCloudDisk(source);
        }

        @Override
        public AuthCloudDisk[] newArray(int size) {
            return new AuthCloudDisk[size];
        }
    };
}

/*
 * Parcelable record describing one shared file: the cloud it lives on, the file itself, who shared
 * it and when, and share-level values such as count and enableUse. Setters fill the 23 fields,
 * writeToParcel writes them in declaration order, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. There is no equals or hashCode override, so
 * two instances are equal only when they are the same object, and hash collections keep separate
 * copies of identical shares.
 */
package com.peltetec.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareFile implements Parcelable {
    /**
     * cloudCode, cloudIconPath and cloudName describe the disk holding the file. A string field
     * that is never set stays null, and Parcel.writeString and readString carry that null through
     * as null.
     */
    private String cloudCode;
    private String cloudIconPath;
    private String cloudName;
    /**
     * Int fields default to 0 when never set. After parcelling, an unset count, enableUse,
     * fileMediaType, fileType, shareUserFriendSource or shareUserFriendStatus cannot be told apart
     * from an explicit 0.
     */
    private int count;
    private int enableUse;
    private String endTime;
    private String fileIconPath;
    private String fileId;
    private int fileMediaType;
    private String fileName;
    private String filePath;
    /**
     * fileSize, endTime, shareTime and shenYuTime are kept as strings, so any arithmetic or
     * ordering on them needs the caller to parse them first.
     */
    private String fileSize;
    private int fileType;
    private String huanXinUserName;
    private String shareTime;
    /**
     * The shareUser fields describe the sharer: friend source and status as ints, and heading URL,
     * id, name and phone as strings.
     */
    private int shareUserFriendSource;
    private int shareUserFriendStatus;
    private String shareUserHeadingUrl;
    private String shareUserId;
    private String shareUserName;
    private String shareUserphone;
    private String shenYuTime;
    private String tokenShareId;

    public String getCloudCode() {
        return cloudCode;
    }

    public void setCloudCode(String cloudCode) {
        this.cloudCode = cloudCode;
    }

    public String getCloudIconPath() {
        return cloudIconPath;
    }

    public void setCloudIconPath(String cloudIconPath) {
        this.cloudIconPath = cloudIconPath;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getEnableUse() {
        return enableUse;
    }

    public void setEnableUse(int enableUse) {
        this.enableUse = enableUse;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFileIconPath() {
        return fileIconPath;
    }

    public void setFileIconPath(String fileIconPath) {
        this.fileIconPath = fileIconPath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getFileMediaType() {
        return fileMediaType;
    }

    public void setFileMediaType(int fileMediaType) {
        this.fileMediaType = fileMediaType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getHuanXinUserName() {
        return huanXinUserName;
    }

    public void setHuanXinUserName(String huanXinUserName) {
        this.huanXinUserName = huanXinUserName;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public int getShareUserFriendSource() {
        return shareUserFriendSource;
    }

    public void setShareUserFriendSource(int shareUserFriendSource) {
        this.shareUserFriendSource = shareUserFriendSource;
    }

    public int getShareUserFriendStatus() {
        return shareUserFriendStatus;
    }

    public void setShareUserFriendStatus(int shareUserFriendStatus) {
        this.shareUserFriendStatus = shareUserFriendStatus;
    }

    public String getShareUserHeadingUrl() {
        return shareUserHeadingUrl;
    }

    public void setShareUserHeadingUrl(String shareUserHeadingUrl) {
        this.shareUserHeadingUrl = shareUserHeadingUrl;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    public String getShareUserName() {
        return shareUserName;
    }

    public void setShareUserName(String shareUserName) {
        this.shareUserName = shareUserName;
    }

    public String getShareUserphone() {
        return shareUserphone;
    }

    public void setShareUserphone(String shareUserphone) {
        this.shareUserphone = shareUserphone;
    }

    public String getShenYuTime() {
        return shenYuTime;
    }

    public void setShenYuTime(String shenYuTime) {
        this.shenYuTime = shenYuTime;
    }

    public String getTokenShareId() {
        return tokenShareId;
    }

    public void setTokenShareId(String tokenShareId) {
        this.tokenShareId = tokenShareId;
    }
    /**
     * Returning 0 declares no special contents such as file descriptors, which matches fields that
     * are only ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cloudCode);
        dest.writeString(this.cloudIconPath);
        dest.writeString(this.cloudName);
        dest.writeInt(this.count);
        dest.writeInt(this.enableUse);
        dest.writeString(this.endTime);
        dest.writeString(this.fileIconPath);
        dest.writeString(this.fileId);
        dest.writeInt(this.fileMediaType);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.fileSize);
        dest.writeInt(this.fileType);
        dest.writeString(this.huanXinUserName);
        dest.writeString(this.shareTime);
        dest.writeInt(this.shareUserFriendSource);
        dest.writeInt(this.shareUserFriendStatus);
        dest.writeString(this.shareUserHeadingUrl);
        dest.writeString(this.shareUserId);
        dest.writeString(this.shareUserName);
        dest.writeString(this.shareUserphone);
        dest.writeString(this.shenYuTime);
        dest.writeString(this.tokenShareId);
    }

    public ShareFile() {
    }

    /**
     * Mirrors writeToParcel field by field. For example, the fourth and fifth reads are ints
     * because count and enableUse were written fourth and fifth.
     */
    protected ShareFile(Parcel in) {
        this.cloudCode = in.readString();
        this.cloudIconPath = in.readString();
        this.cloudName = in.readString();
        this.count = in.readInt();
        this.enableUse = in.readInt();
        this.endTime = in.readString();
        this.fileIconPath = in.readString();
        this.fileId = in.readString();
        this.fileMediaType = in.readInt();
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.fileSize = in.readString();
        this.fileType = in.readInt();
        this.huanXinUserName = in.readString();
        this.shareTime = in.readString();
        this.shareUserFriendSource = in.readInt();
        this.shareUserFriendStatus = in.readInt();
        this.shareUserHeadingUrl = in.readString();
        this.shareUserId = in.readString();
        this.shareUserName = in.readString();
        this.shareUserphone = in.readString();
        this.shenYuTime = in.readString();
        this.tokenShareId = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild a ShareFile, or an array of them, from a
     * Parcel. newArray only allocates the slots and leaves every element null.
     */
    public static final Parcelable.Creator<ShareFile> CREATOR = new Parcelable.Creator<ShareFile>() {
        @Override
        public ShareFile createFromParcel(Parcel source) {
            return new ShareFile(source);
        }

        @Override
        public ShareFile[] newArray(int size) {
            return new ShareFile[size];
        }
    };
}

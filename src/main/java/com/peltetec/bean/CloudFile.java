package com.peltetec.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a folder listing on a cloud disk, parsed by Gson from the fileList answer. The
 * browsers cache one of these per folder level and read the folder's name and path back from it.
 * currentFileName is empty and currentPath is "/" at the disk root.
 */
public class CloudFile {
    private String currentFileName;
    private String currentPath;
    private int currentPage;
    private int maxPage;
    /**
     * Callers clear() and addAll() on this list, so it must stay a mutable list.
     */
    private List<FileListBean> fileList = new ArrayList<>();

    public String getCurrentFileName() {
        return currentFileName;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }

    /**
     * One file or folder of a listing. It is Parcelable because the share action hands it to
     * ShareFileActivity in a Bundle. fileType is 0 for a file and 1 for a folder; mediaType selects
     * the local icon "icon_" + mediaType (100 for folders). isChecked is client-side selection
     * state only and is not sent by the server.
     */
    public static class FileListBean implements Parcelable {
        private String id;
        private String name;
        private String filePath;
        private int fileType;
        /**
         * Human-readable text such as "1.2MB"; empty for folders.
         */
        private String size;
        private String createDate;
        private String iconPath;
        private int mediaType;
        private boolean isChecked;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getFileType() {
            return fileType;
        }

        public String getSize() {
            return size;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getIconPath() {
            return iconPath;
        }

        public int getMediaType() {
            return mediaType;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The read order in the Parcel constructor must match this write order.
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.filePath);
            dest.writeInt(this.fileType);
            dest.writeString(this.size);
            dest.writeString(this.createDate);
            dest.writeString(this.iconPath);
            dest.writeInt(this.mediaType);
            dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        }

        public FileListBean() {
        }

        protected FileListBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.filePath = in.readString();
            this.fileType = in.readInt();
            this.size = in.readString();
            this.createDate = in.readString();
            this.iconPath = in.readString();
            this.mediaType = in.readInt();
            this.isChecked = in.readByte() != 0;
        }

        public static final Parcelable.Creator<FileListBean> CREATOR = new Parcelable.Creator<FileListBean>() {
            @Override
            public FileListBean createFromParcel(Parcel source) {
                return new FileListBean(source);
            }

            @Override
            public FileListBean[] newArray(int size) {
                return new FileListBean[size];
            }
        };
    }
}

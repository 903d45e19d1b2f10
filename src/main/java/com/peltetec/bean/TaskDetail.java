package com.peltetec.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the files of a task (its top level or one copied folder), parsed by Gson from the
 * cmTaskFileList answer.
 */
public class TaskDetail {
    private List<TaskFileListBean> taskFileList = new ArrayList<>();
    private int currentPage;
    private int maxPage;

    public List<TaskFileListBean> getTaskFileList() {
        return taskFileList;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    /**
     * One file or folder of a task. isFolder is 1 for a folder, whose taskDetailId opens its
     * contents. status uses the task codes; message is the outcome text.
     */
    public static class TaskFileListBean {
        private String taskDetailId;
        private String fileName;
        private String message;
        private String size;
        private String iconPath;
        private int mediaType;
        private int isFolder;
        private int status;

        public String getTaskDetailId() {
            return taskDetailId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getMessage() {
            return message;
        }

        public String getSize() {
            return size;
        }

        public String getIconPath() {
            return iconPath;
        }

        public int getMediaType() {
            return mediaType;
        }

        public int getIsFolder() {
            return isFolder;
        }

        public int getStatus() {
            return status;
        }
    }
}

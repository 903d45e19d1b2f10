package com.peltetec.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the caller's move and save tasks, parsed by Gson from the cmTaskList answer.
 */
public class Task {
    private List<TaskListBean> taskList = new ArrayList<>();
    private int maxPage;

    public List<TaskListBean> getTaskList() {
        return taskList;
    }

    public int getMaxPage() {
        return maxPage;
    }

    /**
     * One task; also the whole answer of cmTaskOption. status is 0 waiting, 1 running,
     * 2 cancelled, 3 done, 4 failed, 5/6 failed and retryable; taskStatus is its display label.
     * Times are empty until known. The file counts include files inside copied folders.
     */
    public static class TaskListBean {
        private String taskId;
        private String taskStatus;
        private int status;
        private String fromCloudName;
        private String fromCloudUserId;
        private String toCloudName;
        private String toCloudUserId;
        private String createTime;
        private String startTime;
        private String endTime;
        private int fileNum;
        private int successFileNum;
        private int failFileNum;

        public String getTaskId() {
            return taskId;
        }

        public String getTaskStatus() {
            return taskStatus;
        }

        public int getStatus() {
            return status;
        }

        public String getFromCloudName() {
            return fromCloudName;
        }

        public String getFromCloudUserId() {
            return fromCloudUserId;
        }

        public String getToCloudName() {
            return toCloudName;
        }

        public String getToCloudUserId() {
            return toCloudUserId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getFileNum() {
            return fileNum;
        }

        public int getSuccessFileNum() {
            return successFileNum;
        }

        public int getFailFileNum() {
            return failFileNum;
        }
    }
}

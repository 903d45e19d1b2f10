package com.peltetec.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the entries inside a shared folder, parsed by Gson from the shareFileList answer.
 * Each entry carries the share's tokenShareId and its own filePath and fileId.
 */
public class DiscoverDetail {
    private List<ShareFile> shareFiles = new ArrayList<>();
    private int currentPage;
    private int maxPage;

    public List<ShareFile> getShareFiles() {
        return shareFiles;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxPage() {
        return maxPage;
    }
}

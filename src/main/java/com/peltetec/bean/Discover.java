package com.peltetec.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the public share feed, parsed by Gson from the shareToAllFile answer.
 */
public class Discover {
    private List<ShareFile> shareFileInfos = new ArrayList<>();
    private int maxPage;

    public List<ShareFile> getShareFileInfos() {
        return shareFileInfos;
    }

    public int getMaxPage() {
        return maxPage;
    }
}

/*
 * Lets the user pick a video from the device's media store. initData queries external video paths
 * newest-modified first, keeps only those whose file still exists, and lists them as plain text
 * rows. Tapping a row returns that path under the path extra with RESULT_OK and closes the screen.
 * Leaving any other way sets no result.
 */
package com.peltetec.ui.activity.chats;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机里的视频：列出媒体库中的视频文件，点一项后以RESULT_OK返回，extra "path" 为文件路径
 */
public class ImageGridActivity extends BaseSwipeBackActivity {

    public static final String TAG = ImageGridActivity.class.getName();

    private ListView mListView;
    /**
     * Paths in the same order as the rows, so a tapped position indexes this list directly.
     */
    private List<String> mPaths = new ArrayList<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_grid);
        initTitleBar();
        setTitleBarTitle(getString(R.string.cloud_select_video));
        mListView = findViewById(R.id.list_view);
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("path", mPaths.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Only the DATA column is requested, so index 0 below is the file path. DATE_MODIFIED DESC
        // puts the most recently changed videos first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Media entries can outlive their files, so null paths and paths to missing files
                // are dropped.
                if (path != null && new File(path).exists()) {
                    mPaths.add(path);
                }
            }
            cursor.close();
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mPaths));
        // When no video survives the filter, an empty-state view is shown instead of a blank list.
        findViewById(R.id.tv_empty).setVisibility(mPaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    /**
     * This screen slides in from the right.
     */
    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.RIGHT;
    }
}

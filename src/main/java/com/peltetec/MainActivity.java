/*
 * Hosts four tab fragments in one container and switches between them by hiding and showing, so
 * each fragment keeps its views and state. On first creation it adds all four under the tags
 * "tab0" to "tab3" with only the first visible. After recreation it looks them up again by those
 * tags and reads the selected index from the saved "tab" key. mTabs and mFragments share indices,
 * so the order of the tab views must match the order of the fragments.
 */
package com.peltetec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.peltetec.ui.fragment.CloudDiskFragment;
import com.peltetec.ui.fragment.DiscoverFragment;
import com.peltetec.ui.fragment.FriendsFragment;
import com.peltetec.ui.fragment.MineFragment;

/**
 * 主页：云搬家、好友、发现、我的四个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /** 账号在别处登录 */
    public boolean isConflict = false;
    /** 账号被移除 */
    private boolean isCurrentAccountRemoved = false;

    /**
     * Index i of mTabs pairs with mFragments[i] and with the fragment tag "tab" + i.
     */
    private TextView[] mTabs;
    private Fragment[] mFragments;
    private int currentTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabs = new TextView[]{findViewById(R.id.tv_tab_cloud), findViewById(R.id.tv_tab_friends),
                findViewById(R.id.tv_tab_discover), findViewById(R.id.tv_tab_mine)};
        for (TextView tab : mTabs) tab.setOnClickListener(this);

        // The fragment manager re-adds its fragments on its own after recreation, so adding new
        // instances here would stack duplicates over them; they are found by tag instead.
        if (savedInstanceState != null) {
            mFragments = new Fragment[mTabs.length];
            for (int i = 0; i < mTabs.length; i++) {
                mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            // Falls back to 0 when the key is missing.
            currentTabIndex = savedInstanceState.getInt("tab");
        } else {
            mFragments = new Fragment[]{CloudDiskFragment.newInstance(), FriendsFragment.newInstance(),
                    DiscoverFragment.newInstance(), MineFragment.newInstance()};
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < mFragments.length; i++) {
                transaction.add(R.id.main_container, mFragments[i], "tab" + i);
                // Only the first fragment is left visible, which matches currentTabIndex starting
                // at 0.
                if (i != 0) transaction.hide(mFragments[i]);
            }
            transaction.commit();
        }
        mTabs[currentTabIndex].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            // A click on the tab that is already selected matches no branch and changes nothing.
            if (mTabs[i] == v && i != currentTabIndex) {
                getSupportFragmentManager().beginTransaction().hide(mFragments[currentTabIndex])
                        .show(mFragments[i]).commit();
                mTabs[currentTabIndex].setSelected(false);
                mTabs[i].setSelected(true);
                currentTabIndex = i;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        // "tab" is the key onCreate reads back to reselect the same tab after recreation.
        outState.putInt("tab", currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }
}

/*
 * Shows the user's chat friends in sorted order under one non-selectable header row, and passes
 * taps to onListItemClick. That method is empty here, and subclasses supply the action. Because of
 * the header every friend sits one position lower, so a position p maps to adapter.getItem(p - 1).
 * getSortedContactList is public and static, so it can be called without a screen instance.
 */
package com.peltetec.ui.activity.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.adapter.ContactAdapter;
import com.peltetec.ui.base.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择一个好友（无勾选框）：列表上方有一个标题行，点击某行交给 onListItemClick（子类处理）
 */
public class PickContactNoCheckboxActivity extends BaseSwipeBackActivity {
    private ListView mListView;
    /**
     * Visible to subclasses, which use it to turn a clicked position into a contact, subtracting
     * one for the header.
     */
    protected ContactAdapter adapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pick_contact_no_checkbox);
        mListView = findViewById(R.id.list_view);
        initTitleBar();
        setTitleBarTitle(getString(R.string.chat_pick_contact));
        TextView headerView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.row_header_entry, mListView, false);
        headerView.setText(R.string.chat_my_friends);
        // 标题行占列表位置0，好友从位置1开始
        mListView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    @Override
    protected void initData() {
        // The list is sorted once when the screen opens. Later contact changes show only after the
        // screen is created again.
        adapter = new ContactAdapter(mContext, R.layout.row_contact, getSortedContactList());
        mListView.setAdapter(adapter);
    }

    /**
     * @param position 列表里的位置（含标题行）
     */
    protected void onListItemClick(int position) {
    }

    /**
     * 聊天好友，按首字母排序（"#"排在最后），首字母相同时按昵称
     */
    public static List<EaseUser> getSortedContactList() {
        // Copies the contact map's values into a new list, which is then sorted.
        List<EaseUser> list = new ArrayList<>(DemoHelper.getInstance().getContactList().values());
        Collections.sort(list, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // When the initial letters match, nicknames decide the order. Otherwise a "#"
                // initial sorts after any other letter, and the rest compare as strings. For
                // example, initials B, # and A come out as A, B, #. Two A users named Zoe and Amy
                // give Amy then Zoe.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getNick().compareTo(rhs.getNick());
                } else if ("#".equals(lhs.getInitialLetter())) {
                    return 1;
                } else if ("#".equals(rhs.getInitialLetter())) {
                    return -1;
                }
                return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
            }
        });
        return list;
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

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}

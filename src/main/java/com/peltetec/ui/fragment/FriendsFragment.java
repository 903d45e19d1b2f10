/*
 * Contacts tab: a list with two fixed header entries, followed by all joined chat groups and then
 * the sorted contacts. refresh rebuilds the shared list from the chat SDK on every resume and
 * whenever the fragment becomes visible again, and the adapter reads that same list. Tapping a
 * header opens its screen, tapping a group opens its chat, and tapping a contact opens that user's
 * profile.
 */
package com.peltetec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.peltetec.R;
import com.peltetec.ui.activity.chats.ChatActivity;
import com.peltetec.ui.activity.contacts.AddContactsActivity;
import com.peltetec.ui.activity.contacts.NewFriendsMsgActivity;
import com.peltetec.ui.activity.contacts.PickContactNoCheckboxActivity;
import com.peltetec.ui.activity.contacts.UserProfileActivity;
import com.peltetec.ui.adapter.ContactAdapter;
import com.peltetec.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友标签：上方两个入口（新的好友、添加好友），下面是群组和好友
 */
public class FriendsFragment extends BaseFragment {
    /** 列表上方的入口个数：新的好友、添加好友 */
    private static final int HEADER_COUNT = 2;
    private ListView mListView;
    /**
     * Handed to the adapter, which reads it directly, so refresh clears and refills it in place
     * rather than replacing it.
     */
    private List<EaseUser> mList = new ArrayList<>();
    private ContactAdapter mAdapter;

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from a container.
        View view = inflater.inflate(R.layout.frag_friends, null);
        mListView = view.findViewById(R.id.list_view);
        // Added before initData sets the adapter and in this order; the click listener maps
        // positions 0 and 1 to these two entries.
        addHeader(inflater, R.string.new_friends_msg);
        addHeader(inflater, R.string.add_contacts);
        return view;
    }

    private void addHeader(LayoutInflater inflater, int textId) {
        // Inflated against the list to get its layout params but not attached; addHeaderView
        // attaches it.
        TextView header = (TextView) inflater.inflate(R.layout.row_header_entry, mListView, false);
        header.setText(textId);
        mListView.addHeaderView(header);
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so data rows start at HEADER_COUNT; for
                // example, position 5 is adapter item 3.
                if (position == 0) {
                    readyGo(NewFriendsMsgActivity.class);
                } else if (position == 1) {
                    readyGo(AddContactsActivity.class);
                } else {
                    EaseUser user = mAdapter.getItem(position - HEADER_COUNT);
                    // Type 1 marks entries that refresh built from groups; any other type is a
                    // contact.
                    if (1 == user.getType()) {
                        // 群组：username 即群id
                        startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", user.getUsername()));
                    } else {
                        startActivity(new Intent(mContext, UserProfileActivity.class).putExtra("username", user.getUsername()));
                    }
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mAdapter = new ContactAdapter(mContext, R.layout.row_contact, mList);
        mListView.setAdapter(mAdapter);
        // First load; onResume also calls refresh, so the list is built twice when the fragment
        // first appears.
        refresh();
    }

    /**
     * 群组在上（type 1，nick 为群名），然后是按首字母排序的好友
     */
    private void refresh() {
        mList.clear();
        // Groups are added first so they sit above the contacts; each one is an EaseUser with the
        // group id as username and the group name as nick.
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            EaseUser easeUser = new EaseUser(group.getGroupId());
            easeUser.setNick(group.getGroupName());
            easeUser.setType(1);
            mList.add(easeUser);
        }
        // The contacts arrive already sorted from that helper; this fragment does not reorder
        // them.
        mList.addAll(PickContactNoCheckboxActivity.getSortedContactList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter check skips refresh when the view was never built, because refresh needs the
        // adapter.
        if (!hidden && mAdapter != null) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}

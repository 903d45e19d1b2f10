/*
 * Shows one chat, with a friend or a group, picked by the userId extra. The message list is
 * rebuilt from the chat SDK's local conversation on each resume. A strip above it lists the cloud
 * disks shared with chats and ends with an add-disk button. Tapping a message that has the
 * is_share_file attribute opens the disk screen to save the shared file. A long press opens the
 * forward screen with the message id. When a chat is opened with forward_msg_id, that message is
 * resent here once. initViews sets the views and the isGroup flag that the listeners and initData
 * then use.
 */
package com.peltetec.ui.activity.chats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.ShareFile;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.activity.cloud.ShareToChatActivity;
import com.peltetec.ui.activity.contacts.ModifyGroupNameActivity;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.MBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：会话里的消息（分享的文件点击转存）、本聊天的网盘（点击发送其中的文件）、长按转发；群聊可改群名
 */
public class ChatActivity extends BaseSwipeBackActivity {
    /**
     * Holds the last created chat screen in a static field. onDestroy clears it only while it
     * still points at this instance, so destroying an older screen after a newer one opened leaves
     * the newer reference in place.
     */
    public static ChatActivity chatActivityInstance;
    /**
     * Request codes that let onActivityResult tell the disk picker's result apart from the rename
     * result.
     */
    private static final int REQUEST_CODE_ADD_DISK = 1;
    private static final int REQUEST_CODE_GROUP_NAME = 2;
    private ListView mListView;
    private LinearLayout llChatDisks;
    private TextView tvAddDisk;
    /**
     * Messages shown by mAdapter, which is constructed with this list. refreshMessages clears and
     * refills this same list and then notifies the adapter.
     */
    private List<EMMessage> mList = new ArrayList<>();
    private ChatAdapter mAdapter;
    /** 好友的用户名或群id */
    private String userId;
    /**
     * True when the chat SDK knows a group with this id. It decides the title, whether the rename
     * button shows, and the chat type of forwarded messages and of files shared from the disk
     * strip.
     */
    private boolean isGroup;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        chatActivityInstance = this;
        userId = getIntent().getStringExtra("userId");
        // A non-null group means userId is a group id; otherwise the id is treated as a friend's
        // user name.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
        isGroup = group != null;
        setContentView(R.layout.activity_chat);
        mListView = findViewById(R.id.list_view);
        llChatDisks = findViewById(R.id.ll_chat_disks);
        tvAddDisk = findViewById(R.id.tv_add_disk);
        initTitleBar();
        if (isGroup) {
            setTitleBarTitle(group.getGroupName());
            setRightTextVisibility(getString(R.string.chat_rename_group));
        } else {
            // For a friend, the title falls back to the raw user name when no nickname is set, so
            // an empty nick shows the id itself.
            String nick = EaseUserUtils.getUserInfo(userId).getNick();
            setTitleBarTitle(TextUtils.isEmpty(nick) ? userId : nick);
        }
    }

    @Override
    protected void setListener() {
        // The right title text is made visible only for groups. The rename screen receives the
        // current group name in the data extra for editing.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("data", EMClient.getInstance().groupManager().getGroup(userId).getGroupName());
                readyGoForResult(ModifyGroupNameActivity.class, REQUEST_CODE_GROUP_NAME, bundle);
            }
        });
        tvAddDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // FromType tells the disk screen to add an authorised disk for chats. On RESULT_OK
                // the disk strip is rebuilt.
                bundle.putInt("FromType", MineCloudDiskActivity.ADD_AUTH_DISK_FOR_CHAT);
                readyGoForResult(MineCloudDiskActivity.class, REQUEST_CODE_ADD_DISK, bundle);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMMessage message = mList.get(position);
                // Only shared-file messages react to a tap, and plain text rows do nothing. The
                // ChatShareFile JSON is passed on as a string without being parsed here.
                if (message.getBooleanAttribute("is_share_file", false)) {
                    // 转存到我的网盘：先选网盘，再选文件夹
                    Intent intent = new Intent(mContext, MineCloudDiskActivity.class);
                    intent.putExtra("ChatShareFile", message.getStringAttribute("ChatShareFile", null));
                    intent.putExtra("FromType", MineCloudDiskActivity.FORWARD_TO_SAVE);
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens forwarding for any message, text or shared file. Returning
                // true consumes the press, so the item click does not also fire.
                startActivity(new Intent(mContext, ForwardMessageActivity.class)
                        .putExtra("forward_msg_id", mList.get(position).getMsgId()));
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter starts with an empty list; refreshMessages in onResume fills it.
        mAdapter = new ChatAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        refreshDisks();
        // When this screen was opened from the forward flow, forward_msg_id names the message to
        // resend to this chat.
        String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
        if (!TextUtils.isEmpty(forwardMsgId)) {
            forwardMessage(forwardMsgId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows messages that arrived or were sent while another screen
        // was on top.
        refreshMessages();
    }

    private void refreshMessages() {
        // Clearing first stops the list from doubling on each resume. If no conversation exists
        // yet, the list stays empty.
        mList.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            mList.addAll(conversation.getAllMessages());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 网盘条：每个聊天网盘一项，最后是"添加网盘"
     */
    private void refreshDisks() {
        // Removes every child except the last one, the add-disk button. For example, with 3 disks
        // shown there are 4 children, and views 0 to 2 are removed. The strip must always hold
        // that last view.
        llChatDisks.removeViews(0, llChatDisks.getChildCount() - 1);
        // Adds one button per disk in the application-wide chat disk list. Clicking it opens the
        // disk's files with this chat's id and group flag, so a file can be sent here.
        for (final AuthCloudDisk disk : CloudsMoveApplication.instance.chatAuthCloudDisks) {
            TextView tvDisk = (TextView) LayoutInflater.from(mContext).inflate(R.layout.activity_chat_disk_item, llChatDisks, false);
            tvDisk.setText(disk.getCloudName());
            tvDisk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ShareToChatActivity.TAG, disk);
                    bundle.putString("UserId", userId);
                    bundle.putBoolean("isGroup", isGroup);
                    readyGo(ShareToChatActivity.class, bundle);
                }
            });
            // Inserting at childCount - 1 puts each disk just before the add-disk button. This
            // keeps the button last and the disks in list order.
            llChatDisks.addView(tvDisk, llChatDisks.getChildCount() - 1);
        }
    }

    /**
     * 把转发的消息（同样的内容和附加属性）发到本聊天
     */
    private void forwardMessage(String forwardMsgId) {
        // Looks up the original message by id in the local store. An unknown id sends nothing.
        EMMessage forwardMsg = EMClient.getInstance().chatManager().getMessage(forwardMsgId);
        if (forwardMsg == null) {
            return;
        }
        // The original body is read as text. A shared file is a text message plus two attributes,
        // and these are copied below so the copy can still be tapped as a shared file.
        EMMessage message = EMMessage.createTxtSendMessage(((EMTextMessageBody) forwardMsg.getBody()).getMessage(), userId);
        if (forwardMsg.getBooleanAttribute("is_share_file", false)) {
            message.setAttribute("ChatShareFile", forwardMsg.getStringAttribute("ChatShareFile", null));
            message.setAttribute("is_share_file", true);
        }
        if (isGroup) {
            // Without GroupChat the message would go out as a one-to-one chat addressed to the
            // group id.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without RESULT_OK changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_ADD_DISK) {
            refreshDisks();
        } else if (requestCode == REQUEST_CODE_GROUP_NAME) {
            // The rename screen returns the new name in data. It is applied to the group through
            // the SDK and shown in the title straight away.
            String groupName = data.getStringExtra("data");
            EMClient.getInstance().groupManager().changeGroupName(userId, groupName);
            setTitleBarTitle(groupName);
        }
    }

    @Override
    protected void onDestroy() {
        if (chatActivityInstance == this) {
            chatActivityInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Renders each message as the sender's nickname plus either the message text or, for shared
     * files, a tip naming the file.
     */
    class ChatAdapter extends MBaseAdapter<EMMessage, AbsListView> {

        public ChatAdapter(Context context, List<EMMessage> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused. Both text views are set on every call, so a
            // reused row never keeps the old text.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_chat_item, null);
            }
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView tvMessage = convertView.findViewById(R.id.tv_message);
            EMMessage message = getItem(position);
            EaseUserUtils.setUserNick(message.getFrom(), tvName);
            if (message.getBooleanAttribute("is_share_file", false)) {
                // The attribute holds a ShareFile as JSON. For example, a file named a.pdf is
                // shown through the chat_share_file_tip format with a.pdf filled in.
                ShareFile shareFile = new Gson().fromJson(message.getStringAttribute("ChatShareFile", null), ShareFile.class);
                tvMessage.setText(getString(R.string.chat_share_file_tip, shareFile.getFileName()));
            } else {
                tvMessage.setText(((EMTextMessageBody) message.getBody()).getMessage());
            }
            return convertView;
        }
    }

    /**
     * This screen has no loading overlay, no reaction to network changes and no custom transition.
     */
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

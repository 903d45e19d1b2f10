/*
 * Lets the user share one cloud file either publicly, by ticking the header row, or with one
 * contact or group picked from the list below it. initViews reads the file and cloud token from
 * the intent extras and loads the joined groups. initData builds the sorted contact list with
 * groups on top. The listeners keep the header box and the adapter's pos field exclusive and
 * enable the Share button. Share posts the file details to the server: a public share ends in a
 * confirmation dialog, while a direct share sends a chat message carrying the returned record and
 * closes the screen.
 */
package com.peltetec.ui.activity.cloud;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.CloudFile;
import com.peltetec.bean.ShareFile;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.adapter.ContactAdapter;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * func:个人分享文件
 */
public class ShareFileActivity extends BaseSwipeBackActivity {

    /**
     * Also the extras key for the AuthCloudDisk token, so callers must store the token under this
     * class name.
     */
    public static final String TAG = ShareFileActivity.class.getName();
    /**
     * Extras key for the CloudFile.FileListBean being shared.
     */
    public static final String SHARE_FILE = "share_file";
    /**
     * Groups and contacts in display order, as handed to the adapter.
     */
    private List<EaseUser> alluserList;
    /**
     * Shared result list that getChecked clears and refills on each call.
     */
    private List<EaseUser> checkedList = new ArrayList<>();
    private PickContactAdapter contactAdapter;
    private List<EMGroup> allGroups;
    private AuthCloudDisk mAuthCloudDisk;
    private CloudFile.FileListBean fileListBean;
    private CheckBox shareToDiscover;
    private View headerView;

    @Bind(R.id.list_view)
    ListView listView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras holding both values; if getExtras() returns null, these
        // lines throw.
        mAuthCloudDisk = (AuthCloudDisk) extras.get(TAG);
        fileListBean = (CloudFile.FileListBean) extras.get(SHARE_FILE);
        // Read here and turned into list rows in initData.
        allGroups = EMClient.getInstance().groupManager().getAllGroups();
        setContentView(R.layout.activity_share_file);
        ButterKnife.bind(this);

        // The header sits at list position 0, which is why item positions are shifted by one in
        // the click listener.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_share_file_header, null);
        shareToDiscover = headerView.findViewById(R.id.checkbox);
        // Not clickable, so taps reach the header's own listener, which toggles the box itself.
        shareToDiscover.setClickable(false);

        initTitleBar();
        setTitleBarTitle(getString(R.string.share_file));
        setRightTextVisibility(getString(R.string.share));
        // Share stays disabled until a target is chosen.
        tvRight.setEnabled(false);

        listView.addHeaderView(headerView);

    }

    @Override
    protected void setListener() {
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToDiscover.toggle();
                // Picking a public share clears any contact choice (pos -1) and redraws the rows
                // so their boxes untick.
                if (shareToDiscover.isChecked()) {
                    contactAdapter.pos = -1;
                    contactAdapter.notifyDataSetChanged();
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setEnabled(false);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row's box is toggled here for the check below; notifyDataSetChanged
                // then redraws every row from pos.
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                checkBox.toggle();
                if (checkBox.isChecked()) {
                    // Subtract one for the header: tapping the first contact row gives position 1,
                    // stored as pos 0. The public box is unticked, so only one target is active.
                    contactAdapter.pos = position - 1;
                    shareToDiscover.setChecked(false);
                    contactAdapter.notifyDataSetChanged();
                    tvRight.setEnabled(true);
                } else {
                    // Unchecking the current selection clears it and disables Share.
                    if (position - 1 == contactAdapter.pos) {
                        contactAdapter.pos = -1;
                        tvRight.setEnabled(false);
                    }
                }
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners above keep these two choices exclusive, so a tap sends at most one
                // request.
                if (shareToDiscover.isChecked()) {
                    shareMyFile(null);
                }
                if (contactAdapter.pos != -1) {
                    EaseUser easeUser =
                            contactAdapter.getItem(contactAdapter.pos);
                    shareMyFile(easeUser);
                }
            }
        });
    }

    @Override
    protected void initData() {
        alluserList = new ArrayList<EaseUser>();
        Map<String, EaseUser> users = DemoHelper.getInstance().getContactList();
        // 跳过"申请与通知"、"群聊"、"聊天室"、"机器人"等固定条目
        for (EaseUser user : users.values()) {
            if (!user.getUsername().equals("item_new_friends")
                    && !user.getUsername().equals("item_groups")
                    && !user.getUsername().equals("item_chatroom")
                    && !user.getUsername().equals("item_robots"))
                alluserList.add(user);
        }
        // 排序
        Collections.sort(alluserList, new Comparator<EaseUser>() {

            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // Same initial: order by nickname. Otherwise '#' goes after every other initial
                // and the rest compare as strings; for example 'B' against '#' returns -1, so B
                // comes first.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getNick().compareTo(rhs.getNick());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }

            }
        });

        // 添加"群聊"
        for (EMGroup emGroup : allGroups) {
            // Each group becomes a row keyed by its group ID with type 1. That type later chooses
            // group chat and is sent as toShareType.
            EaseUser easeUser = new EaseUser(emGroup.getGroupId());
            easeUser.setNick(emGroup.getGroupName());
            easeUser.setType(1);
            // Inserting at index 0 after sorting puts groups above all contacts, in reverse of
            // their order in allGroups: groups G1, G2 end up as G2, G1.
            alluserList.add(0, easeUser);
        }

        // 初始化数据
        contactAdapter = new PickContactAdapter(ShareFileActivity.this, R.layout.row_contact_with_checkbox, alluserList);
        listView.setAdapter(contactAdapter);
    }

    /**
     * adapter
     */
    private class PickContactAdapter extends ContactAdapter {
        /**
         * One flag per row, sized from the list at construction; getChecked reads it.
         */
        private boolean[] isCheckedArray;
        /**
         * Adapter index of the chosen contact or group, with the header excluded, or -1 when none
         * is chosen.
         */
        public int pos = -1;

        public PickContactAdapter(Context context, int resource, List<EaseUser> objects) {
            super(context, resource, objects);
            isCheckedArray = new boolean[objects.size()];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final View view = super.getView(position, convertView, parent);

            final CheckBox checkBox = view.findViewById(R.id.checkbox);

            // Hides the view with id header in every row.
            view.findViewById(R.id.header).setVisibility(View.GONE);

            if (checkBox != null) {

                // Row taps are handled by the list's item listener, so the box itself ignores
                // touches.
                checkBox.setClickable(false);

                // Set from pos on every bind, so recycled row views never keep a stale tick and at
                // most one row shows checked.
                checkBox.setChecked(pos == position);
            }

            return view;
        }
    }

    /**
     * Rebuilds checkedList from the adapter's flags and returns that same shared list object each
     * time.
     */
    private List<EaseUser> getChecked() {
        checkedList.clear();
        for (int i = 0; i < contactAdapter.isCheckedArray.length; i++) {
            if (contactAdapter.isCheckedArray[i]) {
                checkedList.add(contactAdapter.getItem(i));
            }
        }
        return checkedList;
    }

    public void shareMyFile(final EaseUser easeUser) {
        // Stops before building any request when there is no network.
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each builder holds a single value taken from the one file being shared.
        StringBuilder filePaths = new StringBuilder();
        StringBuilder fileNames = new StringBuilder();
        StringBuilder fileIds = new StringBuilder();
        StringBuilder fileTypes = new StringBuilder();
        filePaths.append(fileListBean.getFilePath());
        fileNames.append(fileListBean.getName());
        fileIds.append(fileListBean.getId());
        fileTypes.append(String.valueOf(fileListBean.getFileType()));
        // Starts from the common parameter map, then adds the cloud token and the share target.
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
        // A null user means a public share, sent as toUserId "all" with type 0; otherwise the
        // username (a group ID for group rows) and the row's type are sent.
        if (easeUser != null) {
            params.put("toUserId", easeUser.getUsername());
            params.put("toShareType", "" + easeUser.getType());
        } else {
            params.put("toUserId", "all");
            params.put("toShareType", "0");
        }
        params.put("filePaths", filePaths.toString());
        params.put("fileNames", fileNames.toString());
        params.put("fileIds", fileIds.toString());
        params.put("fileTypes", fileTypes.toString());
        // 执行请求
        OkHttpUtils.post().url("https://dev.example/app/shareMyFile").params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Shown before the request; both onError and onResponse dismiss it.
                showProgressDialog();
            }

            @Override
            public void onError(Call call, Exception e) {
                dismissProgressDialog();
                ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("status");
                    // Only the success code counts; any other status shows the server's message
                    // field.
                    if (Const.succeed_code == code) {
                        if (easeUser == null) {
                            showSucceedDialog();
                        } else {
                            Gson gson = new Gson();
                            // For a direct share, data is parsed as a JSON array of ShareFile; a
                            // null or empty list returns silently and leaves the screen open.
                            String data = jsonObject.optString("data");
                            List<ShareFile> shareFileInfoBeans = gson.fromJson(data, new TypeToken<List<ShareFile>>() {
                            }.getType());
                            if (shareFileInfoBeans == null || shareFileInfoBeans.isEmpty()) {
                                return;
                            }
                            // Only the first returned record is sent.
                            sendMessage(shareFileInfoBeans.get(0), easeUser);
                        }
                    } else {
                        ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the progress dialog has already been
                    // dismissed.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showSucceedDialog() {
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("分享成功，到发现里查看!")
                .positiveText(R.string.delete_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming the dialog also closes the screen.
                        finish();
                    }
                }).show();
    }

    private void sendMessage(final ShareFile shareFileInfoBean, EaseUser easeUser) {
        // The text body is the file name, addressed to the row's username, which is the group ID
        // for group rows.
        EMMessage message = EMMessage.createTxtSendMessage(shareFileInfoBean.getFileName(), easeUser.getUsername());
        Gson gson = new Gson();
        // The whole record travels as JSON in a message attribute, together with an is_share_file
        // flag.
        message.setAttribute("ChatShareFile", gson.toJson(shareFileInfoBean));
        message.setAttribute("is_share_file", true);
        // 如果是群聊，设置chattype,默认是单聊
        if (1 == easeUser.getType()) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // Reports success to the calling screen, then closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected View getLoadingTargetView() {
        // Returns null, so no loading target view is supplied.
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
        // Returns false here and a null mode below, so no transition mode is supplied.
        return false;
    }

    @Override
    protected BaseSwipeBackActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}

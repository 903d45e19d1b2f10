/*
 * Searches users by name and lets the user send friend requests from the results. Pressing the
 * keyboard's search action clears the shared mList and calls requestFriendList. That method posts
 * the query and appends two returned groups, phone users and then other users, each tagged with a
 * section header string. The adapter draws a header above the first row of each group, plus an add
 * view or a state text that depends on the row's status. Tapping add passes the row's tagged index
 * to requestFriend, which posts the request, marks the contact as pending locally and then sends
 * an invitation through the chat SDK on a background thread.
 */
package com.peltetec.ui.activity.contacts;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.R;
import com.peltetec.bean.Contact;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.MBaseAdapter;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索联系人
 */
public class SearchContactsActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Bound in initViews. setListener attaches this activity as its click handler, which closes
     * the screen through onBackPressed.
     */
    @Bind(R.id.btn_cancel)
    Button btnCancel;
    @Bind(R.id.editText)
    EditText editText;
    @Bind(R.id.list_view)
    ListView mListView;


    /**
     * Fetched once in initViews and used by hideSoftKeyboard.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Shared with mAdapter. Search results are appended to it, and any edit to the query text
     * clears it.
     */
    private List<Contact> mList;

    private SearchContactsAdapter mAdapter;
    /**
     * Section header texts read from resources in initViews. They are assigned to each contact's
     * header so the adapter can group rows by their source.
     */
    private String mFromPhone;
    private String mFromStranger;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_contacts);
        ButterKnife.bind(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mFromPhone = getString(R.string.from_phone);
        mFromStranger = getString(R.string.from_stranger);

    }

    /**
     * Assumes mList and mAdapter already exist, because both the text watcher and the search
     * action clear mList and notify mAdapter.
     */
    @Override
    protected void setListener() {

        btnCancel.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the query empties the previous results, so old rows never sit under
                // a changed search term. The isEmpty check avoids a needless refresh.
                if (!mList.isEmpty()) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query, and only for a non-blank trimmed name.
                // For example, '  bob ' searches for 'bob', while '   ' does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String userName = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(userName)) {
                        hideSoftKeyboard();
                        // Clearing here is needed because requestFriendList appends to mList
                        // rather than replacing it.
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        requestFriendList(userName);
                    }
                }
                // Returning false leaves the action unhandled, so the editor still applies its
                // default handling.
                return false;
            }
        });
    }


    /**
     * Skips the call when the window's soft input mode is set to hidden, or when no view has
     * focus, since the window token comes from the focused view.
     */
    protected void hideSoftKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is routed here. Other ids match no case and do nothing.
        switch (v.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void initData() {

        mList = new ArrayList<>();
        mAdapter = new SearchContactsAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Posts the shared parameters plus userName. On success, the data object holds two arrays,
     * phoneUsers and users, which are decoded separately.
     */
    public void requestFriendList(String userName) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("userName", userName);
        OkHttpUtils.post().url("https://dev.chatpay.example/app/usersByName").params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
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
                            if (Const.succeed_code == code) {
                                //已经请求成功
                                Gson gson = new Gson();
                                JSONObject jsonObj = jsonObject.optJSONObject("data");
                                String phoneUserStr = jsonObj.optString("phoneUsers");
                                String userStr = jsonObj.optString("users");
                                Type type = new TypeToken<List<Contact>>() {
                                }.getType();
                                // Both groups are decoded with the same List<Contact> type. A null
                                // or empty result simply adds no rows.
                                List<Contact> phoneUsers = gson.fromJson(phoneUserStr, type);
                                List<Contact> users = gson.fromJson(userStr, type);
                                // Phone users are appended first with the phone header, then the
                                // rest with the stranger header. For example, 2 phone users and 3
                                // others give rows 0–1 under one header and rows 2–4 under the
                                // other.
                                if (phoneUsers != null && !phoneUsers.isEmpty()) {
                                    for (Contact contact : phoneUsers) {
                                        contact.setHeader(mFromPhone);
                                    }
                                    mList.addAll(phoneUsers);
                                }
                                if (users != null && !users.isEmpty()) {
                                    for (Contact contact : users) {
                                        contact.setHeader(mFromStranger);
                                    }
                                    mList.addAll(users);
                                }
                                // Notified even when both groups are empty, so the already cleared
                                // list is redrawn.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Reads the contact at the tapped index. A contact whose chat user name equals the signed-in
     * user's is rejected with a toast before any request is sent.
     */
    public void requestFriend(final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        final Contact contact = mList.get(position);
        if (CloudsMoveApplication.instance.user.getHuanXinUserName().equals(contact.getHuanXinUserName())) {
            Toast.makeText(mContext, R.string.not_add_myself, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("toUserId", contact.getUserId());
        OkHttpUtils.post().url("https://dev.chatpay.example/app/requestFriend").params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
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
                            if (Const.succeed_code == code) {
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                                // Setting status 1 locally makes the row hide the add view and
                                // show the pending state on the next redraw, without searching
                                // again.
                                contact.setStatus(1);
                                mAdapter.notifyDataSetChanged();
                                // The chat SDK invitation is sent only after the server has
                                // accepted the request.
                                addContact(contact.getHuanXinUserName());
                            } else {
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Calls the chat SDK's addContact off the main thread, with a reason string from resources.
     * Any exception is caught and ignored.
     */
    private void addContact(final String username) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    String s = getResources().getString(R.string.Add_a_friend);
                    EMClient.getInstance().contactManager().addContact(username, s);
                } catch (Exception e) {
                }
            }

        }).start();
    }

    /**
     * These overrides return null or false or have empty bodies. They add nothing for the loading
     * view, network changes or pending transitions.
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

    /**
     * Renders each Contact with an optional section header, an avatar, a source line, the name and
     * a control that depends on the contact's status.
     */
    class SearchContactsAdapter extends MBaseAdapter<Contact, AbsListView> {


        public SearchContactsAdapter(Context ctx, List<Contact> datas) {
            super(ctx, datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (null == convertView) {

                convertView = View.inflate(context, R.layout.activity_add_search_contacts_item, null);
                viewHolder = new ViewHolder(convertView);


            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            Contact contact = this.getItem(position);

            String header = contact.getHeader();
            // A header shows on the first row and wherever the header text differs from the
            // previous row's. For example, headers [phone, phone, stranger] show at rows 0 and 2
            // only. A null header at a later row short-circuits to the else branch and is hidden.
            if (position == 0 || header != null && !header.equals(getItem(position - 1).getHeader())) {
                if (TextUtils.isEmpty(header)) {
                    viewHolder.llHeader.setVisibility(View.GONE);
                } else {
                    viewHolder.llHeader.setVisibility(View.VISIBLE);
                    viewHolder.tvHeader.setText(header);
                }
            } else {
                viewHolder.llHeader.setVisibility(View.GONE);
            }
            // A contact without an avatar URL clears the picture, since rows are recycled.
            viewHolder.head_portrait.setImageURI(TextUtils.isEmpty(contact.getHeadingUrl()) ? null : Uri.parse(contact.getHeadingUrl()));

            // Source 1 shows the contact's phone number; any other value shows a fixed stranger
            // label.
            int source = contact.getSource();
            if (1 == source) {
                viewHolder.tvFrom.setText(contact.getPhone());
            } else {
                viewHolder.tvFrom.setText("陌生人");
            }
            viewHolder.tvName.setText(contact.getUserName());
            // The index is retagged on every bind because recycled rows move. The click listener
            // is attached only for statuses 0 and 2.
            viewHolder.tvAdd.setTag(position);
            //状态 ：-1 未注册，
            //      0 未添加，
            //      1 等待确认(请求添加中)，
            //      2 重新请求添加，
            //      3 已是好友
            switch (contact.getStatus()) {
                // Statuses 0 and 2 show the add view; -1, 1 and 3 hide it and show state text
                // instead. A status outside these five leaves both views as the recycled row last
                // had them.
                case -1:
                    viewHolder.tvAdd.setVisibility(View.GONE);
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setText("未注册");
                    break;
                case 0:
                    viewHolder.tvAdd.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setVisibility(View.GONE);
                    viewHolder.tvAdd.setOnClickListener(mClickItemListener);
                    break;
                case 1:
                    viewHolder.tvAdd.setVisibility(View.GONE);
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setText("等待确认");
                    break;
                case 2:
                    viewHolder.tvAdd.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setVisibility(View.GONE);
                    viewHolder.tvAdd.setOnClickListener(mClickItemListener);
                    break;
                case 3:
                    viewHolder.tvAdd.setVisibility(View.GONE);
                    viewHolder.tvState.setVisibility(View.VISIBLE);
                    viewHolder.tvState.setText("已添加");
                    break;
            }
            return convertView;
        }


        /**
         * Caches the row's child views and attaches itself as the row's tag for reuse in getView.
         */
        class ViewHolder {
            public ViewHolder(View view) {

                llHeader = view.findViewById(R.id.ll_header);
                tvHeader = view.findViewById(R.id.tv_header);
                head_portrait = view.findViewById(R.id.head_portrait);
                tvName = view.findViewById(R.id.tv_name);
                tvFrom = view.findViewById(R.id.tv_from);
                tvState = view.findViewById(R.id.tv_state);
                tvAdd = view.findViewById(R.id.tv_add);
                view.setTag(this);
            }

            LinearLayout llHeader;
            TextView tvHeader;
            SimpleDraweeView head_portrait;
            TextView tvName;
            TextView tvFrom;
            TextView tvState;
            TextView tvAdd;
        }

    }

    /**
     * Shared by every row. It unboxes the Integer index set in getView and passes it to
     * requestFriend.
     */
    private View.OnClickListener mClickItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            requestFriend(position);
        }
    };

}

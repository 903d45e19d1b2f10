/*
 * Shows incoming friend requests in a list and lets the user accept each one. initData builds the
 * shared mList and its adapter, then requestFriendList posts to the server and fills mList from
 * the JSON data array. Each row's accept view carries its index as a tag. mClickItemListener reads
 * that tag and calls confirmFriend, which posts the chosen contact's user id and drops that row
 * once the server reports success. Both requests check connectivity first and show a progress
 * dialog from onBefore until a response or error arrives.
 */
package com.peltetec.ui.activity.contacts;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.easeui.utils.EaseCommonUtils;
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

public class NewFriendsMsgActivity extends BaseSwipeBackActivity {


    /**
     * Filled by ButterKnife.bind in initViews, so it can only be used after that call.
     */
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Backing list for mAdapter. Network callbacks change it in place and then notify the adapter,
     * so this same instance must stay in use.
     */
    private List<Contact> mList;
    private NewFriendsMsgAdapter mAdapter;

    /**
     * Created in initViews and used only to reset the stored unread invite count.
     */
    private InviteMessgeDao dao;

    /**
     * The layout is set before binding because ButterKnife.bind looks up mListView in the content
     * view that was just set.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_friends_msg);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.new_friends_msg));

        dao = new InviteMessgeDao(this);

    }

    @Override
    protected void setListener() {

    }

    /**
     * Creates the list and adapter before the first request, because requestFriendList's response
     * handler writes into mList and notifies mAdapter.
     */
    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mAdapter = new NewFriendsMsgAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        requestFriendList();

    }

    /**
     * With no network it shows a toast and sends nothing. Otherwise it posts the shared parameters
     * from CommonUtil. On a status equal to Const.succeed_code, it replaces the rows with the
     * decoded contacts.
     */
    public void requestFriendList() {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        OkHttpUtils.post().url("https://dev.chatpay.example/app/requestFriendList").params(params).build()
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
                            // optInt yields 0 when status is absent or not numeric, so such a
                            // reply takes whichever branch a code of 0 matches.
                            int code = jsonObject.optInt("status");
                            if (Const.succeed_code == code) {
                                // Resets the stored unread count to 0 on a background thread as
                                // soon as the request succeeds, before the data is parsed.
                                saveUnreadMessageCount();
                                //已经请求成功
                                Gson gson = new Gson();
                                String data = jsonObject.optString("data");
                                // The anonymous TypeToken subclass keeps the generic List<Contact>
                                // type, which Gson needs in order to build Contact objects rather
                                // than plain maps.
                                Type type = new TypeToken<List<Contact>>() {
                                }.getType();
                                List<Contact> list = gson.fromJson(data, type);
                                // A null or empty data array leaves the current rows as they are
                                // instead of clearing them.
                                if (list != null && !list.isEmpty()) {
                                    mList.clear();
                                    mList.addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Any other status shows the server's message. A body that is not
                                // JSON only prints the stack trace; the dialog has already been
                                // dismissed in either case.
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Runs the DAO write off the main thread. Any exception it throws is caught and ignored inside
     * that thread.
     */
    private void saveUnreadMessageCount() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    dao.saveUnreadMessageCount(0);
                } catch (Exception e) {
                }
            }

        }).start();

    }

    /**
     * position is an index into mList taken from the row's tag. The contact is read at once, and
     * the row at that same index is removed only when the server answers with success.
     */
    public void confirmFriend(final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        Contact contact = mList.get(position);
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        // toUserId names the requester being accepted. The other parameters come from CommonUtil's
        // shared map.
        params.put("toUserId", contact.getUserId());
        OkHttpUtils.post().url("https://dev.chatpay.example/app/confirmFriend").params(params).build()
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
                                // Removing a row shifts later rows up by one, and the next getView
                                // pass retags each accept view with its new index. For example,
                                // accepting row 1 of 3 moves the former row 2 to index 1.
                                mList.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The overrides from here down return null or false or have empty bodies. The activity adds
     * nothing for the loading view, network changes or pending transitions.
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
     * Takes the activity's mList in its constructor and renders each Contact as a request row with
     * avatar, name and accept view.
     */
    class NewFriendsMsgAdapter extends MBaseAdapter<Contact, AbsListView> {


        public NewFriendsMsgAdapter(Context ctx, List<Contact> datas) {
            super(ctx, datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated and gets a ViewHolder that stores itself as the row's tag.
            // Recycled rows read that holder back and skip the view lookups.
            if (null == convertView) {

                convertView = View.inflate(context, R.layout.activity_new_friends_msg_item, null);
                viewHolder = new ViewHolder(convertView);


            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            Contact contact = this.getItem(position);
            if (!TextUtils.isEmpty(contact.getHeadingUrl())) {
                viewHolder.head_portrait.setImageURI(Uri.parse(contact.getHeadingUrl()));
            }
            // Falls back to the login name when the user name is null or empty.
            if (!TextUtils.isEmpty(contact.getUserName())) {
                viewHolder.tvName.setText(contact.getUserName());
            }else {
                viewHolder.tvName.setText(contact.getLoginName());
            }
            // Stores the current index on the accept view so the shared listener knows which
            // contact was tapped. It is set on every bind because recycled rows change position.
            viewHolder.tvAccept.setTag(position);
            viewHolder.tvAccept.setOnClickListener(mClickItemListener);
            return convertView;
        }


        /**
         * Caches the row's child views and attaches itself as the row's tag, which getView reads
         * back for recycled rows.
         */
        class ViewHolder {
            public ViewHolder(View view) {

                head_portrait = view.findViewById(R.id.head_portrait);
                tvName = view.findViewById(R.id.tv_name);
                tvFrom = view.findViewById(R.id.tv_from);
                tvAccept = view.findViewById(R.id.tv_accept);
                view.setTag(this);
            }

            SimpleDraweeView head_portrait;
            TextView tvName;
            TextView tvFrom;
            TextView tvAccept;
        }

    }

    /**
     * Shared by all rows. The tag is the Integer set in getView, unboxed here to the row index
     * passed to confirmFriend.
     */
    private View.OnClickListener mClickItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            confirmFriend(position);
        }
    };

}

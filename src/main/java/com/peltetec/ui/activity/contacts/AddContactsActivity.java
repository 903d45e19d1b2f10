/*
 * Lets the user find people to add. A header row offers contact search, share buttons and an
 * import action, and the list below shows contacts returned by the server. Import reads phone
 * numbers from the device address book into allContacts and posts them as JSON. On success it
 * replaces mList with the server's contacts, sorted by status. Each row's add button carries its
 * position as a tag; clicking it sends a friend request for that entry of mList, marks the row
 * pending, then asks the chat SDK to add the contact on a background thread. mList and mAdapter
 * are created in initData and shared by the upload and friend-request callbacks.
 */
package com.peltetec.ui.activity.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.peltetec.bean.LocalContact;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.MBaseAdapter;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactsActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    @Bind(R.id.list_view)
    ListView mListView;
    private View headerView;
    private RelativeLayout rlSearchContacts, rlImportContacts;
    private TextView tvWxcircle, tvWechat, tvQQ;
    /**
     * Rows shown by the adapter; the network callbacks change this list and then call
     * notifyDataSetChanged so the list redraws.
     */
    private List<Contact> mList;
    private AddContactsAdapter mAdapter;
    private UMImage image;
    /**
     * Device contacts that passed the mobile-number filter; filled by loadContacts and sent whole
     * by upLoad.
     */
    private List<LocalContact> allContacts = new ArrayList<>();
    /**
     * The loop in loadContacts reads columns by position (1 is the display name, 2 is the number),
     * so reordering this array changes what is read.
     */
    private String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_contacts);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.add_contacts));
        // Inflated with no parent, then attached as a list header; on older platform versions a
        // header must be added before setAdapter, which runs in initData.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_add_contacts_header, null);
        rlSearchContacts = headerView.findViewById(R.id.rl_search_contacts);
        tvWxcircle = headerView.findViewById(R.id.tv_wxcircle);
        tvWechat = headerView.findViewById(R.id.tv_wechat);
        tvQQ = headerView.findViewById(R.id.tv_qq);
        rlImportContacts = headerView.findViewById(R.id.rl_import_contacts);
        mListView.addHeaderView(headerView);
        image = new UMImage(this, "http://d.hiphotos.baidu.com/zhidao/pic/item/9358d109b3de9c8252c0eeac6e81800a19d8436f.jpg");
    }

    @Override
    protected void setListener() {
        // Only the header's views are wired here; each row's add button gets its listener in
        // getView.
        rlSearchContacts.setOnClickListener(this);
        tvWxcircle.setOnClickListener(this);
        tvWechat.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        rlImportContacts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search_contacts:
                readyGo(SearchContactsActivity.class);
                break;
            case R.id.tv_wxcircle:
                // Share results arrive in umShareListener, which relies on onActivityResult
                // forwarding the result to the share SDK.
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .withTitle("这个生效")
                        .withTargetUrl("http://dev.umeng.com")
                        .share();
                break;
            case R.id.tv_wechat:
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .withTitle("云搬家")
                        .withText("下载注册送大礼包")
                        .withTargetUrl("http://dev.umeng.com")
                        .share();
                break;
            case R.id.rl_import_contacts:
                // Loads only while the list is empty, so later taps reuse the first load. upLoad
                // runs either way and sends an empty JSON array if nothing passed the filter.
                if (allContacts.isEmpty()) {
                    loadContacts();
                }
                upLoad();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // The adapter reads mList, which starts empty; rows appear only after a successful import
        // response.
        mAdapter = new AddContactsAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
    }

    public void loadContacts() {
        Cursor cursor = null;
        ContentResolver resolver = getApplicationContext().getContentResolver();
        // Queries phone rows ordered by the sort_key column; there is one row per number, so a
        // contact with two numbers can yield two entries.
        cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, "sort_key");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phoneContact = cursor.getString(1);
                // A null number stays null and is skipped below. Spaces are removed, e.g. "+86 138
                // 0000 0000" becomes "+8613800000000".
                String phoneCode = cursor.isNull(2) ? null : cursor.getString(2).replaceAll(" ", "");
                LocalContact contact = new LocalContact();
                contact.phoneContact = phoneContact;
                contact.phoneCode = phoneCode;
                if (!TextUtils.isEmpty(phoneCode)) {
                    // strip the +86 country code prefix
                    if (phoneCode.indexOf("+86") != -1) {
                        // Drops the first three characters, so "+8613800000000" becomes
                        // "13800000000", and both the stored value and the local copy are updated
                        // before the length check.
                        String codeFinal = phoneCode.substring(3);
                        contact.phoneCode = codeFinal;
                        phoneCode = codeFinal;
                    }
                    // Keeps only 11-character numbers starting with "1": "13800000000" is kept,
                    // while "010-1234" is dropped.
                    if (phoneCode.length() == 11 && phoneCode.startsWith("1")) {
                        allContacts.add(contact);
                    }
                }
            }
            cursor.close();
        }
    }

    public void upLoad() {
        // When offline, only a toast is shown; no request is sent and no dialog appears.
        boolean network = EaseCommonUtils.isNetWorkConnected(mContext);
        if (!network) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            Gson gson = new Gson();
            // The list is serialized with LocalContact's field names and added to the base
            // parameters under "contacts".
            String contactsStr = gson.toJson(allContacts);
            params.put("contacts", contactsStr);
            OkHttpUtils.post()
                    .url("https://dev.api.example/app/synchPhoneContact")
                    .params(params)
                    .build()
                    .connTimeOut(200000)
                    .readTimeOut(200000)
                    .writeTimeOut(200000)
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // The progress dialog opens before the request and is dismissed first
                            // thing in both onError and onResponse.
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
                                // optInt yields 0 when "status" is missing, which then goes to the
                                // error branch unless the success code is 0.
                                int resultStatus = jsonObject.optInt("status");
                                if (Const.succeed_code == resultStatus) {
                                    Gson gson = new Gson();
                                    String resultStr = jsonObject.optString("data");
                                    List<Contact> lstContact = gson.fromJson(resultStr, new TypeToken<List<Contact>>() {
                                    }.getType());
                                    // A null or empty "data" list leaves the rows already shown
                                    // unchanged.
                                    if (lstContact != null && !lstContact.isEmpty()) {
                                        mList.clear();
                                        mList.addAll(lstContact);
                                        // sort by status, highest first
                                        Collections.sort(mList, new Comparator<Contact>() {

                                            @Override
                                            public int compare(Contact arg0, Contact arg1) {
                                                int status0 = arg0.getStatus();
                                                int status1 = arg1.getStatus();
                                                // Orders by status, highest first. Statuses 0, 3,
                                                // -1, 1 end up as 3, 1, 0, -1. Equal statuses return
                                                // 0, and Collections.sort is stable, so ties keep
                                                // the server's order.
                                                if (status1 > status0) {
                                                    return 1;
                                                } else if (status1 == status0) {
                                                    return 0;
                                                } else {
                                                    return -1;
                                                }
                                            }
                                        });
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // optString returns an empty string when "message" is missing,
                                    // so the toast may be blank.
                                    String errorMsg = jsonObject.optString("message");
                                    ToastUtils.showCenterToast(mContext, errorMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 添加联系人
     *
     * @param position
     */
    public void requestFriend(final int position) {
        // The position is an index into mList, taken from the tag set on the row's add button in
        // getView.
        boolean isNetWorkAvailable = EaseCommonUtils.isNetWorkConnected(mContext);
        if (!isNetWorkAvailable) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        } else {
            final Contact contact = mList.get(position);
            // Compares the logged-in user's chat user name with the contact's, so the user cannot
            // send a request to themselves.
            if (CloudsMoveApplication.instance.user.getHuanXinUserName().equals(contact.getHuanXinUserName())) {
                Toast.makeText(mContext, R.string.not_add_myself, Toast.LENGTH_SHORT).show();
                return;
            } else {
                HashMap<String, String> requestFriendParams = CommonUtil.getInstance().getParams();
                // The target's user id is added to the base parameter map from CommonUtil.
                requestFriendParams.put("toUserId", contact.getUserId());
                OkHttpUtils.post()
                        .url("https://dev.api.example/app/requestFriend")
                        .params(requestFriendParams)
                        .build()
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
                                    int resultStatus = jsonObject.optInt("status");
                                    if (Const.succeed_code == resultStatus) {
                                        String message = jsonObject.optString("message");
                                        ToastUtils.showCenterToast(mContext, message);
                                        // Status 1 makes getView show the pending label and hide
                                        // the add button. The chat SDK request is sent only after
                                        // the server reports success.
                                        contact.setStatus(1);
                                        mAdapter.notifyDataSetChanged();
                                        addContact(contact.getHuanXinUserName());
                                    } else {
                                        String errorMsg = jsonObject.optString("message");
                                        ToastUtils.showCenterToast(mContext, errorMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs the chat SDK's blocking addContact call on a new thread, with the localized
     * friend-request text as the reason; any exception is caught inside run.
     */
    private void addContact(final String username) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String s = AddContactsActivity.this
                            .getResources()
                            .getString(R.string.Add_a_friend);
                    EMClient.getInstance().contactManager().addContact(username, s);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Shared by every row's add button. The Integer tag is the adapter index, not the ListView
     * position, so the header row does not shift it.
     */
    private OnClickListener mClickItemListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            requestFriend(position);
        }
    };

    /**
     * Binds each Contact to a row whose add button and state label depend on the contact's status.
     */
    class AddContactsAdapter extends MBaseAdapter<Contact, AbsListView> {
        public AddContactsAdapter(Context context, List<Contact> mLst) {
            super(context, mLst);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row's ViewHolder stores itself as the view's tag in its constructor, so the
            // read below works for both new and recycled rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_add_search_contacts_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            Contact contact = getItem(i);
            if (!TextUtils.isEmpty(contact.getHeadingUrl())) {
                holder.head_portrait.setImageURI(Uri.parse(contact.getHeadingUrl()));
            }
            if (!TextUtils.isEmpty(contact.getUserName())) {
                // A user name is appended in parentheses when present, e.g. contact "Ann" with
                // user name "ann01" shows "Ann(ann01)".
                holder.tvName.setText(contact.getContactName() + "(" + contact.getUserName() + ")");
            } else {
                holder.tvName.setText(contact.getContactName());
            }
            // Stores the adapter index for mClickItemListener to read back.
            holder.tvAdd.setTag(i);
            // Status -1 shows the not-registered label, 0 and 2 show the add button, 1 shows the
            // pending label, and 3 shows the added label.
            switch (contact.getStatus()) {
                case -1:
                    //未注册
                    holder.tvAdd.setVisibility(View.GONE);
                    holder.tvState.setVisibility(View.VISIBLE);
                    holder.tvState.setText("未注册");
                    break;
                case 0:
                    //未添加
                    holder.tvAdd.setVisibility(View.VISIBLE);
                    holder.tvState.setVisibility(View.GONE);
                    holder.tvAdd.setOnClickListener(mClickItemListener);
                    break;
                case 1:
                    //等待确认
                    holder.tvAdd.setVisibility(View.GONE);
                    holder.tvState.setVisibility(View.VISIBLE);
                    holder.tvState.setText("等待确认");
                    break;
                case 2:
                    //未添加
                    holder.tvAdd.setVisibility(View.VISIBLE);
                    holder.tvState.setVisibility(View.GONE);
                    holder.tvAdd.setOnClickListener(mClickItemListener);
                    break;
                case 3:
                    //已添加
                    holder.tvAdd.setVisibility(View.GONE);
                    holder.tvState.setVisibility(View.VISIBLE);
                    holder.tvState.setText("已添加");
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView head_portrait;
            TextView tvName, tvFrom, tvState, tvAdd;

            public ViewHolder(View view) {
                head_portrait = view.findViewById(R.id.head_portrait);
                tvName = view.findViewById(R.id.tv_name);
                tvFrom = view.findViewById(R.id.tv_from);
                tvState = view.findViewById(R.id.tv_state);
                tvAdd = view.findViewById(R.id.tv_add);
                view.setTag(this);
            }
        }
    }

    /**
     * Shows a short toast naming the platform for a successful, failed or cancelled share.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AddContactsActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AddContactsActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AddContactsActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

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
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.RIGHT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so a share launched from this screen can report
        // back to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

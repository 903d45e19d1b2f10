/*
 * List adapter for a feed of shared files. Each row shows the sharer's avatar and name, the source
 * disk's logo, a file thumbnail, a description line, a save count and friend-status badges.
 * getView fills a recycled or new row and stores the row position in the tag of each tappable
 * view. One shared click listener forwards taps on the save text, the detail area and the
 * add-friend text to the OnClickForwardToSaveListener set by the owner. Taps are dropped while no
 * listener is set.
 */
package com.peltetec.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltetec.R;
import com.peltetec.bean.ShareFile;
import com.peltetec.ui.base.MBaseAdapter;

import java.util.List;

public class DiscoverAdapter extends MBaseAdapter<ShareFile, AbsListView> {

    /**
     * Compared with ShareFile.getFileType to tell folder rows from file rows.
     */
    public static final int IS_FOLDER = 1;
    public static final int IS_FILE = 0;

    public DiscoverAdapter(Context context, List<ShareFile> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.frag_discover_item, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ShareFile item = getItem(position);
        String shareUserHeadingUrl = item.getShareUserHeadingUrl();
        // A share without an avatar or a source logo clears that picture, since rows are recycled.
        holder.head_portrait.setImageURI(TextUtils.isEmpty(shareUserHeadingUrl) ? null : Uri.parse(shareUserHeadingUrl));
        holder.tvUserName.setText(item.getShareUserName());
        holder.from_logo.setImageURI(TextUtils.isEmpty(item.getCloudIconPath()) ? null : Uri.parse(item.getCloudIconPath()));
        // Thumbnail order: the file's own icon URL; otherwise the bundled folder drawable for
        // folders; otherwise a drawable looked up by a name built from the media type.
        if(!TextUtils.isEmpty(item.getFileIconPath())){
            holder.thumbnail.setImageURI(Uri.parse(item.getFileIconPath()));
        }else {
            if(IS_FOLDER==item.getFileType()){
                holder.thumbnail.setImageURI(Uri.parse("res://com.peltetec/"+R.drawable.icon_folder));
            }else {
                // Example: media type 3 looks up a drawable named icon_3. getIdentifier returns 0
                // when there is no drawable with that name, and that 0 goes into the URI.
                Uri uri = Uri.parse("res://com.peltetec/" + getDrawableId(context, "icon_" + item.getFileMediaType()));
                holder.thumbnail.setImageURI(uri);
            }
        }

        holder.tvTitle.setText(item.getFileName());
        // Folders pass 100 to getFileType, which has no case for it and falls to its last branch,
        // the folder label. Only folder rows make the detail area clickable.
        if(IS_FOLDER==item.getFileType()){
            holder.tvDesc.setText(String.format(context.getResources().getString(R.string.discover_desc),
                    getFileType(100),item.getFileSize(),item.getShenYuTime()));
            holder.rlDiscoverDetail.setOnClickListener(mClickItemListener);
            // The position tag lets the listener's callback find the item behind the tapped view
            // with getTag().
            holder.rlDiscoverDetail.setTag(position);
        }else {
            holder.tvDesc.setText(String.format(context.getResources().getString(R.string.discover_desc),
                    getFileType(item.getFileMediaType()),item.getFileSize(),item.getShenYuTime()));
            // The listener must be cleared here because a recycled view may come from a folder row
            // that still has one attached.
            holder.rlDiscoverDetail.setOnClickListener(null);
        }
        holder.tvTransSaveCount.setText(String.format(context.getResources().getString(R.string.trans_save_count),item.getCount()));
        holder.tvTransSave.setOnClickListener(mClickItemListener);
        holder.tvTransSave.setTag(position);

        // Each status from 0 to 4 sets all three badges, so a recycled row shows no leftover
        // badge; any other value leaves them as the previous row set them. Only status 0 makes the
        // add-friend text visible and tappable.
        int shareUserFriendStatus = item.getShareUserFriendStatus();
        switch (shareUserFriendStatus) {
            case 0:
                holder.tvFriend.setVisibility(View.GONE);
                holder.tvRequested.setVisibility(View.GONE);
                holder.tvAddFriend.setVisibility(View.VISIBLE);
                holder.tvAddFriend.setOnClickListener(mClickItemListener);
                holder.tvAddFriend.setTag(position);
                break;
            case 1:
                holder.tvFriend.setVisibility(View.GONE);
                holder.tvRequested.setVisibility(View.VISIBLE);
                holder.tvAddFriend.setVisibility(View.GONE);
                break;
            case 2:
                holder.tvFriend.setVisibility(View.GONE);
                holder.tvRequested.setVisibility(View.GONE);
                holder.tvAddFriend.setVisibility(View.GONE);
                break;
            case 3:
                holder.tvFriend.setVisibility(View.VISIBLE);
                holder.tvRequested.setVisibility(View.GONE);
                holder.tvAddFriend.setVisibility(View.GONE);
                break;
            case 4:
                holder.tvFriend.setVisibility(View.GONE);
                holder.tvRequested.setVisibility(View.GONE);
                holder.tvAddFriend.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Dispatch is by view id, so these three ids must match the views that getView gives this
     * listener. Each callback receives the tapped view, whose tag holds the row position.
     */
    private View.OnClickListener mClickItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onClickForwardToSaveListener != null) {
                switch (v.getId()) {
                    case R.id.tv_trans_save:
                        onClickForwardToSaveListener.onForwardToSave(v);
                        break;
                    case R.id.rl_discover_detail:
                        onClickForwardToSaveListener.discoverDetail(v);
                        break;
                    case R.id.tv_add_friend:
                        onClickForwardToSaveListener.addFriend(v);
                        break;
                }
            }
        }
    };

    /**
     * Resolves a drawable by name at runtime in the app's own package; returns 0 when no drawable
     * has that name.
     */
    private int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Maps media type ids 0 to 10 to display labels; any other value, including the 100 passed for
     * folders, gets the last label.
     */
    private String getFileType(int fileTypeId) {
       return 0==fileTypeId ? "其他" :
        1==fileTypeId ? "图片" :
        2==fileTypeId ? "音乐" :
        3==fileTypeId ? "视频" :
        4==fileTypeId ? "文档" :
        5==fileTypeId ? "压缩文件":
        6==fileTypeId ? "PDF文件" :
        7==fileTypeId ? "word文件":
        8==fileTypeId ? "EXCEL表格" :
        9==fileTypeId ? "PPT文件" :
        10==fileTypeId ? "应用程序" : "文件夹" ;
    }

    class ViewHolder {
        SimpleDraweeView head_portrait;
        SimpleDraweeView thumbnail;
        SimpleDraweeView from_logo;
        TextView tvTitle;
        TextView tvUserName;
        TextView tvDesc;
        TextView tvTransSaveCount;
        TextView tvFriend;
        TextView tvRequested;
        TextView tvAddFriend;
        TextView tvTransSave;

        RelativeLayout rlDiscoverDetail;

        public ViewHolder(View v) {
            head_portrait = v.findViewById(R.id.head_portrait);
            thumbnail = v.findViewById(R.id.thumbnail);
            from_logo = v.findViewById(R.id.from_logo);
            tvTitle = v.findViewById(R.id.tv_title);
            tvUserName = v.findViewById(R.id.tv_user_name);
            tvDesc = v.findViewById(R.id.tv_desc);
            tvTransSaveCount = v.findViewById(R.id.tv_trans_save_count);
            tvFriend = v.findViewById(R.id.tv_friend);
            tvRequested = v.findViewById(R.id.tv_requested);
            tvAddFriend = v.findViewById(R.id.tv_add_friend);
            tvTransSave = v.findViewById(R.id.tv_trans_save);

            rlDiscoverDetail = v.findViewById(R.id.rl_discover_detail);

            v.setTag(this);
        }
    }

    /**
     * Callbacks for the three tappable parts of a row; each one receives the tapped view, whose
     * tag holds the row position.
     */
    public interface OnClickForwardToSaveListener {
        void onForwardToSave(View view);
        void discoverDetail(View view);
        void addFriend(View view);
    }
    /**
     * Null until the owner sets it; while it is null, mClickItemListener ignores every tap.
     */
    private OnClickForwardToSaveListener onClickForwardToSaveListener;
    public void setOnClickForwardToSaveListener(OnClickForwardToSaveListener onClickForwardToSaveListener) {
        this.onClickForwardToSaveListener = onClickForwardToSaveListener;
    }
}

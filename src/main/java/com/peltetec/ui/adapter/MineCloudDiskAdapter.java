/*
 * List adapter for the user's authorized cloud disks, showing each disk's icon, account id, name
 * and quota as used/total. getView reuses a recycled row when it gets one and reads the row's
 * ViewHolder from the tag that the ViewHolder constructor sets. A new row's holder is created only
 * so that it attaches itself as the tag.
 */
package com.peltetec.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.ui.base.MBaseAdapter;

import java.util.List;

public class MineCloudDiskAdapter extends MBaseAdapter<AuthCloudDisk, AbsListView> {

    public MineCloudDiskAdapter(Context context, List<AuthCloudDisk> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.activity_mine_cloud_disk_item, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        AuthCloudDisk item = getItem(position);

        // A disk without an icon URL clears the picture, since rows are recycled.
        holder.picture.setImageURI(TextUtils.isEmpty(item.getCloudIcon()) ? null : Uri.parse(item.getCloudIcon()));
        holder.tvAccount.setText(item.getCloudUserId());
        holder.tvName.setText(item.getCloudName());
        // The two quota values are joined with a slash as they are, with no unit conversion; for
        // example, used 20 and total 100 give "20/100".
        holder.tvDiskSpace.setText(item.getQuotaUsed() + "/" + item.getQuotaTotal());
        return convertView;
    }

    /**
     * Holds the row's child views so that rebinding a recycled row needs no further lookups.
     */
    class ViewHolder {
        SimpleDraweeView picture;
        TextView tvName;
        TextView tvAccount;
        TextView tvDiskSpace;

        public ViewHolder(View v) {
            picture = v.findViewById(R.id.picture);
            tvName = v.findViewById(R.id.tv_name);
            tvAccount = v.findViewById(R.id.tv_account);
            tvDiskSpace = v.findViewById(R.id.tv_disk_space);
            v.setTag(this);
        }
    }
}

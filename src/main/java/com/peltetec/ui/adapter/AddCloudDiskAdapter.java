/*
 * List adapter that renders CloudDisk entries as rows grouped under section headers. getView
 * reuses a recycled row when it gets one and reads the row's ViewHolder from the view tag that the
 * ViewHolder constructor sets. It then fills in the icon, name and description. A header is shown
 * only on the first row of a run of items with the same header, and stays hidden when that header
 * is empty.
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
import com.peltetec.bean.CloudDisk;
import com.peltetec.ui.base.MBaseAdapter;

import java.util.List;

public class AddCloudDiskAdapter extends MBaseAdapter<CloudDisk, AbsListView> {

    public AddCloudDiskAdapter(Context context, List<CloudDisk> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.activity_add_cloud_disk_item, null);
            // The constructor stores itself as the view's tag, so the instance need not be kept
            // here; getTag below retrieves it.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        CloudDisk item = getItem(position);

        String name = item.getCloudName();
        final String header = item.getHeader();
        // show the group header only on the first item of each group
        if (position == 0 || header != null && !header.equals(getItem(position - 1).getHeader())) {
            // Reached for row 0 or when the header changes. Example: headers A, A, B show a header
            // on rows 0 and 2 only; a null header on a later row goes to the else branch and is
            // hidden.
            if (TextUtils.isEmpty(header)) {
                holder.tvHeader.setVisibility(View.GONE);
            } else {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(header);
            }
        } else {
            holder.tvHeader.setVisibility(View.GONE);
        }
        holder.tvName.setText(name);
        // A disk without an icon URL clears the picture, since rows are recycled.
        holder.picture.setImageURI(TextUtils.isEmpty(item.getCloudIcon()) ? null : Uri.parse(item.getCloudIcon()));
        holder.tvDesc.setText(item.getDesc());
        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        SimpleDraweeView picture;
        TextView tvHeader;
        TextView tvName;
        TextView tvDesc;

        public ViewHolder(View v) {
            picture = v.findViewById(R.id.picture);
            tvHeader = v.findViewById(R.id.tv_header);
            tvName = v.findViewById(R.id.tv_name);
            tvDesc = v.findViewById(R.id.tv_desc);

            v.setTag(this);
        }
    }
}

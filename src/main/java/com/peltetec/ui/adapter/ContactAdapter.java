/*
 * Array adapter for contact rows. Each row shows an avatar, a display name and, on the first row
 * of its group, a header. Entries of type 1 share one group-header string; the others use their
 * initial letter. A header shows on position 0 or when it differs from the row above, so each
 * header appears once only if the list is already ordered by header.
 */
package com.peltetec.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.easeui.domain.EaseUser;
import com.peltetec.R;

import java.util.List;

/**
 * 联系人列表：每行显示头像、昵称（无昵称时显示用户名），每个首字母（群组为"群组"）的第一行显示分组标题
 */
public class ContactAdapter extends ArrayAdapter<EaseUser> {

    private int resource; //行布局
    private LayoutInflater inflater;

    public ContactAdapter(Context context, int resource, List<EaseUser> objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            // The holder stores itself as the view's tag in its constructor, so the getTag below
            // works for new and reused rows alike.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        EaseUser user = getItem(position);

        //分组标题只在该组的第一行显示
        String header = getHeader(user);
        // For example, initials A, A and B show headers on rows 0 and 2 only. GONE removes row 1's
        // header from the layout entirely.
        if (position == 0 || !header.equals(getHeader(getItem(position - 1)))) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(header);
        } else {
            holder.header.setVisibility(View.GONE);
        }

        // Falls back to the user name when the nickname is empty.
        holder.name.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
        if (!TextUtils.isEmpty(user.getAvatar())) {
            holder.avatar.setImageURI(Uri.parse(user.getAvatar()));
        } else {
            // Clearing the image on rows without an avatar stops a reused row from keeping the
            // previous contact's picture.
            holder.avatar.setImageURI((Uri) null);
        }
        return convertView;
    }

    /**
     * 群组（type为1）统一归在"群组"下，其他按首字母分组
     */
    private String getHeader(EaseUser user) {
        // A type of 1 puts the entry under the shared group header, whatever its initial letter.
        if (1 == user.getType()) {
            return getContext().getString(R.string.contact_header_group);
        }
        return user.getInitialLetter();
    }

    class ViewHolder {
        TextView header;
        SimpleDraweeView avatar;
        TextView name;

        public ViewHolder(View v) {
            header = v.findViewById(R.id.header);
            avatar = v.findViewById(R.id.avatar);
            name = v.findViewById(R.id.name);
            v.setTag(this);
        }
    }
}

/*
 * Binds the view with id list_view into the activity's mListView field, failing if the layout
 * lacks it. unbind sets that field back to null so the activity no longer holds the view.
 */
package com.peltetec.ui.activity.contacts;

import android.view.View;

import com.peltetec.R;

public class NewFriendsMsgActivity$$ViewBinder<T extends com.peltetec.ui.activity.contacts.NewFriendsMsgActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    }

    @Override public void unbind(T target) {
        target.mListView = null;
    }
}

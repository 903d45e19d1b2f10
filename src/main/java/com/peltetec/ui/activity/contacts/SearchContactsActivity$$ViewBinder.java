/*
 * Binds three views from the activity's layout into btnCancel, editText and mListView: the cancel
 * button, the search text field and the result list. Each lookup fails if its id is missing.
 * unbind sets all three fields back to null.
 */
package com.peltetec.ui.activity.contacts;

import android.view.View;

import com.peltetec.R;

public class SearchContactsActivity$$ViewBinder<T extends com.peltetec.ui.activity.contacts.SearchContactsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
        target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
        view = finder.findRequiredView(source, R.id.editText, "field 'editText'");
        target.editText = finder.castView(view, R.id.editText, "field 'editText'");
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    }

    /**
     * Clearing the fields drops the activity's references to the views of the bound layout.
     */
    @Override public void unbind(T target) {
        target.btnCancel = null;
        target.editText = null;
        target.mListView = null;
    }
}

/*
 * Finds the list view by id in the given source and assigns it to the activity's mListView,
 * failing with the field name in the message if it is absent; unbind clears the reference.
 */
package com.peltetec.ui.activity.contacts;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class AddContactsActivity$$ViewBinder<T extends com.peltetec.ui.activity.contacts.AddContactsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}

/*
 * Finds the group-name edit field and the clear button by id in the given source and assigns them
 * to the activity's fields. Both views are required and each is cast to its field's type; unbind
 * sets both fields back to null.
 */
package com.peltetec.ui.activity.contacts;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class ModifyGroupNameActivity$$ViewBinder<T extends com.peltetec.ui.activity.contacts.ModifyGroupNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_group_name, "field 'etGroupName'");
    target.etGroupName = finder.castView(view, R.id.et_group_name, "field 'etGroupName'");
    view = finder.findRequiredView(source, R.id.ib_clear, "field 'ibClear'");
    target.ibClear = finder.castView(view, R.id.ib_clear, "field 'ibClear'");
  }

  @Override public void unbind(T target) {
    target.etGroupName = null;
    target.ibClear = null;
  }
}

/*
 * Looks up the required list_view view and casts it into the activity's listView field on bind,
 * then sets that field back to null on unbind.
 */
package com.peltetec.ui.activity.cloud;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class ShareFileActivity$$ViewBinder<T extends com.peltetec.ui.activity.cloud.ShareFileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}

/*
 * Copies the three activity views that carry @Bind from the inflated layout into the activity's
 * fields, and clears those fields again on unbind.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class MineTaskActivity$$ViewBinder<T extends MineTaskActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and then cast to the field's type; findRequiredView fails with
   * the quoted field name if the layout lacks that id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    target.loadMoreListViewContainer = finder.castView(view, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  /**
   * Drops the references so the activity no longer holds these views.
   */
  @Override public void unbind(T target) {
    target.mPtrFrameLayout = null;
    target.loadMoreListViewContainer = null;
    target.mListView = null;
  }
}

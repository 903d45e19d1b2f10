/*
 * Copies three views from the inflated layout into the activity's list and pull-to-refresh fields
 * when bind runs, and clears the same fields in unbind. findRequiredView and castView take a
 * description naming the field, which they use when a view is missing or has the wrong type.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.peltetec.R;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MineTaskDetailActivity$$ViewBinder<T extends MineTaskDetailActivity> implements ButterKnife.ViewBinder<T> {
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
   * Nulling the fields drops the activity's references to the views, so any use of them after
   * unbind sees null.
   */
  @Override public void unbind(T target) {
    target.mPtrFrameLayout = null;
    target.loadMoreListViewContainer = null;
    target.mListView = null;
  }
}

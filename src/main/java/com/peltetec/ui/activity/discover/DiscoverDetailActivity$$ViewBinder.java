/*
 * Wires the discover detail screen's pull-to-refresh frame, load-more container and list. bind
 * finds each required view by id in the source and casts it into the target's field, and unbind
 * nulls the three fields again. The layout must already be inflated when bind runs, since a
 * missing view fails the lookup.
 */
package com.peltetec.ui.activity.discover;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.peltetec.R;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class DiscoverDetailActivity$$ViewBinder<T extends DiscoverDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    target.loadMoreListViewContainer = finder.castView(view, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mPtrFrameLayout = null;
    target.loadMoreListViewContainer = null;
    target.mListView = null;
  }
}

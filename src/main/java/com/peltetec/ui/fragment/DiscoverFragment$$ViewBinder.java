/*
 * Copies seven views from an inflated layout into DiscoverFragment's package-visible fields, and
 * later clears them again. bind looks up each id with findRequiredView, which fails with the
 * quoted field description when that id is absent from the layout. castView then converts the
 * found view to the field's declared type. unbind sets the same seven fields back to null so the
 * fragment no longer holds views from a destroyed layout.
 */
package com.peltetec.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class DiscoverFragment$$ViewBinder<T extends DiscoverFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root given to ButterKnife.bind, here the fragment's inflated layout, and target
   * is the fragment whose fields are filled.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
    view = finder.findRequiredView(source, R.id.tv_time_sequence, "field 'tvTimeSequence'");
    target.tvTimeSequence = finder.castView(view, R.id.tv_time_sequence, "field 'tvTimeSequence'");
    view = finder.findRequiredView(source, R.id.tv_heat_sequence, "field 'tvHeatSequence'");
    target.tvHeatSequence = finder.castView(view, R.id.tv_heat_sequence, "field 'tvHeatSequence'");
    view = finder.findRequiredView(source, R.id.ib_share, "field 'ibShare'");
    target.ibShare = finder.castView(view, R.id.ib_share, "field 'ibShare'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    target.loadMoreListViewContainer = finder.castView(view, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  /**
   * Reached through ButterKnife.unbind in onDestroyView; after it, calling a method on any of
   * these fields throws a NullPointerException until the next bind.
   */
  @Override public void unbind(T target) {
    target.tvSearch = null;
    target.tvTimeSequence = null;
    target.tvHeatSequence = null;
    target.ibShare = null;
    target.mPtrFrameLayout = null;
    target.loadMoreListViewContainer = null;
    target.mListView = null;
  }
}

/*
 * Connects the fragment's eight view fields to the views with matching resource ids in its
 * inflated layout, and clears them again. bind looks up each id with findRequiredView, which fails
 * with the quoted field name when the layout lacks the view, then casts it to the field's type
 * with castView; unbind sets the same eight fields back to null.
 */
package com.peltetec.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltetec.R;
import com.peltetec.widget.slideexpandable.ActionSlideExpandableListView;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class TargetDiskFragment$$ViewBinder<T extends TargetDiskFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The fragment's initView runs this through ButterKnife.bind right after inflating, so every
   * field used later is non-null until unbind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ib_cloud_tools_back, "field 'ibCloudToolsBack'");
    target.ibCloudToolsBack = finder.castView(view, R.id.ib_cloud_tools_back, "field 'ibCloudToolsBack'");
    view = finder.findRequiredView(source, R.id.tv_check_all, "field 'tvCheckAll'");
    target.tvCheckAll = finder.castView(view, R.id.tv_check_all, "field 'tvCheckAll'");
    view = finder.findRequiredView(source, R.id.tv_current_folder, "field 'tvCurrentFolder'");
    target.tvCurrentFolder = finder.castView(view, R.id.tv_current_folder, "field 'tvCurrentFolder'");
    view = finder.findRequiredView(source, R.id.ib_cloud_tools_create, "field 'ibCloudToolsCreate'");
    target.ibCloudToolsCreate = finder.castView(view, R.id.ib_cloud_tools_create, "field 'ibCloudToolsCreate'");
    view = finder.findRequiredView(source, R.id.ib_cloud_tools_upload, "field 'ibCloudToolsUpload'");
    target.ibCloudToolsUpload = finder.castView(view, R.id.ib_cloud_tools_upload, "field 'ibCloudToolsUpload'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    target.loadMoreListViewContainer = finder.castView(view, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
  }

  /**
   * Called through ButterKnife.unbind in onDestroyView; after it, late network callbacks must not
   * touch these fields.
   */
  @Override public void unbind(T target) {
    target.ibCloudToolsBack = null;
    target.tvCheckAll = null;
    target.tvCurrentFolder = null;
    target.ibCloudToolsCreate = null;
    target.ibCloudToolsUpload = null;
    target.mPtrFrameLayout = null;
    target.loadMoreListViewContainer = null;
    target.listView = null;
  }
}

package com.peltetec.ui.activity.cloud;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltetec.R;
import com.peltetec.widget.slideexpandable.ActionSlideExpandableListView;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class ShareToChatActivity$$ViewBinder<T extends ShareToChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.disk_picture, "field 'diskPicture'");
    target.diskPicture = (SimpleDraweeView) finder.castView(view, R.id.disk_picture, "field 'diskPicture'");
    view = (View) finder.findRequiredView(source, R.id.tv_account, "field 'tvAccount'");
    target.tvAccount = (TextView) finder.castView(view, R.id.tv_account, "field 'tvAccount'");
    view = (View) finder.findRequiredView(source, R.id.tv_disk_name, "field 'tvDiskName'");
    target.tvDiskName = (TextView) finder.castView(view, R.id.tv_disk_name, "field 'tvDiskName'");
    view = (View) finder.findRequiredView(source, R.id.btn_share, "field 'btnShare'");
    target.btnShare = (Button) finder.castView(view, R.id.btn_share, "field 'btnShare'");
    view = (View) finder.findRequiredView(source, R.id.tv_selected_files, "field 'tvSelectedFiles'");
    target.tvSelectedFiles = (TextView) finder.castView(view, R.id.tv_selected_files, "field 'tvSelectedFiles'");
    view = (View) finder.findRequiredView(source, R.id.ib_cloud_tools_back, "field 'ibCloudToolsBack'");
    target.ibCloudToolsBack = (ImageButton) finder.castView(view, R.id.ib_cloud_tools_back, "field 'ibCloudToolsBack'");
    view = (View) finder.findRequiredView(source, R.id.tv_check_all, "field 'tvCheckAll'");
    target.tvCheckAll = (TextView) finder.castView(view, R.id.tv_check_all, "field 'tvCheckAll'");
    view = (View) finder.findRequiredView(source, R.id.tv_check_none, "field 'tvCheckNone'");
    target.tvCheckNone = (TextView) finder.castView(view, R.id.tv_check_none, "field 'tvCheckNone'");
    view = (View) finder.findRequiredView(source, R.id.tv_current_folder, "field 'tvCurrentFolder'");
    target.tvCurrentFolder = (TextView) finder.castView(view, R.id.tv_current_folder, "field 'tvCurrentFolder'");
    view = (View) finder.findRequiredView(source, R.id.ib_cloud_tools_create, "field 'ibCloudToolsCreate'");
    target.ibCloudToolsCreate = (ImageButton) finder.castView(view, R.id.ib_cloud_tools_create, "field 'ibCloudToolsCreate'");
    view = (View) finder.findRequiredView(source, R.id.ib_cloud_tools_upload, "field 'ibCloudToolsUpload'");
    target.ibCloudToolsUpload = (ImageButton) finder.castView(view, R.id.ib_cloud_tools_upload, "field 'ibCloudToolsUpload'");
    view = (View) finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (ActionSlideExpandableListView) finder.castView(view, R.id.list_view, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    target.loadMoreListViewContainer = (LoadMoreListViewContainer) finder.castView(view, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    view = (View) finder.findRequiredView(source, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = (PtrClassicFrameLayout) finder.castView(view, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
  }

  @Override public void unbind(T target) {
    target.diskPicture = null;
    target.tvAccount = null;
    target.tvDiskName = null;
    target.btnShare = null;
    target.tvSelectedFiles = null;
    target.ibCloudToolsBack = null;
    target.tvCheckAll = null;
    target.tvCheckNone = null;
    target.tvCurrentFolder = null;
    target.ibCloudToolsCreate = null;
    target.ibCloudToolsUpload = null;
    target.listView = null;
    target.loadMoreListViewContainer = null;
    target.mPtrFrameLayout = null;
  }
}

/*
 * Connects the share-to-chat screen's layout views to the activity's fields, and clears them
 * again. bind looks up fourteen required views by resource id in the source, casts each one and
 * assigns it to the matching field. unbind sets the same fourteen fields back to null. bind must
 * run after the layout has been set. A required view that is missing makes the finder fail, and
 * the quoted field text names that field in the error.
 */
package com.peltetec.ui.activity.cloud;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

/**
 * Generic over the activity type, so it also binds subclasses of ShareToChatActivity through the
 * same fields.
 */
public class ShareToChatActivity$$ViewBinder<T extends ShareToChatActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for every lookup. Each pair of lines must use the same id
   * for the find and the cast, and must assign the field that the id belongs to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text is used only to label the error when the id is absent from the source view.
    view = finder.findRequiredView(source, R.id.disk_picture, "field 'diskPicture'");
    target.diskPicture = finder.castView(view, R.id.disk_picture, "field 'diskPicture'");
    view = finder.findRequiredView(source, R.id.tv_account, "field 'tvAccount'");
    target.tvAccount = finder.castView(view, R.id.tv_account, "field 'tvAccount'");
    view = finder.findRequiredView(source, R.id.tv_disk_name, "field 'tvDiskName'");
    target.tvDiskName = finder.castView(view, R.id.tv_disk_name, "field 'tvDiskName'");
    view = finder.findRequiredView(source, R.id.btn_share, "field 'btnShare'");
    target.btnShare = finder.castView(view, R.id.btn_share, "field 'btnShare'");
    view = finder.findRequiredView(source, R.id.tv_selected_files, "field 'tvSelectedFiles'");
    target.tvSelectedFiles = finder.castView(view, R.id.tv_selected_files, "field 'tvSelectedFiles'");
    view = finder.findRequiredView(source, R.id.ib_cloud_tools_back, "field 'ibCloudToolsBack'");
    target.ibCloudToolsBack = finder.castView(view, R.id.ib_cloud_tools_back, "field 'ibCloudToolsBack'");
    view = finder.findRequiredView(source, R.id.tv_check_all, "field 'tvCheckAll'");
    target.tvCheckAll = finder.castView(view, R.id.tv_check_all, "field 'tvCheckAll'");
    view = finder.findRequiredView(source, R.id.tv_check_none, "field 'tvCheckNone'");
    target.tvCheckNone = finder.castView(view, R.id.tv_check_none, "field 'tvCheckNone'");
    view = finder.findRequiredView(source, R.id.tv_current_folder, "field 'tvCurrentFolder'");
    target.tvCurrentFolder = finder.castView(view, R.id.tv_current_folder, "field 'tvCurrentFolder'");
    view = finder.findRequiredView(source, R.id.ib_cloud_tools_create, "field 'ibCloudToolsCreate'");
    target.ibCloudToolsCreate = finder.castView(view, R.id.ib_cloud_tools_create, "field 'ibCloudToolsCreate'");
    view = finder.findRequiredView(source, R.id.ib_cloud_tools_upload, "field 'ibCloudToolsUpload'");
    target.ibCloudToolsUpload = finder.castView(view, R.id.ib_cloud_tools_upload, "field 'ibCloudToolsUpload'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    target.loadMoreListViewContainer = finder.castView(view, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
  }

  /**
   * Drops every bound view reference. After this call the fields are null, so code that uses them
   * must not run until bind runs again.
   */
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

/*
 * Connects the fifteen @Bind fields of CloudDiskFragment to views in its inflated layout, and
 * clears them again. ButterKnife.bind(this, view) in the fragment's initView reaches bind, which
 * looks up each id under the given source and casts the view to the field's type.
 * ButterKnife.unbind in onDestroyView reaches unbind, which nulls the same fields. The ids and
 * field names here must stay in step with the @Bind annotations in the fragment, or binding fails
 * at runtime.
 */
package com.peltetec.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltetec.R;

/**
 * Typed on T so it serves CloudDiskFragment and any subclass of it; it writes the package-private
 * fields directly, so it has to live in the same package as the fragment.
 */
public class CloudDiskFragment$$ViewBinder<T extends CloudDiskFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines first requires the view with that id under source, failing with the quoted
   * field name in the message if the layout lacks it, then casts it to the field's declared type,
   * such as SimpleDraweeView for startPicture or ImageButton for ibRun.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_mine_cloud_disk, "field 'tvMineCloudDisk'");
    target.tvMineCloudDisk = finder.castView(view, R.id.tv_mine_cloud_disk, "field 'tvMineCloudDisk'");
    view = finder.findRequiredView(source, R.id.start_picture, "field 'startPicture'");
    target.startPicture = finder.castView(view, R.id.start_picture, "field 'startPicture'");
    view = finder.findRequiredView(source, R.id.tv_start_disk, "field 'tvStartDisk'");
    target.tvStartDisk = finder.castView(view, R.id.tv_start_disk, "field 'tvStartDisk'");
    view = finder.findRequiredView(source, R.id.ll_start_tab, "field 'llStartTab'");
    target.llStartTab = finder.castView(view, R.id.ll_start_tab, "field 'llStartTab'");
    view = finder.findRequiredView(source, R.id.ll_start, "field 'llStart'");
    target.llStart = finder.castView(view, R.id.ll_start, "field 'llStart'");
    view = finder.findRequiredView(source, R.id.tv_switch_over, "field 'tvSwitchOver'");
    target.tvSwitchOver = finder.castView(view, R.id.tv_switch_over, "field 'tvSwitchOver'");
    view = finder.findRequiredView(source, R.id.target_picture, "field 'targetPicture'");
    target.targetPicture = finder.castView(view, R.id.target_picture, "field 'targetPicture'");
    view = finder.findRequiredView(source, R.id.tv_target_disk, "field 'tvTargetDisk'");
    target.tvTargetDisk = finder.castView(view, R.id.tv_target_disk, "field 'tvTargetDisk'");
    view = finder.findRequiredView(source, R.id.ll_target_tab, "field 'llTargetTab'");
    target.llTargetTab = finder.castView(view, R.id.ll_target_tab, "field 'llTargetTab'");
    view = finder.findRequiredView(source, R.id.ll_target, "field 'llTarget'");
    target.llTarget = finder.castView(view, R.id.ll_target, "field 'llTarget'");
    view = finder.findRequiredView(source, R.id.tv_start_account, "field 'tvStartAccount'");
    target.tvStartAccount = finder.castView(view, R.id.tv_start_account, "field 'tvStartAccount'");
    view = finder.findRequiredView(source, R.id.tv_start_space, "field 'tvStartSpace'");
    target.tvStartSpace = finder.castView(view, R.id.tv_start_space, "field 'tvStartSpace'");
    view = finder.findRequiredView(source, R.id.ib_run, "field 'ibRun'");
    target.ibRun = finder.castView(view, R.id.ib_run, "field 'ibRun'");
    view = finder.findRequiredView(source, R.id.tv_target_account, "field 'tvTargetAccount'");
    target.tvTargetAccount = finder.castView(view, R.id.tv_target_account, "field 'tvTargetAccount'");
    view = finder.findRequiredView(source, R.id.tv_target_space, "field 'tvTargetSpace'");
    target.tvTargetSpace = finder.castView(view, R.id.tv_target_space, "field 'tvTargetSpace'");
  }

  /**
   * Nulls the same fifteen fields that bind set, so the fragment keeps no views once its layout is
   * torn down; any code touching them afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.tvMineCloudDisk = null;
    target.startPicture = null;
    target.tvStartDisk = null;
    target.llStartTab = null;
    target.llStart = null;
    target.tvSwitchOver = null;
    target.targetPicture = null;
    target.tvTargetDisk = null;
    target.llTargetTab = null;
    target.llTarget = null;
    target.tvStartAccount = null;
    target.tvStartSpace = null;
    target.ibRun = null;
    target.tvTargetAccount = null;
    target.tvTargetSpace = null;
  }
}

/*
 * Looks up five views of the hard-disk form by id, casts each to its field's type and stores it on
 * the target. findRequiredView fails the bind if any id is absent, and the string names the field
 * in that error. unbind nulls the same five fields.
 */
package com.peltetec.ui.activity.cloud;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class AddHardActivity$$ViewBinder<T extends AddHardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.disk_logo, "field 'diskLogo'");
    target.diskLogo = finder.castView(view, R.id.disk_logo, "field 'diskLogo'");
    view = finder.findRequiredView(source, R.id.tv_disk_name, "field 'tvDiskName'");
    target.tvDiskName = finder.castView(view, R.id.tv_disk_name, "field 'tvDiskName'");
    view = finder.findRequiredView(source, R.id.et_hard_no, "field 'etHardNo'");
    target.etHardNo = finder.castView(view, R.id.et_hard_no, "field 'etHardNo'");
    view = finder.findRequiredView(source, R.id.et_hard_pwd, "field 'etHardPwd'");
    target.etHardPwd = finder.castView(view, R.id.et_hard_pwd, "field 'etHardPwd'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
  }

  /**
   * Clearing the fields drops the target's references to the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.diskLogo = null;
    target.tvDiskName = null;
    target.etHardNo = null;
    target.etHardPwd = null;
    target.btnConfirm = null;
  }
}

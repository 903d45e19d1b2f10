/*
 * Binds the four views of the settings screen to fields of a SettingActivity and releases them
 * again. bind looks each view up by id in source, casts it to the field's type and stores it on
 * target. unbind sets the same four fields to null. findRequiredView takes a field description
 * that ButterKnife uses in its error when a required id is not found.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class SettingActivity$$ViewBinder<T extends com.peltetec.ui.activity.mine.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_modify_phone_number, "field 'rlModifyPhoneNumber'");
    target.rlModifyPhoneNumber = finder.castView(view, R.id.rl_modify_phone_number, "field 'rlModifyPhoneNumber'");
    view = finder.findRequiredView(source, R.id.rl_modify_nickname, "field 'rlModifyNickname'");
    target.rlModifyNickname = finder.castView(view, R.id.rl_modify_nickname, "field 'rlModifyNickname'");
    view = finder.findRequiredView(source, R.id.rl_modify_password, "field 'rlModifyPassword'");
    target.rlModifyPassword = finder.castView(view, R.id.rl_modify_password, "field 'rlModifyPassword'");
    view = finder.findRequiredView(source, R.id.btn_login_out, "field 'btnLoginOut'");
    target.btnLoginOut = finder.castView(view, R.id.btn_login_out, "field 'btnLoginOut'");
  }

  /**
   * Drops the view references so the target no longer holds the view tree; anything that reads
   * these fields afterwards gets null.
   */
  @Override public void unbind(T target) {
    target.rlModifyPhoneNumber = null;
    target.rlModifyNickname = null;
    target.rlModifyPassword = null;
    target.btnLoginOut = null;
  }
}

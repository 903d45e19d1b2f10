/*
 * Fills a ModifyPasswordActivity's old-password field, new-password field and confirm button with
 * its views, found by id. findRequiredView fails with the quoted field name if any of the three
 * views is missing from the layout. unbind sets all three fields back to null, so the screen no
 * longer holds its views.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class ModifyPasswordActivity$$ViewBinder<T extends com.peltetec.ui.activity.mine.ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_old_password, "field 'etOldPassword'");
    target.etOldPassword = finder.castView(view, R.id.et_old_password, "field 'etOldPassword'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
  }

  @Override public void unbind(T target) {
    target.etOldPassword = null;
    target.etPassword = null;
    target.btnConfirm = null;
  }
}

/*
 * Fills a ModifyNickNameActivity's etNickName and btnConfirm fields with its views, found by id.
 * findRequiredView fails with the quoted field name if a view is missing. unbind sets both fields
 * back to null, so the screen no longer holds its views.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class ModifyNickNameActivity$$ViewBinder<T extends com.peltetec.ui.activity.mine.ModifyNickNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_nick_name, "field 'etNickName'");
    target.etNickName = finder.castView(view, R.id.et_nick_name, "field 'etNickName'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
  }

  @Override public void unbind(T target) {
    target.etNickName = null;
    target.btnConfirm = null;
  }
}

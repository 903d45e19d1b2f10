/*
 * Fills a ModifyPhoneNumberActivity's etPhoneNumber and btnConfirm fields with its views, found by
 * id. findRequiredView fails with the quoted field name if a view is missing. unbind sets both
 * fields back to null, so the screen no longer holds its views.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class ModifyPhoneNumberActivity$$ViewBinder<T extends com.peltetec.ui.activity.mine.ModifyPhoneNumberActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_number, "field 'etPhoneNumber'");
    target.etPhoneNumber = finder.castView(view, R.id.et_phone_number, "field 'etPhoneNumber'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
  }

  @Override public void unbind(T target) {
    target.etPhoneNumber = null;
    target.btnConfirm = null;
  }
}

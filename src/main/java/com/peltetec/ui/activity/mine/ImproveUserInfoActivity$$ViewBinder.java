/*
 * Binds the seven views of the user-info form: for each field it finds the view by id in the
 * source, casts it to the field's type and assigns it to the activity, and unbind sets the same
 * seven fields back to null. The text passed with each lookup names the field, so a missing or
 * wrongly typed view is reported against that field.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.peltetec.R;

public class ImproveUserInfoActivity$$ViewBinder<T extends ImproveUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the layout set before binding must contain
    // every one of these seven ids.
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_view, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.iv_login_signup, "field 'ivLoginSignup'");
    target.ivLoginSignup = finder.castView(view, R.id.iv_login_signup, "field 'ivLoginSignup'");
    view = finder.findRequiredView(source, R.id.et_user_name, "field 'etUserName'");
    target.etUserName = finder.castView(view, R.id.et_user_name, "field 'etUserName'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.et_phone_number, "field 'etPhoneNumber'");
    target.etPhoneNumber = finder.castView(view, R.id.et_phone_number, "field 'etPhoneNumber'");
    view = finder.findRequiredView(source, R.id.et_nick_name, "field 'etNickName'");
    target.etNickName = finder.castView(view, R.id.et_nick_name, "field 'etNickName'");
    view = finder.findRequiredView(source, R.id.btn_complete, "field 'btnComplete'");
    target.btnComplete = finder.castView(view, R.id.btn_complete, "field 'btnComplete'");
  }

  /**
   * Nulling each field drops the activity's references to the views of the layout that was bound.
   */
  @Override public void unbind(T target) {
    target.rootView = null;
    target.ivLoginSignup = null;
    target.etUserName = null;
    target.etPassword = null;
    target.etPhoneNumber = null;
    target.etNickName = null;
    target.btnComplete = null;
  }
}

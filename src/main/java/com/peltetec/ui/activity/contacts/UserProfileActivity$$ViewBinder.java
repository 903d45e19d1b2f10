/*
 * Fills the profile screen's view fields. bind finds each required view by its layout id in the
 * given source and casts it into the matching field on the target. unbind clears the same four
 * fields so the target stops holding the views. bind needs the layout to be inflated already,
 * because a missing view makes the required lookup fail.
 */
package com.peltetec.ui.activity.contacts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltetec.R;

public class UserProfileActivity$$ViewBinder<T extends UserProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. The quoted field name only feeds the error
    // message raised when a view is missing or has the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.head_portrait, "field 'headPortrait'");
    target.headPortrait = finder.castView(view, R.id.head_portrait, "field 'headPortrait'");
    view = finder.findRequiredView(source, R.id.user_nickname, "field 'userNickname'");
    target.userNickname = finder.castView(view, R.id.user_nickname, "field 'userNickname'");
    view = finder.findRequiredView(source, R.id.user_username, "field 'userUsername'");
    target.userUsername = finder.castView(view, R.id.user_username, "field 'userUsername'");
    view = finder.findRequiredView(source, R.id.btn_transfer_file, "field 'btnTransferFile'");
    target.btnTransferFile = finder.castView(view, R.id.btn_transfer_file, "field 'btnTransferFile'");
  }

  @Override
  public void unbind(T target) {
    target.headPortrait = null;
    target.userNickname = null;
    target.userUsername = null;
    target.btnTransferFile = null;
  }
}

/*
 * Binds MineFragment's view fields to views in an inflated layout and clears them again. bind
 * looks up each id with findRequiredView, then castView converts the view to the field's declared
 * type. unbind sets the same thirteen fields back to null. ButterKnife.bind in
 * MineFragment.initView runs bind, and ButterKnife.unbind in onDestroyView runs unbind, so the
 * fields are non-null only between those two calls.
 */
package com.peltetec.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltetec.R;

public class MineFragment$$ViewBinder<T extends com.peltetec.ui.fragment.MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused: each lookup result is cast and stored in the target before the
    // next lookup replaces it.
    View view;
    // When an id is missing from source, findRequiredView throws, and the description string names
    // the field in that error, so one missing id stops binding at that field.
    view = finder.findRequiredView(source, R.id.head_portrait, "field 'headPortrait'");
    // castView infers the field's type from the assignment, for example SimpleDraweeView here; a
    // view of another class fails with an error naming the field.
    target.headPortrait = finder.castView(view, R.id.head_portrait, "field 'headPortrait'");
    view = finder.findRequiredView(source, R.id.btn_perfect, "field 'btnPerfect'");
    target.btnPerfect = finder.castView(view, R.id.btn_perfect, "field 'btnPerfect'");
    view = finder.findRequiredView(source, R.id.tv_account, "field 'tvAccount'");
    target.tvAccount = finder.castView(view, R.id.tv_account, "field 'tvAccount'");
    view = finder.findRequiredView(source, R.id.tv_used_flow, "field 'tvUsedFlow'");
    target.tvUsedFlow = finder.castView(view, R.id.tv_used_flow, "field 'tvUsedFlow'");
    view = finder.findRequiredView(source, R.id.tv_total_flow, "field 'tvTotalFlow'");
    target.tvTotalFlow = finder.castView(view, R.id.tv_total_flow, "field 'tvTotalFlow'");
    view = finder.findRequiredView(source, R.id.tv_flow_end_time, "field 'tvFlowEndTime'");
    target.tvFlowEndTime = finder.castView(view, R.id.tv_flow_end_time, "field 'tvFlowEndTime'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.rl_task, "field 'rlTask'");
    target.rlTask = finder.castView(view, R.id.rl_task, "field 'rlTask'");
    view = finder.findRequiredView(source, R.id.rl_notice, "field 'rlNotice'");
    target.rlNotice = finder.castView(view, R.id.rl_notice, "field 'rlNotice'");
    view = finder.findRequiredView(source, R.id.rl_buy_traffic, "field 'rlBuyTraffic'");
    target.rlBuyTraffic = finder.castView(view, R.id.rl_buy_traffic, "field 'rlBuyTraffic'");
    view = finder.findRequiredView(source, R.id.rl_order, "field 'rlOrder'");
    target.rlOrder = finder.castView(view, R.id.rl_order, "field 'rlOrder'");
    view = finder.findRequiredView(source, R.id.rl_about_us, "field 'rlAboutUs'");
    target.rlAboutUs = finder.castView(view, R.id.rl_about_us, "field 'rlAboutUs'");
    view = finder.findRequiredView(source, R.id.rl_setting, "field 'rlSetting'");
    target.rlSetting = finder.castView(view, R.id.rl_setting, "field 'rlSetting'");
  }

  @Override
  public void unbind(T target) {
    // Once these are null, any later UI access in MineFragment must first check getView(), as
    // refreshUI does.
    target.headPortrait = null;
    target.btnPerfect = null;
    target.tvAccount = null;
    target.tvUsedFlow = null;
    target.tvTotalFlow = null;
    target.tvFlowEndTime = null;
    target.progress = null;
    target.rlTask = null;
    target.rlNotice = null;
    target.rlBuyTraffic = null;
    target.rlOrder = null;
    target.rlAboutUs = null;
    target.rlSetting = null;
  }
}

/*
 * Binds the list_view widget from the given source to the target's mListView field in bind, and
 * sets that field back to null in unbind.
 */
package com.peltetec.ui.activity.cloud;

import android.view.View;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.peltetec.R;

public class MineCloudDiskActivity$$ViewBinder<T extends MineCloudDiskActivity> implements
		ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView puts the field name in its error when the layout has no such view.
		view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
		target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
	}

	@Override
	public void unbind(T target) {
		target.mListView = null;
	}
}

/*
 * Looks up the required list view by its id in the given source, casts it and stores it in the
 * activity's mListView field on bind, then clears that field again on unbind.
 */
package com.peltetec.ui.activity.mine;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.peltetec.R;

public class BuyTrafficActivity$$ViewBinder<T extends BuyTrafficActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}

/*
 * Generated view binding for the search-results screen. bind looks up each required view in the
 * given source by resource id, casts it to the type of the target's field and assigns it. unbind
 * sets the same five fields back to null so the views are not held after teardown. bind must run
 * before the activity uses any of these fields.
 */
package com.peltetec.ui.activity.discover;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.peltetec.R;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class SearchDiscoverActivity$$ViewBinder<T extends SearchDiscoverActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, citing the quoted field description, when an id is absent from the
   * layout, so a renamed or removed view shows up at bind time rather than as a later null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.editText = finder.castView(view, R.id.editText, "field 'editText'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    target.mPtrFrameLayout = finder.castView(view, R.id.load_more_list_view_ptr_frame, "field 'mPtrFrameLayout'");
    view = finder.findRequiredView(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    target.loadMoreListViewContainer = finder.castView(view, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  /**
   * Clears exactly the fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.btnCancel = null;
    target.editText = null;
    target.mPtrFrameLayout = null;
    target.loadMoreListViewContainer = null;
    target.mListView = null;
  }
}

/*
 * Connects ShuoShuoFragment's four @Bind view fields to its layout for ButterKnife. bind finds
 * each view by id in the source and casts it into the matching field, and unbind sets the same
 * four fields back to null.
 */
package com.fentato.xncity.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.fentato.xncity.R;

public class ShuoShuoFragment$$ViewBinder<T extends ShuoShuoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every view here is required, and the quoted field name is the description ButterKnife uses
    // when it reports a missing or wrongly typed view.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.NoDataFrameLayout, "field 'NoDataFrameLayout'");
    target.NoDataFrameLayout = finder.castView(view, R.id.NoDataFrameLayout, "field 'NoDataFrameLayout'");
    view = finder.findRequiredView(source, R.id.ReFreshFrameLayout, "field 'ReFreshFrameLayout'");
    target.ReFreshFrameLayout = finder.castView(view, R.id.ReFreshFrameLayout, "field 'ReFreshFrameLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.progress = null;
    target.NoDataFrameLayout = null;
    target.ReFreshFrameLayout = null;
  }
}

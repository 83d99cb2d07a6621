/*
 * Binds the activity's view fields to the views in its inflated layout, and sends clicks on three
 * of those views to its single onViewClicked handler. bind must run after the content view is set,
 * because every lookup goes through the finder against source. unbind clears the same fields, so
 * the activity keeps no view references once it is released. The description strings passed to
 * each call only label the field or method in the exception raised when a lookup or cast fails.
 */
package com.fentato.xncity.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentato.xncity.R;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.myview.ExpandTextView;
import com.fentato.xncity.myview.MyListView;
import com.fentato.xncity.myview.NineGridTestLayout;
import com.fentato.xncity.myview.SquareCenterImageView;
import com.fentato.xncity.widgets.CommentListView;
import com.fentato.xncity.widgets.PraiseListView;

/**
 * The type parameter lets the same binder fill in subclasses of the activity, since they inherit
 * its package-visible fields.
 */
public class ShuoShuoInfoActivity$$ViewBinder<T extends ShuoShuoInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id throws at that view and the fields after it stay
   * unset. castView checks the found view against the field's declared type before it is assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // The debouncing listener drops a click that follows another before the main thread has
    // handled the first, so a double tap reaches onViewClicked once. The handler tells the three
    // buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shuo_user_head, "field 'shuoUserHead'");
    target.shuoUserHead = finder.castView(view, R.id.shuo_user_head, "field 'shuoUserHead'");
    view = finder.findRequiredView(source, R.id.tv_shuo_name, "field 'tvShuoName'");
    target.tvShuoName = finder.castView(view, R.id.tv_shuo_name, "field 'tvShuoName'");
    view = finder.findRequiredView(source, R.id.tv_shuo_type, "field 'tvShuoType'");
    target.tvShuoType = finder.castView(view, R.id.tv_shuo_type, "field 'tvShuoType'");
    view = finder.findRequiredView(source, R.id.shuoshuo_content, "field 'shuoshuoContent'");
    target.shuoshuoContent = finder.castView(view, R.id.shuoshuo_content, "field 'shuoshuoContent'");
    view = finder.findRequiredView(source, R.id.layout_nine_grid, "field 'layoutNineGrid'");
    target.layoutNineGrid = finder.castView(view, R.id.layout_nine_grid, "field 'layoutNineGrid'");
    view = finder.findRequiredView(source, R.id.tv_shuo_time, "field 'tvShuoTime'");
    target.tvShuoTime = finder.castView(view, R.id.tv_shuo_time, "field 'tvShuoTime'");
    view = finder.findRequiredView(source, R.id.zan, "field 'zan'");
    target.zan = finder.castView(view, R.id.zan, "field 'zan'");
    view = finder.findRequiredView(source, R.id.praiseListView, "field 'praiseListView'");
    target.praiseListView = finder.castView(view, R.id.praiseListView, "field 'praiseListView'");
    view = finder.findRequiredView(source, R.id.lin_dig, "field 'linDig'");
    // linDig is declared as a plain View, so the found view is assigned without a cast.
    target.linDig = view;
    view = finder.findRequiredView(source, R.id.commentList, "field 'commentList'");
    target.commentList = finder.castView(view, R.id.commentList, "field 'commentList'");
    view = finder.findRequiredView(source, R.id.digCommentBody, "field 'digCommentBody'");
    target.digCommentBody = finder.castView(view, R.id.digCommentBody, "field 'digCommentBody'");
    view = finder.findRequiredView(source, R.id.commentInfoList, "field 'commentInfoList'");
    target.commentInfoList = finder.castView(view, R.id.commentInfoList, "field 'commentInfoList'");
    // btnZan gets the same shared handler as back and btnSendCommit.
    view = finder.findRequiredView(source, R.id.btnZan, "field 'btnZan' and method 'onViewClicked'");
    target.btnZan = finder.castView(view, R.id.btnZan, "field 'btnZan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvZanCounts, "field 'tvZanCounts'");
    target.tvZanCounts = finder.castView(view, R.id.tvZanCounts, "field 'tvZanCounts'");
    view = finder.findRequiredView(source, R.id.editCommit, "field 'editCommit'");
    target.editCommit = finder.castView(view, R.id.editCommit, "field 'editCommit'");
    view = finder.findRequiredView(source, R.id.btnSendCommit, "field 'btnSendCommit' and method 'onViewClicked'");
    target.btnSendCommit = finder.castView(view, R.id.btnSendCommit, "field 'btnSendCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.noCommits, "field 'noCommits'");
    target.noCommits = finder.castView(view, R.id.noCommits, "field 'noCommits'");
    view = finder.findRequiredView(source, R.id.commitsCounts, "field 'commitsCounts'");
    target.commitsCounts = finder.castView(view, R.id.commitsCounts, "field 'commitsCounts'");
  }

  /**
   * This only nulls the fields. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.shuoUserHead = null;
    target.tvShuoName = null;
    target.tvShuoType = null;
    target.shuoshuoContent = null;
    target.layoutNineGrid = null;
    target.tvShuoTime = null;
    target.zan = null;
    target.praiseListView = null;
    target.linDig = null;
    target.commentList = null;
    target.digCommentBody = null;
    target.commentInfoList = null;
    target.btnZan = null;
    target.tvZanCounts = null;
    target.editCommit = null;
    target.btnSendCommit = null;
    target.noCommits = null;
    target.commitsCounts = null;
  }
}

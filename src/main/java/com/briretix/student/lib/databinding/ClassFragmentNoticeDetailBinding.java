/*
 * Binds the class_fragment_notice_detail layout into one object with a final field per view. The
 * layout is a LinearLayout root with a file grid, an image grid, three ImageViews, a RecyclerView
 * and three TextViews. The one-argument inflate delegates to the three-argument form with no
 * parent; that form inflates detached, attaches only on request, and passes the root to bind. bind
 * resolves the nine children in a fixed order and throws on the first one absent, so callers never
 * receive a partly filled instance.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.base.image.ImageGridView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.msg.view.FileGridView;

public final class ClassFragmentNoticeDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    /**
     * findChildViewById returns a View, so a child with the matching id but a different class
     * fails with ClassCastException at the cast in bind, not with the missing-view message.
     */
    @NonNull
    public final FileGridView fileGridView;
    
    @NonNull
    public final ImageGridView imageGridView;
    
    @NonNull
    public final ImageView ivBack;
    
    @NonNull
    public final ImageView ivMore;
    
    @NonNull
    public final ImageView ivReply;
    
    /**
     * Only the list view itself is bound. No adapter or layout manager is set on it anywhere in
     * this class.
     */
    @NonNull
    public final RecyclerView noticeDetailRvLink;
    
    @NonNull
    public final TextView tvContent;
    
    @NonNull
    public final TextView tvTime;
    
    @NonNull
    public final TextView tvTitle;
    
    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private ClassFragmentNoticeDetailBinding(@NonNull final LinearLayout rootView, @NonNull final FileGridView fileGridView, @NonNull final ImageGridView imageGridView, @NonNull final ImageView ivBack, @NonNull final ImageView ivMore, @NonNull final ImageView ivReply, @NonNull final RecyclerView noticeDetailRvLink, @NonNull final TextView tvContent, @NonNull final TextView tvTime, @NonNull final TextView tvTitle) {
        this.rootView = rootView;
        this.fileGridView = fileGridView;
        this.imageGridView = imageGridView;
        this.ivBack = ivBack;
        this.ivMore = ivMore;
        this.ivReply = ivReply;
        this.noticeDetailRvLink = noticeDetailRvLink;
        this.tvContent = tvContent;
        this.tvTime = tvTime;
        this.tvTitle = tvTitle;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
    
    @NonNull
    public static ClassFragmentNoticeDetailBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * If attachToParent is true, parent must be non-null, since addView is called on it directly.
     * Passing false to the inflater still lets a given parent supply layout params.
     */
    @NonNull
    public static ClassFragmentNoticeDetailBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.class_fragment_notice_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Each id is searched only within rootView's subtree, and the first matching descendant in
     * child order is returned. Ids such as tv_title that other layouts also use therefore resolve
     * to this layout's view.
     */
    @NonNull
    public static ClassFragmentNoticeDetailBinding bind(@NonNull final View rootView) {
        final int fileGridViewId = R.id.file_grid_view;
        final FileGridView fileGridView = (FileGridView)ViewBindings.findChildViewById(rootView, fileGridViewId);
        if (fileGridView == null) {
            // The message names the missing view's resource, and the views after it are never
            // looked up.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(fileGridViewId)));
        }
        final int imageGridViewId = R.id.image_grid_view;
        final ImageGridView imageGridView = (ImageGridView)ViewBindings.findChildViewById(rootView, imageGridViewId);
        if (imageGridView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(imageGridViewId)));
        }
        final int ivBackId = R.id.iv_back;
        final ImageView ivBack = (ImageView)ViewBindings.findChildViewById(rootView, ivBackId);
        if (ivBack == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ivBackId)));
        }
        final int ivMoreId = R.id.iv_more;
        final ImageView ivMore = (ImageView)ViewBindings.findChildViewById(rootView, ivMoreId);
        if (ivMore == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ivMoreId)));
        }
        final int ivReplyId = R.id.iv_reply;
        final ImageView ivReply = (ImageView)ViewBindings.findChildViewById(rootView, ivReplyId);
        if (ivReply == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ivReplyId)));
        }
        final int noticeDetailRvLinkId = R.id.notice_detail_rv_link;
        final RecyclerView noticeDetailRvLink = (RecyclerView)ViewBindings.findChildViewById(rootView, noticeDetailRvLinkId);
        if (noticeDetailRvLink == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(noticeDetailRvLinkId)));
        }
        final int tvContentId = R.id.tv_content;
        final TextView tvContent = (TextView)ViewBindings.findChildViewById(rootView, tvContentId);
        if (tvContent == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvContentId)));
        }
        final int tvTimeId = R.id.tv_time;
        final TextView tvTime = (TextView)ViewBindings.findChildViewById(rootView, tvTimeId);
        if (tvTime == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvTimeId)));
        }
        final int tvTitleId = R.id.tv_title;
        final TextView tvTitle = (TextView)ViewBindings.findChildViewById(rootView, tvTitleId);
        if (tvTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvTitleId)));
        }
        // The root is cast last, so a root that is not a LinearLayout fails with
        // ClassCastException only after all nine children were found.
        return new ClassFragmentNoticeDetailBinding((LinearLayout)rootView, fileGridView, imageGridView, ivBack, ivMore, ivReply, noticeDetailRvLink, tvContent, tvTime, tvTitle);
    }
}

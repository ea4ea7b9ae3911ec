/*
 * Binds one notice list row: a LinearLayout root carrying five ImageViews, three LinearLayouts, a
 * RelativeLayout and seven TextViews. Both inflate forms inflate detached, attach to a given
 * parent only on request, and end in bind, the only producer of instances since the constructor is
 * private. bind resolves fifteen children in field order and throws on the first one absent;
 * llItem is the exception, being the root itself. Every field of a returned instance is therefore
 * non-null, and each call returns a new holder, even when given the same row views again.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ClassFragmentNoticeListItemBinding implements ViewBinding {
    /**
     * Returned by getRoot; llItem holds this same object.
     */
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final ImageView classNoticeListItemStatus;
    
    @NonNull
    public final ImageView ivCover;
    
    @NonNull
    public final ImageView ivMessageType;
    
    @NonNull
    public final ImageView ivMore;
    
    @NonNull
    public final ImageView ivReply;
    
    @NonNull
    public final LinearLayout llFileNum;
    
    /**
     * Not looked up: bind assigns the root cast to LinearLayout, because findChildViewById
     * searches only descendants and could never return the root. This field and rootView hold the
     * same object.
     */
    @NonNull
    public final LinearLayout llItem;
    
    @NonNull
    public final LinearLayout llLinkNum;
    
    @NonNull
    public final RelativeLayout rlImage;
    
    @NonNull
    public final TextView tvContent;
    
    @NonNull
    public final TextView tvFileNum;
    
    @NonNull
    public final TextView tvImageNum;
    
    @NonNull
    public final TextView tvLinkNum;
    
    @NonNull
    public final TextView tvName;
    
    @NonNull
    public final TextView tvTime;
    
    @NonNull
    public final TextView tvTitle;
    
    /**
     * Private, so only bind creates instances, after every argument has passed its null check.
     */
    private ClassFragmentNoticeListItemBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView classNoticeListItemStatus, @NonNull final ImageView ivCover, @NonNull final ImageView ivMessageType, @NonNull final ImageView ivMore, @NonNull final ImageView ivReply, @NonNull final LinearLayout llFileNum, @NonNull final LinearLayout llItem, @NonNull final LinearLayout llLinkNum, @NonNull final RelativeLayout rlImage, @NonNull final TextView tvContent, @NonNull final TextView tvFileNum, @NonNull final TextView tvImageNum, @NonNull final TextView tvLinkNum, @NonNull final TextView tvName, @NonNull final TextView tvTime, @NonNull final TextView tvTitle) {
        this.rootView = rootView;
        this.classNoticeListItemStatus = classNoticeListItemStatus;
        this.ivCover = ivCover;
        this.ivMessageType = ivMessageType;
        this.ivMore = ivMore;
        this.ivReply = ivReply;
        this.llFileNum = llFileNum;
        this.llItem = llItem;
        this.llLinkNum = llLinkNum;
        this.rlImage = rlImage;
        this.tvContent = tvContent;
        this.tvFileNum = tvFileNum;
        this.tvImageNum = tvImageNum;
        this.tvLinkNum = tvLinkNum;
        this.tvName = tvName;
        this.tvTime = tvTime;
        this.tvTitle = tvTitle;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
    
    /**
     * With no parent, the root's layout_ attributes have nothing to build layout params against. A
     * caller placing the row in a parent can use the three-argument form to get params from that
     * parent.
     */
    @NonNull
    public static ClassFragmentNoticeListItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * If attachToParent is true, parent must be non-null, since addView is called on it directly.
     * Passing false to the inflater still lets a given parent supply layout params.
     */
    @NonNull
    public static ClassFragmentNoticeListItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.class_fragment_notice_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Each lookup searches rootView's descendants in child order and returns null when rootView is
     * not a ViewGroup. In that case the first lookup, class_notice_list_item_status, throws.
     */
    @NonNull
    public static ClassFragmentNoticeListItemBinding bind(@NonNull final View rootView) {
        final int classNoticeListItemStatusId = R.id.class_notice_list_item_status;
        final ImageView classNoticeListItemStatus = (ImageView)ViewBindings.findChildViewById(rootView, classNoticeListItemStatusId);
        if (classNoticeListItemStatus == null) {
            // The message names the missing view by resource name, and the lookups after it are
            // skipped.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(classNoticeListItemStatusId)));
        }
        final int ivCoverId = R.id.iv_cover;
        final ImageView ivCover = (ImageView)ViewBindings.findChildViewById(rootView, ivCoverId);
        if (ivCover == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ivCoverId)));
        }
        final int ivMessageTypeId = R.id.iv_message_type;
        final ImageView ivMessageType = (ImageView)ViewBindings.findChildViewById(rootView, ivMessageTypeId);
        if (ivMessageType == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ivMessageTypeId)));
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
        final int llFileNumId = R.id.ll_file_num;
        final LinearLayout llFileNum = (LinearLayout)ViewBindings.findChildViewById(rootView, llFileNumId);
        if (llFileNum == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(llFileNumId)));
        }
        // The root cast happens mid-sequence. For example, a root that is a FrameLayout passes the
        // six lookups above and then fails here with ClassCastException, before ll_link_num is
        // tried.
        final LinearLayout llItem = (LinearLayout)rootView;
        final int llLinkNumId = R.id.ll_link_num;
        final LinearLayout llLinkNum = (LinearLayout)ViewBindings.findChildViewById(rootView, llLinkNumId);
        if (llLinkNum == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(llLinkNumId)));
        }
        final int rlImageId = R.id.rl_image;
        final RelativeLayout rlImage = (RelativeLayout)ViewBindings.findChildViewById(rootView, rlImageId);
        if (rlImage == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(rlImageId)));
        }
        final int tvContentId = R.id.tv_content;
        final TextView tvContent = (TextView)ViewBindings.findChildViewById(rootView, tvContentId);
        if (tvContent == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvContentId)));
        }
        final int tvFileNumId = R.id.tv_file_num;
        final TextView tvFileNum = (TextView)ViewBindings.findChildViewById(rootView, tvFileNumId);
        if (tvFileNum == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvFileNumId)));
        }
        final int tvImageNumId = R.id.tv_image_num;
        final TextView tvImageNum = (TextView)ViewBindings.findChildViewById(rootView, tvImageNumId);
        if (tvImageNum == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvImageNumId)));
        }
        final int tvLinkNumId = R.id.tv_link_num;
        final TextView tvLinkNum = (TextView)ViewBindings.findChildViewById(rootView, tvLinkNumId);
        if (tvLinkNum == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvLinkNumId)));
        }
        final int tvNameId = R.id.tv_name;
        final TextView tvName = (TextView)ViewBindings.findChildViewById(rootView, tvNameId);
        if (tvName == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(tvNameId)));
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
        // The root is passed twice, once as rootView and once as llItem, so both fields refer to
        // one view.
        return new ClassFragmentNoticeListItemBinding((LinearLayout)rootView, classNoticeListItemStatus, ivCover, ivMessageType, ivMore, ivReply, llFileNum, llItem, llLinkNum, rlImage, tvContent, tvFileNum, tvImageNum, tvLinkNum, tvName, tvTime, tvTitle);
    }
}

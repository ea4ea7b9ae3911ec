/*
 * Binds the layout_course_task_item layout to its LinearLayout root and twenty-four child views,
 * all required. The inflate overloads inflate that layout and pass the result to bind, and bind
 * may also be used on a root inflated elsewhere. bind resolves the children one at a time in a
 * fixed order. It then either constructs the binding with all of them or throws a
 * NullPointerException naming the first id it could not find. One field, root, is not a lookup at
 * all but the root view itself, so it and getRoot return the same object.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.briretix.student.lib.R;

public final class LayoutCourseTaskItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentRoot;

    @NonNull
    public final TextView courseLimitWatchTimes;

    @NonNull
    public final LinearLayout dirInfoRoot;

    @NonNull
    public final TextView dirTaskDuration;

    @NonNull
    public final TextView dirTaskNum;

    /**
     * Typed as plain View, so only View methods are available on it without a cast; divideView is
     * the same.
     */
    @NonNull
    public final View divideLine;

    @NonNull
    public final View divideView;

    @NonNull
    public final TextView duration;

    @NonNull
    public final ImageView expandArrow;

    @NonNull
    public final ImageView lockCourse;

    @NonNull
    public final ImageView moreBtn;

    @NonNull
    public final TextView noStudy;

    /**
     * The only field typed from an external library; the layout must place a FlexboxLayout under
     * playback_tags_root for bind to succeed.
     */
    @NonNull
    public final FlexboxLayout playbackTagsRoot;

    @NonNull
    public final RelativeLayout progressRoot;

    @NonNull
    public final TextView recentStudy;

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView status;

    @NonNull
    public final ImageView studyComplete;

    /**
     * A ProgressBar whose range and value are left to callers; nothing here sets them.
     */
    @NonNull
    public final ProgressBar studyProgress;

    @NonNull
    public final TextView studyProgressText;

    @NonNull
    public final LinearLayout taskInfoRoot;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView typeIcon;

    /**
     * Private; only bind calls it, and bind passes the root twice, as rootView and as root.
     */
    private LayoutCourseTaskItemBinding(@NonNull LinearLayout rootView,
                                        @NonNull LinearLayout contentRoot, @NonNull TextView courseLimitWatchTimes,
                                        @NonNull LinearLayout dirInfoRoot, @NonNull TextView dirTaskDuration,
                                        @NonNull TextView dirTaskNum, @NonNull View divideLine, @NonNull View divideView,
                                        @NonNull TextView duration, @NonNull ImageView expandArrow,
                                        @NonNull ImageView lockCourse, @NonNull ImageView moreBtn, @NonNull TextView noStudy,
                                        @NonNull FlexboxLayout playbackTagsRoot, @NonNull RelativeLayout progressRoot,
                                        @NonNull TextView recentStudy, @NonNull LinearLayout root, @NonNull TextView status,
                                        @NonNull ImageView studyComplete, @NonNull ProgressBar studyProgress,
                                        @NonNull TextView studyProgressText, @NonNull LinearLayout taskInfoRoot,
                                        @NonNull TextView time, @NonNull TextView title, @NonNull ImageView typeIcon) {
        this.rootView = rootView;
        this.contentRoot = contentRoot;
        this.courseLimitWatchTimes = courseLimitWatchTimes;
        this.dirInfoRoot = dirInfoRoot;
        this.dirTaskDuration = dirTaskDuration;
        this.dirTaskNum = dirTaskNum;
        this.divideLine = divideLine;
        this.divideView = divideView;
        this.duration = duration;
        this.expandArrow = expandArrow;
        this.lockCourse = lockCourse;
        this.moreBtn = moreBtn;
        this.noStudy = noStudy;
        this.playbackTagsRoot = playbackTagsRoot;
        this.progressRoot = progressRoot;
        this.recentStudy = recentStudy;
        this.root = root;
        this.status = status;
        this.studyComplete = studyComplete;
        this.studyProgress = studyProgress;
        this.studyProgressText = studyProgressText;
        this.taskInfoRoot = taskInfoRoot;
        this.time = time;
        this.title = title;
        this.typeIcon = typeIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutCourseTaskItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-derived layout params and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutCourseTaskItemBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // false here makes the inflater return the item's own root instead of parent; parent, if
        // given, still provides layout params for it.
        View root = inflater.inflate(R.layout.layout_course_task_item, parent, false);
        // Attaching happens only on request and requires a non-null parent; otherwise addView
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutCourseTaskItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId:
        {
            // Ids are assigned before each lookup so that, after a break, id names the first view
            // not found; the order below decides which one is reported when several are absent.
            id = R.id.content_root;
            // findChildViewById is generic, so the assignment casts implicitly; a view under this
            // id of the wrong type throws ClassCastException instead of taking the missing-view
            // path.
            LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
            if (contentRoot == null) {
                break missingId;
            }

            id = R.id.course_limit_watch_times;
            TextView courseLimitWatchTimes = ViewBindings.findChildViewById(rootView, id);
            if (courseLimitWatchTimes == null) {
                break missingId;
            }

            id = R.id.dir_info_root;
            LinearLayout dirInfoRoot = ViewBindings.findChildViewById(rootView, id);
            if (dirInfoRoot == null) {
                break missingId;
            }

            id = R.id.dir_task_duration;
            TextView dirTaskDuration = ViewBindings.findChildViewById(rootView, id);
            if (dirTaskDuration == null) {
                break missingId;
            }

            id = R.id.dir_task_num;
            TextView dirTaskNum = ViewBindings.findChildViewById(rootView, id);
            if (dirTaskNum == null) {
                break missingId;
            }

            id = R.id.divide_line;
            View divideLine = ViewBindings.findChildViewById(rootView, id);
            if (divideLine == null) {
                break missingId;
            }

            id = R.id.divide_view;
            View divideView = ViewBindings.findChildViewById(rootView, id);
            if (divideView == null) {
                break missingId;
            }

            id = R.id.duration;
            TextView duration = ViewBindings.findChildViewById(rootView, id);
            if (duration == null) {
                break missingId;
            }

            id = R.id.expand_arrow;
            ImageView expandArrow = ViewBindings.findChildViewById(rootView, id);
            if (expandArrow == null) {
                break missingId;
            }

            id = R.id.lock_course;
            ImageView lockCourse = ViewBindings.findChildViewById(rootView, id);
            if (lockCourse == null) {
                break missingId;
            }

            id = R.id.more_btn;
            ImageView moreBtn = ViewBindings.findChildViewById(rootView, id);
            if (moreBtn == null) {
                break missingId;
            }

            id = R.id.no_study;
            TextView noStudy = ViewBindings.findChildViewById(rootView, id);
            if (noStudy == null) {
                break missingId;
            }

            id = R.id.playback_tags_root;
            FlexboxLayout playbackTagsRoot = ViewBindings.findChildViewById(rootView, id);
            if (playbackTagsRoot == null) {
                break missingId;
            }

            id = R.id.progress_root;
            RelativeLayout progressRoot = ViewBindings.findChildViewById(rootView, id);
            if (progressRoot == null) {
                break missingId;
            }

            id = R.id.recent_study;
            TextView recentStudy = ViewBindings.findChildViewById(rootView, id);
            if (recentStudy == null) {
                break missingId;
            }

            // findChildViewById searches only beneath rootView, so the root cannot be found by id
            // and is cast directly instead. If the root is not a LinearLayout, this throws
            // ClassCastException here, before status and the later views are checked.
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.study_complete;
            ImageView studyComplete = ViewBindings.findChildViewById(rootView, id);
            if (studyComplete == null) {
                break missingId;
            }

            id = R.id.study_progress;
            ProgressBar studyProgress = ViewBindings.findChildViewById(rootView, id);
            if (studyProgress == null) {
                break missingId;
            }

            id = R.id.study_progress_text;
            TextView studyProgressText = ViewBindings.findChildViewById(rootView, id);
            if (studyProgressText == null) {
                break missingId;
            }

            id = R.id.task_info_root;
            LinearLayout taskInfoRoot = ViewBindings.findChildViewById(rootView, id);
            if (taskInfoRoot == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Last lookup; reaching the return below means all twenty-three searched children
            // exist.
            id = R.id.type_icon;
            ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
            if (typeIcon == null) {
                break missingId;
            }

            // The second cast repeats the one that made root, so it cannot fail at this point.
            // Argument order must match the constructor's parameter list, since several
            // neighbouring parameters share a type and a swap would still compile.
            return new LayoutCourseTaskItemBinding((LinearLayout) rootView, contentRoot,
                    courseLimitWatchTimes, dirInfoRoot, dirTaskDuration, dirTaskNum, divideLine,
                    divideView, duration, expandArrow, lockCourse, moreBtn, noStudy,
                    playbackTagsRoot, progressRoot, recentStudy, root, status, studyComplete,
                    studyProgress, studyProgressText, taskInfoRoot, time, title, typeIcon);
        }
        // Example: if content_root through recent_study are all present but status is absent, id
        // equals R.id.status and getResourceName yields its package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a list of question-and-answer threads to list rows, one QAListEntity per row. Callers push
 * state through setData, setGroupData, setValid and setNonClassTeacher, and getView reads that
 * shared state to pick each row's tip marker, date header, reply status text and colour, and short
 * or long tag. The date header depends on the previous row's thread date, so headers only group
 * correctly if rows arrive already ordered by day. Every row's more icon shares the one click
 * listener given to setListener and carries its row position as a tag.
 */
package com.briretix.student.lib.clazz.qa.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briretix.yxt.base.qa.QaListEntityUtil;
import cn.briretix.yxt.http.model.QAListEntity;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.ObjectUtils;

import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.qa.ImageAsyncTask;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QaListAdapter extends BaseAdapter {

    /**
     * The adapter owns this list: setData replaces its contents but never the reference, so
     * getData returns the live list, and changes made through it only show after a notify.
     */
    private final List<QAListEntity> data = new ArrayList<>();
    private final Context context;
    private View.OnClickListener mListener;
    /**
     * Keyed by the thread's group id converted to a String; while null, unreplied rows read as not
     * replied and are never checked for expiry.
     */
    private Map<String, TeacherGroupEntity> groupMap;
    /**
     * When false, every row counts as out of time, which hides the tip and rules out the replying
     * and unreplied states.
     */
    private boolean isValid = true;
    private boolean mIsNonClassTeacher; // 是否在 "不限班级"学科下
    /**
     * Compared with the thread's ask type to show the short or long tag; any other value shows
     * neither tag.
     */
    private final int AST_TYPE_SHORT = 1;
    private final int AST_TYPE_LONG =2;

    public QaListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already drawn keep their old state until the
     * next redraw.
     */
    public void setValid(boolean valid) {
        isValid = valid;
    }

    /**
     * Copies the given rows into the owned list and redraws; a null list throws from addAll.
     */
    public void setData(List<QAListEntity> datas) {
        this.data.clear();
        this.data.addAll(datas);
        notifyDataSetChanged();
    }

    public void setGroupData(Map<String, TeacherGroupEntity> groupMap) {
        this.groupMap = groupMap;
        notifyDataSetChanged();
    }

    public List<QAListEntity> getData() {
        return data;
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? position : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        QAListEntity entity = data.get(position);

        // The first detail entry, if any, supplies the replier name for replied rows; it is null
        // when the thread has no details.
        QAListEntity.DetailBean answerDetail = ObjectUtils.isEmpty(entity.getDetail()) ? null : entity.getDetail().get(0);
        // True unless the adapter is valid and the thread has not exited the class; for example,
        // isValid true with isExitedClass false gives false, and every other combination gives
        // true.
        boolean isOutOfTime = !(isValid && !entity.getThread().isExitedClass());
        // A new row inflates item_qa, and its ViewHolder stores itself as the view's tag; a
        // recycled row gets that holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_qa, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.moreImage.setOnClickListener(mListener);
        // Set on every bind because recycled views move between positions; the shared listener
        // reads tag_position to know which row was tapped.
        viewHolder.moreImage.setTag(R.id.tag_position, position);
        // 不限班级显示更多图标
        if (OrgSettingUtil.Companion.getInstance().enableMultiTeacher() && OrgSettingUtil.Companion.getInstance().enableQACourseOption()) {
            viewHolder.moreImage.setVisibility(View.VISIBLE);
        } else {
            // Unless both the multi-teacher and course-option settings are on, the icon is hidden
            // for the non-class-teacher case.
            viewHolder.moreImage.setVisibility(mIsNonClassTeacher ? View.GONE : View.VISIBLE);
        }
        // Reset first because a recycled holder may carry another row's visibility; teachers and
        // assistants see the tip for status 6, everyone else for status 9, and out-of-time rows
        // always hide it.
        viewHolder.mTip.setVisibility(View.INVISIBLE);
        if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {
            if (entity.getThread().getStatus() == 6) {
                viewHolder.mTip.setVisibility(View.VISIBLE);
            }
        }

        if (!LoginRespUtil.isTeacherOrAssistant() && !LoginRespUtil.isAssistant()) {
            if (entity.getThread().getStatus() == 9) {
                viewHolder.mTip.setVisibility(View.VISIBLE);
            }
        }
        if (isOutOfTime) {
            viewHolder.mTip.setVisibility(View.INVISIBLE);
        }
        String name = entity.getThread() != null ? entity.getThread().getSname() : "";

        viewHolder.tvName.setText(name);
        // The cover image is loaded by ImageAsyncTask from the first detail; rows with no details
        // start no load.
        if (viewHolder.coverTask != null) {
            viewHolder.coverTask.cancel(true);
        }
        viewHolder.img.setImageDrawable(null);
        if (!entity.getDetail().isEmpty()) {
            //drawable 网络获取
            viewHolder.coverTask = new ImageAsyncTask(null, entity.getDetail().get(0), viewHolder.img, context);
            viewHolder.coverTask.execute();

        }
        //问题
        viewHolder.title.setText(entity.getThread().getTopic());

        // The relative time uses the first detail's creation time and falls back to the thread's.
        if (!entity.getDetail().isEmpty()) {
            //时间 相对时间
            viewHolder.time.setText(TimeUtil.getRelativeTime(context, entity.getDetail().get(0).getCreateTime()));
        } else {
            viewHolder.time.setText(TimeUtil.getRelativeTime(context, entity.getThread().getCreateTime()));
        }
        String strYMD = TimeUtil.format(entity.getThread().getCreateTime(), TimeUtil.formatStringYMD);
        // The header shows on row 0 and wherever this thread's year-month-day string differs from
        // the previous row's; for example, three consecutive rows from the same day put the header
        // only on the first of them.
        String lastYMD = position == 0 ? "" : TimeUtil.format(data.get(position - 1).getThread().getCreateTime(), TimeUtil.formatStringYMD);

        if (position == 0 || !strYMD.equals(lastYMD)) {      //显示日期
            viewHolder.qaDate.setVisibility(View.VISIBLE);
            // The day string is parsed back to millis so the relative label is computed from the
            // day alone; the weekday is appended after a space.
            long millis = TimeUtil.string2LongFormat(strYMD, TimeUtil.formatStringYMD);     //格式化该日期
            String relativeTime = TimeUtil.getRelativeTime(context, millis);;     //获取相对时间

            String week = TimeUtil.getWeek(context, 0, strYMD);

            viewHolder.qaDate.setText(relativeTime + " " + week);

        } else {                            //不显示日期
            viewHolder.qaDate.setVisibility(View.GONE);
        }
        //设置回复状态字体颜色
        if (!isOutOfTime && QaListEntityUtil.INSTANCE.isLockedBySelfForTeacherAndAssistant(entity)) {
            // The warning colour is used only when the current user holds the lock and the row is
            // in time, the same test that picks the replying text below.
            viewHolder.status.setTextColor(context.getColor(R.color.functional_colorwarning_default));
        } else {
            viewHolder.status.setTextColor( context.getColor(R.color.color_9b9b9b));
        }


        // Checked in this order: own lock, another user's lock showing that teacher's name,
        // replied with the first detail's user name, then unreplied or expired. Locks count only
        // while in time, but replied shows even when out of time.
        if (!isOutOfTime && QaListEntityUtil.INSTANCE.isLockedBySelfForTeacherAndAssistant(entity)) {
            viewHolder.answerName.setText("");
            viewHolder.status.setText(R.string.teacher_replying);
        } else if (!isOutOfTime && QaListEntityUtil.INSTANCE.isLocked(entity)) {
            viewHolder.answerName.setText(entity.getThread().getLockInfo().getTeacherName());
            viewHolder.status.setText(R.string.teacher_somebody_replying);
        }else if (QaListEntityUtil.INSTANCE.isStatusReplied(entity)) {
            viewHolder.answerName.setText(getAnswerName(answerDetail));
            viewHolder.status.setText(context.getString(R.string.teacher_replied));


        } else {
            if (!isOutOfTime) {
                viewHolder.answerName.setText("");
                // Without group data the row reads not replied. With group data, a group id
                // missing from the map reads expired; for example, group id 12 is looked up under
                // the key "12".
                if (null == groupMap) {
                    viewHolder.status.setText(context.getString(R.string.teacher_not_replied));
                } else {
                    String groupId = String.valueOf(entity.getThread().getGroupId());
                    TeacherGroupEntity teacherGroupEntity = groupMap.get(groupId);
                    if (null == teacherGroupEntity) {
                        viewHolder.status.setText(context.getString(R.string.question_expire));
                    } else {
                        viewHolder.status.setText(context.getString(R.string.teacher_not_replied));
                    }
                }
            } else {
                viewHolder.answerName.setText("");
                viewHolder.status.setText(context.getString(R.string.question_expire));
            }
        }

        // Both tags are hidden first so a recycled row never keeps a tag that this row's ask type
        // does not call for.
        viewHolder.mTagShort.setVisibility(View.GONE);
        viewHolder.mTagLong.setVisibility(View.GONE);
        if(entity.getThread().getAskType() == AST_TYPE_SHORT){
            viewHolder.mTagShort.setVisibility(View.VISIBLE);
        } else if (entity.getThread().getAskType() == AST_TYPE_LONG){
            viewHolder.mTagLong.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Returns an empty name when the thread has no detail.
     */
    private String getAnswerName(QAListEntity.DetailBean answerDetail){
        String answerName = "";
        if (answerDetail != null) {
            answerName = answerDetail.getUserName();
        }
        return answerName;
    }

    public void setNonClassTeacher(boolean isNonClassTeacher){
        this.mIsNonClassTeacher = isNonClassTeacher;
    }

    /**
     * Changes the ask type on the stored thread in place and redraws so the short or long tag
     * updates; pos must be a valid index into the current data.
     */
    public void updateAskType(int askType, int pos){
        data.get(pos).getThread().setAskType(askType);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, found once when the row is inflated, and attaches itself as the
     * row's tag, which getView relies on when recycling.
     */
    public static class ViewHolder{
        long id;
        ImageView img;
        ImageAsyncTask coverTask;
        TextView title;
        TextView time;
        TextView qaDate;
        TextView answerName;
        TextView status;
        TextView tvName;
        ImageView moreImage;
        View mTip;
        ViewGroup mTagShort;
        ViewGroup mTagLong;
        public long getId() {
            return id;
        }

        ViewHolder(View view){
            img = view.findViewById(R.id.cover_image);
            title = view.findViewById(R.id.title);
            time = view.findViewById(R.id.time);
            answerName = view.findViewById(R.id.answer_name);
            status = view.findViewById(R.id.status);
            qaDate = view.findViewById(R.id.qa_date);
            moreImage = view.findViewById(R.id.more_image);
            tvName = view.findViewById(R.id.tv_name);
            mTip = view.findViewById(R.id.viewTip);
            mTagShort = view.findViewById(R.id.tag_short);
            mTagLong = view.findViewById(R.id.tag_long);
            view.setTag(this);
        }
    }

}

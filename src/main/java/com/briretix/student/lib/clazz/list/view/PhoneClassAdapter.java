/*
 * Shows a list of class groups as cards on a phone, one row for each TeacherGroupEntity. setData
 * replaces the list and redraws it. onBindViewHolder then fills each card from its entity, the
 * login role (LoginRespUtil) and org switches (OrgSettingUtil). Every clickable child stores its
 * row position and itself as tags, and the shared onClick passes them to the ClickListener along
 * with the current search key. setSearchType and setSearchKey keep state that bindings and clicks
 * read later, so set them before the list is refreshed.
 */
package com.briretix.student.lib.clazz.list.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.util.ClassUtil;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<TeacherGroupEntity> dataList = new ArrayList<>();

    Context mContext;

    public PhoneClassAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list, then
     * redraws every row. A null argument would throw from addAll after the old rows were already
     * cleared.
     */
    public void setData(List<TeacherGroupEntity> datas) {
        dataList.clear();
        this.dataList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it show up only after a notify call.
     */
    public List<TeacherGroupEntity> getData() {
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.class_message_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        TeacherGroupEntity teacherGroupEntity = dataList.get(position);
        // With no alias the group name is the title. With an alias the alias is the title. Either
        // way the alias view ends up hidden.
        if (TextUtils.isEmpty(teacherGroupEntity.getGroupAlias())) {
            myViewHolder.mClassAlias.setVisibility(View.GONE);
            myViewHolder.className.setText(teacherGroupEntity.getGroupName());
            myViewHolder.mClassAlias.setText(null);
        }else {
            myViewHolder.mClassAlias.setVisibility(View.VISIBLE);
            myViewHolder.className.setText(teacherGroupEntity.getGroupAlias());
            myViewHolder.mClassAlias.setVisibility(View.GONE);
        }

        myViewHolder.stuNum.setText(mContext.getString(R.string.group_student_num, teacherGroupEntity.getSCount()));

        // Students never see the student count, even though the text is set just above.
        if (LoginRespUtil.isStudent() == true) {
            myViewHolder.stuNum.setVisibility(View.GONE);
        } else {
            myViewHolder.stuNum.setVisibility(View.VISIBLE);
        }

        // Must run before the next check, because whether the date range shows depends on the
        // tip's final visibility. A visible tip replaces the date line; an INVISIBLE or GONE tip
        // lets the dates show.
        isShowExpireTip(teacherGroupEntity, myViewHolder.expireTv);
        if (myViewHolder.expireTv.getVisibility() == View.VISIBLE) {
            myViewHolder.classDate.setVisibility(View.GONE);
        } else {
            myViewHolder.classDate.setVisibility(View.VISIBLE);
        }

        myViewHolder.classDate.setText(
                TimeUtil.format(teacherGroupEntity.getBeginTime(), TimeUtil.formatStringYMD) + " ~ " +
                        TimeUtil.format(teacherGroupEntity.getEndTime(), TimeUtil.formatStringYMD));

        // Every clickable view is tagged with its position and itself, so the single onClick can
        // tell rows and buttons apart by view id.
        myViewHolder.itemView.setOnClickListener(this);
        myViewHolder.moreImage.setOnClickListener(this);
        myViewHolder.itemView.setTag(R.id.tag_position, position);
        myViewHolder.itemView.setTag(R.id.tag_view, myViewHolder.itemView);
        myViewHolder.moreImage.setTag(R.id.tag_position, position);
        myViewHolder.moreImage.setTag(R.id.tag_view, myViewHolder.moreImage);

        // Each counter hides when its count is zero or the org has the feature switched off.
        // Otherwise the count is formatted into the string and coloured by setRichText, which
        // needs that number to appear in the text.
        if (teacherGroupEntity.getQaNum() == 0 || OrgSettingUtil.Companion.getInstance().isDisableQa()) {
            myViewHolder.tvTutorCount.setVisibility(View.GONE);
        } else {
            String countStr = String.format(mContext.getString(R.string.tutor_count),
                    teacherGroupEntity.getQaNum());
            myViewHolder.tvTutorCount.setVisibility(View.VISIBLE);
            myViewHolder.tvTutorCount.setText(setRichText(mContext, countStr,
                    R.color.color_ff545c, teacherGroupEntity.getQaNum()));
        }

        if (teacherGroupEntity.getQuestionNum() == 0 || !OrgSettingUtil.Companion.getInstance().isEnableQuiz()) {
            myViewHolder.tvTestCount.setVisibility(View.GONE);
        } else {
            String countStr = String.format(mContext.getString(R.string.test_count),
                    teacherGroupEntity.getQuestionNum());
            myViewHolder.tvTestCount.setVisibility(View.VISIBLE);
            myViewHolder.tvTestCount.setText(setRichText(mContext, countStr,
                    R.color.color_ff545c, teacherGroupEntity.getQuestionNum()));
        }

        if (teacherGroupEntity.getTextNum() == 0 || OrgSettingUtil.Companion.getInstance().isDisableWk()) {
            myViewHolder.tvMaterialCount.setVisibility(View.GONE);
        } else {
            String countStr = String.format(mContext.getString(R.string.material_count),
                    teacherGroupEntity.getTextNum());
            myViewHolder.tvMaterialCount.setVisibility(View.VISIBLE);
            myViewHolder.tvMaterialCount.setText(setRichText(mContext, countStr,
                    R.color.color_ff545c, teacherGroupEntity.getTextNum()));
        }

        // The task strip and its divider show only when at least one of the three counters above
        // is visible and the group is valid. The same three conditions are repeated here, so edit
        // them together.
        boolean isShow = ((teacherGroupEntity.getQaNum() != 0 && !OrgSettingUtil.Companion.getInstance().isDisableQa())
                || (teacherGroupEntity.getQuestionNum() != 0 && OrgSettingUtil.Companion.getInstance().isEnableQuiz())
                || (teacherGroupEntity.getTextNum() != 0 && !OrgSettingUtil.Companion.getInstance().isDisableWk()))
                && teacherGroupEntity.isValid();

        myViewHolder.ll_task.setVisibility(isShow ? View.VISIBLE : View.GONE);
        myViewHolder.divider.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (LoginRespUtil.isTeacherOrAssistant() && ClassUtil.isBackStage(teacherGroupEntity)) {
            myViewHolder.tvBackStage.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.tvBackStage.setVisibility(View.GONE);
        }

        // Adds a trailing service icon to the title for service groups when the viewer is a
        // teacher or assistant. Otherwise it clears any drawable left behind by a recycled row.
        if ((LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) && teacherGroupEntity.isServiceGroup()) {
            myViewHolder.className.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    AppCompatResources.getDrawable(mContext, R.drawable.ic_service), null);
        } else {
            myViewHolder.className.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // A positive getIsTop value shows the "cancel top" label, while zero or less offers "hold
        // top".
        myViewHolder.holdTop.setText(teacherGroupEntity.getIsTop() > 0 ? mContext.getResources().getString(R.string.class_cancel_top) : mContext.getResources().getString(R.string.class_hold_top));
        myViewHolder.holdTop.setOnClickListener(this);
        myViewHolder.mSettingAlias.setOnClickListener(this);
        myViewHolder.holdTop.setTag(R.id.tag_position, position);
        myViewHolder.holdTop.setTag(R.id.tag_view, myViewHolder.holdTop);
        myViewHolder.mSettingAlias.setTag(R.id.tag_position, position);
        myViewHolder.mSettingAlias.setTag(R.id.tag_view, myViewHolder.mSettingAlias);

        myViewHolder.cornerMark.setVisibility(teacherGroupEntity.isTop() ? View.VISIBLE : View.GONE);
        // Search type 0 leaves the pin controls as bound above. Any other value hides the pin
        // panel, the corner mark and the more button.
        if (mSearchType == 0){
            if (myViewHolder.topRoot.getVisibility() == View.VISIBLE){
                myViewHolder.topRoot.setVisibility(View.VISIBLE);
            }
            if (myViewHolder.cornerMark.getVisibility() == View.VISIBLE){
                myViewHolder.cornerMark.setVisibility(View.VISIBLE);
            }
            if (myViewHolder.moreImage.getVisibility() == View.VISIBLE){
                myViewHolder.moreImage.setVisibility(View.VISIBLE);
            }
        }else {
            myViewHolder.topRoot.setVisibility(View.GONE);
            myViewHolder.cornerMark.setVisibility(View.GONE);
            myViewHolder.moreImage.setVisibility(View.GONE);
        }
    }



    /**
     * Picks the status tag in priority order: not started, then overdue, then exited (active ==
     * 2), then an expiry countdown. day uses integer division, which truncates, so 36 hours left
     * gives 1 and 20 hours left gives 0, the "today" text.
     */
    private void isShowExpireTip(TeacherGroupEntity teacherGroupEntity, TextView tvTip) {
        long curDataSec = System.currentTimeMillis();
        long endDateSec = teacherGroupEntity.getEndTime();
        long diff = endDateSec - curDataSec;
        int day = (int) (diff / 1000 / 60 / 60 / 24);
        if (teacherGroupEntity.getBeginTime() > curDataSec) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(mContext.getString(R.string.not_start));
            tvTip.setTextColor(ThemeManager.ct.primaryColor);
            tvTip.setBackgroundResource(R.drawable.bg_radius_2dp_10primary);
        } else if (endDateSec < curDataSec) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(mContext.getString(R.string.overdue));
            tvTip.setTextColor(Color.parseColor("#999999"));
            tvTip.setBackgroundResource(R.drawable.bg_radius_2dp_999999);
        } else if (2 == teacherGroupEntity.getActive()) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(mContext.getString(R.string.exited_class));
            tvTip.setTextColor(Color.parseColor("#999999"));
            tvTip.setBackgroundResource(R.drawable.bg_radius_2dp_999999);
        } else {
            // Colour and background are set before the role check, so the countdown style stays on
            // even when the tag is hidden.
            tvTip.setTextColor(Color.parseColor("#FE5250"));
            tvTip.setBackgroundResource(R.drawable.bg_radius_2dp_1afe5250);
            // Non-teachers get INVISIBLE rather than GONE, so the tag keeps its space. The date
            // range still shows because the tag is not VISIBLE.
            if (!LoginRespUtil.isTeacherOrAssistant()) {
                if (tvTip != null)
                    tvTip.setVisibility(View.INVISIBLE);
                return;
            }
            // Because the overdue case was handled earlier, day here is at least 0. For example,
            // 10 days left shows the 10-day text, and 45 days hides the tag.
            if (day <= 30) {//30天内显示到期
                tvTip.setVisibility(View.VISIBLE);
                if (day >= 1) {
                    tvTip.setText(mContext.getString(R.string.expire_class_time, day));
                } else {
                    tvTip.setText(mContext.getString(R.string.expire_class_today));
                }
            } else {
                tvTip.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onClick(View view) {
        // mListener must be set through setListener before any click, or this dereference throws.
        // The position comes from the tag set in onBindViewHolder.
        mListener.click((Integer) view.getTag(R.id.tag_position), view.getId(), mSearchKey, (View) view.getTag(R.id.tag_view));
    }

    private String mSearchKey;

    /**
     * Looks up all child views once. It also sizes the pin/alias action panel by role: 88dp for
     * students, who lose the alias button, and 176dp for everyone else.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView className;
        TextView stuNum;
        TextView classDate;
        ImageView bossIv;
        ImageView moreImage;
        TextView expireTv;
        TextView tvTutorCount;
        TextView tvTestCount;
        TextView tvMaterialCount;
        LinearLayout ll_task;
        View divider;
        TextView tvBackStage;
        ImageView cornerMark;
        LinearLayout topRoot;
        TextView holdTop;
        TextView mClassAlias;
        TextView mSettingAlias;

        public MyViewHolder(View v) {
            super(v);
            className = v.findViewById(R.id.class_name);
            stuNum = v.findViewById(R.id.class_stu_num);
            classDate = v.findViewById(R.id.expire_date);
            bossIv = v.findViewById(R.id.boss_image);
            moreImage = v.findViewById(R.id.more_image);
            expireTv = v.findViewById(R.id.class_expire_tv);
            tvTutorCount = v.findViewById(R.id.tvTutorCount);
            tvTestCount = v.findViewById(R.id.tvTestCount);
            tvMaterialCount = v.findViewById(R.id.tvMaterialCount);
            ll_task = v.findViewById(R.id.ll_task);
            divider = v.findViewById(R.id.divider);
            divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            tvBackStage = v.findViewById(R.id.tvBackStage);
            cornerMark =  v.findViewById(R.id.corner_mark);
            topRoot =  v.findViewById(R.id.top_root);
            holdTop =  v.findViewById(R.id.hold_top);
            mClassAlias =  v.findViewById(R.id.class_alias);
            mSettingAlias =  v.findViewById(R.id.setting_alias);

            // Reads mContext from the enclosing adapter, which is why this holder is an inner
            // class.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16);
            if (LoginRespUtil.isStudent()) {
                layoutParam.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_88);
                mSettingAlias.setVisibility(View.GONE);
            }else {
                layoutParam.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_176);
                mSettingAlias.setVisibility(View.VISIBLE);
            }
            topRoot.setLayoutParams(layoutParam);

        }


    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    ClickListener mListener;

    public interface ClickListener {
        public void click(int position, int id, String searchKey, View itemView);
    }

    /**
     * Colours the first occurrence of redColor's decimal text. For text "3 answers" and redColor
     * 3, characters 0 to 1 are coloured. If the number is missing from text, indexOf returns -1
     * and setSpan throws.
     */
    public static CharSequence setRichText(Context context, String text,
                                           int colorRes, int redColor) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        String keywords = String.valueOf(redColor);
        int start = text.indexOf(keywords);
        spannableString.setSpan(new ForegroundColorSpan(context.getColor(colorRes)), start, start + keywords.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void setLocation(ImageView image, boolean isParent) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        layoutParams.leftMargin = isParent ? 0 : ViewUtil.dp2px(mContext, 16.0F);
        image.setLayoutParams(layoutParams);
    }

    /**
     * 0 means the normal list; any other value is read by onBindViewHolder as search mode.
     */
    private int mSearchType;
    public void setSearchType(int searchType) {
        this.mSearchType = searchType;
    }

    /**
     * Stored only so that onClick can pass it back to the listener.
     */
    public void setSearchKey(String searchKey) {
        this.mSearchKey = searchKey;
    }

}

/*
 * Renders a student's list of live classes in a RecyclerView, one row per class id. Callers pass
 * an ordered id list and an id-to-entity map through configData. Each bind looks up the id, then
 * fills in the title with inline image-span badges for the class type and, optionally, OMO. It
 * also fills in the time range, a countdown or elapsed-time line with enlarged numbers, a state
 * label and the enter button. Row clicks come back to this adapter, which reads the position and
 * minutes-until-start tags stored during binding and forwards them to the registered
 * OnClickListener. setClassType sets the isEnglish field and showOMODrawable then reads it, so the
 * two must run in that order.
 */
package cn.briretix.yxt.live.live.phone.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil;
import cn.briretix.yxt.commonui.util.time.LiveClassTimeUtils;
import cn.briretix.yxt.commonui.util.view.CenterAlignImageSpan;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.model.LiveInfoEntity;
import cn.briretix.yxt.http.model.TLiveClassMediaType;
import cn.briretix.yxt.live.R;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every row, so only one listener object exists; onClick forwards
 * to whatever listener setListener last stored.
 */
public class LiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {


    private static final String TAG = LiveClassAdapter.class.getName();
    /**
     * onCreateViewHolder compares the view type against the literal 10, which is this value.
     */
    public static final int PULL_VIEW = 10;

    public Context mContext;
    private LayoutInflater mInflater;

    /**
     * Display order of the rows. Each entry is a class id used as the key into liveClassMap, and
     * getItemCount is this list's size.
     */
    private List<Integer> liveClassList = new ArrayList<>();
    /**
     * Entities keyed by class id. An id with no entry here gives a row that is only logged and
     * never bound.
     */
    private HashMap<Integer, LiveInfoEntity> liveClassMap = new HashMap<>();

    private OnClickListener listener;

    /**
     * Recomputed from the app language on every setClassType call and read afterwards by
     * showOMODrawable, so it reflects the row most recently bound.
     */
    private boolean isEnglish = false;

    /**
     * Receives the tapped row view, its adapter position at bind time, and the whole minutes until
     * the class starts, which are negative once it has started.
     */
    public interface OnClickListener {
        void onClick(View v, int position, long minute);
    }

    public LiveClassAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores both references as given, without copying, and redraws every row. Every id in the
     * list needs an entity in the map for its row to be filled.
     */
    public void configData(List<Integer> liveClassList,
                           HashMap<Integer, LiveInfoEntity> liveClassMap) {
        this.liveClassList = liveClassList;
        this.liveClassMap = liveClassMap;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than PULL_VIEW inflates a class row.
        if (viewType == PULL_VIEW) {
            View errorView = mInflater.inflate(R.layout.pull_refresh_bar_layout,
                    parent, false);
            return new PullViewHolder(errorView);
        } else {
            View view = mInflater.inflate(R.layout.item_phone_liveclass_list, parent, false);
            return new LiveClassAdapter.NormalViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position indexes the id list, and that id then picks the entity out of the map.
        Integer liveClassId = liveClassList.get(position);
        LiveInfoEntity classEntity = liveClassMap.get(liveClassId);
        // Returning early leaves a recycled holder showing whatever row it displayed last.
        if (classEntity == null) {
            YXTLog.e(TAG, "LiveInfoEntity为null");
            return;
        }
        // isLive chooses between the live wording and the ordinary class wording in the countdown,
        // the state tip and the enter button.
        boolean isLive = LiveInfoEntityUtil.INSTANCE.isLive(classEntity);

        NormalViewHolder nHolder = (NormalViewHolder) holder;
        // This untagged value is set alongside the keyed tags below; onClick reads only the keyed
        // ones.
        holder.itemView.setTag(position);

        // The topic must be set before setClassType, because for OMO classes showOMODrawable
        // builds its string from this TextView's current text.
        nHolder.className.setText(classEntity.getTopic());
        setClassType(this.mContext, nHolder, classEntity);
        nHolder.classTime.setText(LiveClassTimeUtils.INSTANCE.getFormatClassTime(
                this.mContext, classEntity.getStartTime(), classEntity.getEndTime()));

        boolean isWillStart = LiveInfoEntityUtil.INSTANCE.isWillStart(classEntity);
        nHolder.startTime.setText(getStartTime(this.mContext,
                isLive, classEntity.getStartTime(), isWillStart));

        // The state label has three cases, checked in order. About-to-start wins, then start time
        // reached. Otherwise INVISIBLE hides the label but keeps its space in the row.
        if (isWillStart) {
            nHolder.classStateRoot.setVisibility(View.VISIBLE);
            nHolder.classStateTip.setText(mContext.getString(R.string.tip_live_class_will_start));
            nHolder.classStateTip.setTextColor(ContextCompat.getColor(mContext, R.color.liveclassWillStart));
            nHolder.classStateIcon.setImageResource(R.drawable.liveclass_willstart);
            nHolder.classStateIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.liveclassWillStart));
        } else if (isStarting(classEntity.getStartTime())) {
            nHolder.classStateRoot.setVisibility(View.VISIBLE);
            nHolder.classStateTip.setText(mContext.getString(isLive ?
                    R.string.living : R.string.tips_live_class_ing));
            nHolder.classStateTip.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            nHolder.classStateIcon.setImageResource(R.drawable.liveclass_going);
            nHolder.classStateIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            // 尚未临近开始的班课，不显示班课状态
            nHolder.classStateRoot.setVisibility(View.INVISIBLE);
        }

        boolean canEnter = LiveInfoEntityUtil.INSTANCE.canEnter(classEntity);
        // Classes that cannot be entered are only dimmed to 40% opacity and keep the row click
        // handler; the listener decides what a tap does.
        nHolder.enterClass.setAlpha(canEnter ? 1 : 0.4f);
        nHolder.enterClass.setText(mContext.getString(isLive ?
                R.string.enter_live : R.string.liveclass_enter_class));

        // Integer division truncates toward zero. With 119.9 s left this gives 119, and the
        // division by 60 below gives 1 minute. A class that started 90 s ago stores -1.
        long remainingSeconds = (classEntity.getStartTime() - System.currentTimeMillis()) / 1000;

        // The position and minute tags are rewritten on every bind, so a recycled view reports the
        // row it currently shows.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.tag_position, position);
        holder.itemView.setTag(R.id.tag_minute, remainingSeconds / 60);
    }

    @Override
    public int getItemCount() {
        return liveClassList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View v) {
        // The casts depend on the tags stored in onBindViewHolder: an autoboxed Integer position
        // and an autoboxed Long minute count.
        listener.onClick(v, (Integer) v.getTag(R.id.tag_position),
                (long) v.getTag(R.id.tag_minute));
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's child views once per inflated item; the more icon is always hidden in
     * this list.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView className;
        public TextView classTime;
        public TextView startTime;
        public LinearLayout classStateRoot;
        public ImageView classStateIcon;
        public TextView classStateTip;
        public TextView enterClass;
        public ImageView moreIcon;

        public NormalViewHolder(View itemView) {
            super(itemView);
            className = (TextView) itemView.findViewById(R.id.tvClassName);
            classTime = (TextView) itemView.findViewById(R.id.tvClassTime);
            startTime = (TextView) itemView.findViewById(R.id.tvTimeStarted);
            classStateRoot = (LinearLayout) itemView.findViewById(R.id.llClassState);
            classStateIcon = (ImageView) itemView.findViewById(R.id.imgvClassState);
            classStateTip = (TextView) itemView.findViewById(R.id.txtClassState);
            enterClass = (TextView) itemView.findViewById(R.id.tvEnterClass);
            moreIcon = itemView.findViewById(R.id.more_image);
            moreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the inflated pull-refresh bar; it binds no fields.
     */
    public class PullViewHolder extends RecyclerView.ViewHolder {

        public PullViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Picks the type badge drawable and its width in pixels (kept in tag) from the mediaType bit
     * flags, the language and the video source, then passes them to showDrawable. Branches are
     * tried in order: the full LIVE|VIDEO|PLATFORM combination, then exact AUDIO, VIDEO and DOUBLE
     * values, then partial bit mixes. A live class overrides all of these, and when nothing
     * matches drawable stays 0 and no badge is drawn.
     */
    private void setClassType(Context context, NormalViewHolder holder, LiveInfoEntity classEntity) {
        if (context == null || holder == null || classEntity == null) {
            return;
        }
        // Only the exact code "en" counts as English; every other language gets the Chinese
        // badges.
        isEnglish = TextUtils.equals(LanguageUtil.getCurrentLanguage(context),"en");
        int drawable = 0;
        int tag = 0;
        // 云平台直播【平台直播】
        int liveClassType = TLiveClassMediaType.LIVE.getValue()
                | TLiveClassMediaType.VIDEO.getValue()
                | TLiveClassMediaType.PLATFORM.getValue();
        // All three bits must be set. For example, a mask with only LIVE and VIDEO fails here and
        // falls through to the partial-bit checks below.
        if ((classEntity.getMediaType() & liveClassType) == liveClassType) {
            if(isEnglish){
                drawable = R.drawable.yxt_phone_class_zhibo_en;
                tag = ViewUtil.dp2px(context, 28);
            }else {
                drawable = R.drawable.yxt_phone_class_pingtaizhibo;
                tag = ViewUtil.dp2px(context, 49);
            }

        }
        // 音频直播【音频直播】
        else if (TLiveClassMediaType.AUDIO.getValue() == classEntity.getMediaType()) {
            if(isEnglish){
                drawable = R.drawable.yxt_phone_class_voice_en;
                tag = ViewUtil.dp2px(context, 28);
            }else {
                drawable = R.drawable.yxt_phone_class_voice;
                tag = ViewUtil.dp2px(context, 28);
            }

        }
        //视频直播
        else if (TLiveClassMediaType.VIDEO.getValue() == classEntity.getMediaType()) {
            if(isEnglish){
                drawable = R.drawable.yxt_phone_class_video_en;
                tag = ViewUtil.dp2px(context, 28);
            }else {
                drawable = R.drawable.yxt_phone_class_video;
                tag = ViewUtil.dp2px(context, 28);
            }

        }
        //双流直播
        else if (TLiveClassMediaType.DOUBLE.getValue() == classEntity.getMediaType()) {
            if(isEnglish){
                drawable = R.drawable.yxt_phone_class_zhihuijiaoshi_en;
                tag = ViewUtil.dp2px(context, 100);
            }else {
                drawable = R.drawable.yxt_phone_class_zhihuijiaoshi;
                tag = ViewUtil.dp2px(context, 49);
            }

        }
        //屏幕直播
        else {
            // Reached only for flag mixes that equal none of the exact values above. VIDEO with
            // DeskScreen defers to videoSource, and VIDEO with LIVE gets the video badge.
            if ((TLiveClassMediaType.VIDEO.getValue() & classEntity.getMediaType()) != 0) {
                if ((TLiveClassMediaType.DeskScreen.getValue() & classEntity.getMediaType()) != 0) {
                    // A videoSource other than 1 or 2 leaves drawable at 0, so the title shows
                    // without a badge.
                    switch (classEntity.getVideoSource()) {
                        case 1: //摄像头直播
                            if(isEnglish){
                                drawable = R.drawable.yxt_phone_class_zhibo_en;
                                tag = ViewUtil.dp2px(context, 28);
                            }else {
                                drawable = R.drawable.yxt_phone_class_shijingzhibo;
                                tag = ViewUtil.dp2px(context, 49);
                            }

                            break;
                        case 2: //屏幕直播
                            if(isEnglish){
                                drawable = R.drawable.yxt_phone_class_zhibo_en;
                                tag = ViewUtil.dp2px(context, 28);
                            }else {
                                drawable = R.drawable.yxt_phone_class_pingmuzhibo;
                                tag = ViewUtil.dp2px(context, 49);
                            }

                            break;
                    }
                }
                //视频
                else if ((TLiveClassMediaType.LIVE.getValue() & classEntity.getMediaType()) != 0) {
                    if(isEnglish){
                        drawable = R.drawable.yxt_phone_class_zhibo_en;
                        tag = ViewUtil.dp2px(context, 28);
                    }else {
                        drawable = R.drawable.yxt_phone_class_shipinzhibo;
                        tag = ViewUtil.dp2px(context, 28);
                    }
                }
            }
            //音频
            else if ((TLiveClassMediaType.LIVE.getValue() & classEntity.getMediaType()) != 0) {
                if(isEnglish){
                    drawable = R.drawable.yxt_phone_class_zhibo_en;
                    tag = ViewUtil.dp2px(context, 28);
                }else {
                    drawable = R.drawable.yxt_phone_class_yinpinzhibo;
                    tag = ViewUtil.dp2px(context, 49);
                }

            }
        }

        // This check runs after the media-type branches so that the live badge replaces whatever
        // they chose.
        if(LiveInfoEntityUtil.INSTANCE.isLive(classEntity)){
            if(isEnglish){
                drawable = R.drawable.yxt_phone_class_zhibo_en;
                tag = ViewUtil.dp2px(context, 28);
            }else {
                drawable = R.drawable.yxt_phone_class_live;
                tag = ViewUtil.dp2px(context, 28);
            }
        }
        boolean isOmo = classEntity.getOmo();
        showDrawable(context,drawable,holder.className,tag,classEntity.getTopic(),isOmo);
    }

    /**
     * textLength is the badge width in pixels, not a character count. OMO is tested before the
     * zero-drawable case, so an OMO class always goes to showOMODrawable with whatever id
     * setClassType picked.
     */
    private void showDrawable(Context con, int drawableId, TextView mItemTitle, int textLength,String title,boolean isOmo) {
        if(mItemTitle==null){
            return;
        }
        if (isOmo) {
            showOMODrawable(con, drawableId, mItemTitle, textLength);
            return;
        }
        if (drawableId == 0){
            mItemTitle.setText(title);
            return;
        }
        // The leading space separates the badge from the text. With the placeholder prepended, a
        // title of "Math" becomes "a Math", and the span later covers only index 0.
        String str = " " +title;
        //第一步，通过一个特定的字符“a”顶替表情在TextView中的位置
        String str2 = "a" + str;
        SpannableString spanStr = new SpannableString(str2);
        Drawable drawable = con.getResources().getDrawable(drawableId);
        if (drawable == null ) {
            mItemTitle.setText(title);
            return;
        }
        // Every badge is 18 dp tall. Its width is the pixel value chosen in setClassType, for
        // example 49 dp converted to pixels for the Chinese platform-live badge.
        drawable.setBounds(0, 0, textLength, ViewUtil.dp2px(con,18));
        //第二步，创建ImageSpan，可以是ImageSpan也可以是继承ImageSpan的子类
        CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
        //第三步，用ImageSpan替换屏幕当中的特定的字符“a”
        spanStr.setSpan(imageSpan, 0, 1, 1);
        mItemTitle.setText(spanStr);
    }

    /**
     * Draws two badges before the title: the type badge over index 0 and the OMO badge over index
     * 2, or only the OMO badge over index 0 when drawableId is 0. The space after each badge
     * keeps the badges apart from each other and from the text.
     * The text comes from the TextView itself, so it must already hold the plain topic.
     */
    private void showOMODrawable(Context con, int drawableId, TextView mItemTitle, int textLength) {
        // 第一步，通过两个特定的字符顶替表情在TextView中的位置
        String str= (drawableId == 0 ? "a " : "a a ")+mItemTitle.getText().toString();
        SpannableString spanStr = new SpannableString(str);
        int omoStart = drawableId == 0 ? 0 : 2;
        // 第二步，创建ImageSpan，可以是ImageSpan也可以是继承ImageSpan的子类
        CenterAlignImageSpan imageSpanOne = null;
        if (drawableId != 0) {
            Drawable drawableOne = con.getResources().getDrawable(drawableId);

            drawableOne.setBounds(0, 0, textLength, ViewUtil.dp2px(con,18));
            imageSpanOne = new CenterAlignImageSpan(drawableOne);
        }


        Drawable drawableTwo = con.getResources().getDrawable(isEnglish?R.drawable.live_class_type_omo_en : R.drawable.live_class_type_omo_cn);
        // The OMO badge is always 28 by 18 dp, whichever language is active.
        drawableTwo.setBounds(0, 0, ViewUtil.dp2px(con,28), ViewUtil.dp2px(con,18));
        CenterAlignImageSpan imageSpanTwo = new CenterAlignImageSpan(drawableTwo);

        if (imageSpanOne != null) {
            spanStr.setSpan(imageSpanOne, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spanStr.setSpan(imageSpanTwo, omoStart, omoStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mItemTitle.setText(spanStr);
    }

    /**
     * Builds the countdown text and enlarges its numbers. diff is whole seconds until start, and
     * its range picks the format. 86400 or more gives days, in normal weight (90061 gives 1). 3600
     * or more gives hours plus leftover minutes (5400 gives 1 and 30). Over 300 gives minutes plus
     * one (600 gives 11), 0 or less gives minutes since start (-125 gives 2), and 1 to 300 gives
     * minutes plus one (200 gives 4).
     */
    private Spannable getStartTime(Context mContext, Boolean isLive, long time, boolean isWillStart) {
        if(mContext==null){
            return null;
        }
        long diff = (time - System.currentTimeMillis()) / 1000;
        String msg;
        int color = this.mContext.getResources().getColor(R.color.liveclassGoing);

        long diffMins = -1;//主数值（天/小时/分钟）
        long extraMins = -1;//小时之外的分钟数
        boolean bigFont = true;
        if (diff >= 86400) {
            diffMins = diff / 86400;
            if (isLive) {
                msg = mContext.getString(R.string.liveclass_will_live_in_day, diffMins);
            } else {
                msg = mContext.getString(R.string.liveclass_will_start_in_day, diffMins);
            }
            color = mContext.getResources().getColor(R.color.liveclassMoreOneDay);
            bigFont = false;
        } else if (diff >= 60 * 60) {
            diffMins = diff / 3600;
            extraMins = diff % 3600 / 60;
            if (isLive) {
                msg = mContext.getString(R.string.liveclass_will_live_in_hour_minute, diffMins, extraMins);
            } else {
                msg = mContext.getString(R.string.liveclass_will_start_in_hour_minute, diffMins, extraMins);
            }
            color = mContext.getResources().getColor(R.color.liveclassLessOneDay);
        } else if (diff > 5 * 60) {
            diffMins = (diff / 60) + 1;
            if (isLive) {
                msg = mContext.getString(R.string.liveclass_time_will_live_in_minute, diffMins);
            } else {
                msg = mContext.getString(R.string.liveclass_time_will_start_in_minute, diffMins);
            }
            color = mContext.getResources().getColor(R.color.liveclassLessOneDay);
        } else if (diff <= 0) {
            // No color is assigned in this branch, so a started class keeps the default going
            // color.
            diffMins = -diff / 60;
            if (isLive) {
                msg = mContext.getString(R.string.liveclass_time_live_minute, diffMins);
            } else {
                msg = mContext.getString(R.string.liveclass_time_started_minute, diffMins);
            }
        } else {
            diffMins = (diff / 60) + 1;
            if (isLive) {
                msg = mContext.getString(R.string.liveclass_time_will_live_in_minute, diffMins);
            } else {
                msg = mContext.getString(R.string.liveclass_time_will_start_in_minute, diffMins);
            }
            color = mContext.getResources().getColor(R.color.liveclassLessOneDay);
        }

        // Only upcoming classes turn urgent; once diff is 0 or less this never applies, even when
        // isWillStart is true.
        if (diff > 0 && (isWillStart || diff < 60)) {
            // 即将开始（状态）或者距离开始还不到一分钟
            color = mContext.getResources().getColor(R.color.liveclassCountdownUrgent);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(msg);

        // Holds one number, or two when the hour branch set extraMins, in the order they appear in
        // the formatted text.
        long[] times = new long[extraMins != -1 ? 2 : 1];
        times[0] = diffMins;
        if (extraMins != -1) {
            times[1] = extraMins;
        }
        // Each search starts after the previous match. So if the text reads "1 hour 1 minute", the
        // minutes value matches the second 1 rather than the first. A number not found in the text
        // is left unstyled.
        int nextStartIndex = 0;
        for (long t : times) {
            // 获取特定数字在全部字符串中的位置
            String tmpString = String.valueOf(t);
            int i = msg.indexOf(tmpString, nextStartIndex);
            if (i >= 0) {
                // 设置AbsoluteSizeSpan
                builder.setSpan(new AbsoluteSizeSpan(ViewUtil.dp2px(mContext, 22)),
                        i, i + tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置ForegroundColorSpan
                builder.setSpan(new ForegroundColorSpan(color),
                        i, i + tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 是否设置StyleSpan:BOLD
                if (bigFont) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD),
                            i, i + tmpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // start for next
                nextStartIndex = i + tmpString.length();
            }
        }
        return builder;
    }

    /**
     * True once the start time is reached in whole seconds truncated toward zero, so it already
     * holds with under a second left (999 ms gives 0).
     */
    private boolean isStarting(long time) {
        return ((time - System.currentTimeMillis()) / 1000 <= 0);
    }

}

/*
 * Shows the speaker and assistant users in a RecyclerView. The caller passes a list to setData,
 * and onBindViewHolder turns each User into a row with avatar, name, role label, device icon,
 * camera and microphone icons and a live volume meter. Each holder keeps the bound user's login
 * name, so tapping the microphone or camera icon sends a disable or enable request for that user
 * and swaps the icon at once. Taps do nothing when there is no current user or the current user is
 * a listener.
 */
package com.briretix.plasoliveclassandroidsdk.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.Globals;
import cn.briretix.bridge.DataManager;
import cn.briretix.data.User;
import cn.briretix.server.req.control.DisableRequest;
import cn.briretix.server.req.control.EnableRequest;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.FindUserUtil;
import com.briretix.plasoliveclassandroidsdk.util.ImageUtil;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.CircleImage;
import com.briretix.plasoliveclassandroidsdk.view.VoiceVolumeView;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount is 0 before setData. After setData it is the caller's own list,
     * held by reference.
     */
    private List<User> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * Null when the context is not a LifecycleOwner. It is only passed on to the volume display.
     */
    private LifecycleOwner activity;

    public TeacherAdapter(Context context) {
        this.mContext = context;
        if (context instanceof LifecycleOwner) {
            activity = (LifecycleOwner) context;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_teacher_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        User person = dataList.get(position);

        // 头像
        updateUserAvatar(person, holder1.iv_head);

        // Stored on the holder because the click handler addresses its disable and enable requests
        // by this login name.
        holder1.id = person.getLoginName();

        holder1.status = person.getStatus();
        holder1.microEnabled = person.isMicroOpened();
        holder1.videoEnabled = person.isCameraOpened();

        // 用户在线状态
        boolean isshowDevice = person.getOnline() != 0;
        // A user is online when getOnline() is non-zero. Offline rows hide the device, camera and
        // microphone icons. The device image is still set whenever a device string exists.
        holder1.iv_device.setVisibility(isshowDevice ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(person.getDevice())) {
            holder1.iv_device.setImageResource(Res.getDevice(person.getDevice()));
        }

        // 主讲助教标签
        holder1.iv_teacher_label.setImageResource((person.getRole()
                .equals("speaker")) ? R.drawable.teacher_label : R.drawable.assistant_label);

        // 摄像头
        holder1.rl_video.setVisibility((isshowDevice && !Globals.INSTANCE.isAudio()) ? View.VISIBLE : View.GONE);
        // The camera icon is shown only for online users outside audio-only sessions. It is
        // refreshed only when shown, so a hidden row can keep the image from an earlier bind.
        if (holder1.rl_video.getVisibility() == View.VISIBLE) {
            holder1.iv_video.setImageResource((person.isCameraOpened()) ? R.drawable.camera_green : R.drawable.camera_gray);
        }

        // 麦克风
        holder1.iv_audio.setVisibility(isshowDevice ? View.VISIBLE : View.GONE);
        holder1.iv_audio.setImageResource((person.isMicroOpened()) ? R.drawable.microphone_green : R.drawable.voice_off_full_screen);

        holder1.tv_teacher_name.setText(person.getName());

        // INVISIBLE rather than GONE keeps the meter's space in the row. Volume tracking starts
        // for an open microphone and also for any speaker, even when the meter is hidden.
        holder1.voice_view.setVisibility(person.isMicroOpened() ? View.VISIBLE : View.INVISIBLE);
        if (person.isMicroOpened() || person.isSpeaker()) {
            FindUserUtil.showVolume(activity, holder1.voice_view, person.getUid());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A non-null list replaces the current one without copying. A null argument clears the list
     * currently held, which also empties the list the caller passed earlier. Either way every row
     * is rebound.
     */
    public void setData(List<User> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList.clear();
        }
        notifyDataSetChanged();
    }

    protected void updateUserAvatar(User user, ImageView iv_head) {
        if (user != null) {
            ImageUtil.getInstance().loadAvatar(user, iv_head, mContext);
        }
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImage iv_head;
        TextView tv_teacher_name;
        ImageView iv_teacher_label;
        VoiceVolumeView voice_view;
        ImageView iv_device;
        ImageView iv_audio;
        ImageView iv_video;
        RelativeLayout rl_video;

        /**
         * Toggle flags start true and flip after every tap. onBindViewHolder sets them from the
         * bound user's reported microphone and camera state.
         */
        boolean microEnabled = true;
        boolean videoEnabled = true;

        String id;
        int status;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_teacher_name = itemView.findViewById(R.id.tv_teacher_name);
            iv_teacher_label = itemView.findViewById(R.id.iv_teacher_label);
            voice_view = itemView.findViewById(R.id.voice_view);
            iv_device = itemView.findViewById(R.id.iv_device);
            iv_audio = itemView.findViewById(R.id.iv_audio);
            iv_video = itemView.findViewById(R.id.iv_video);
            rl_video = itemView.findViewById(R.id.rl_video);

            iv_audio.setOnClickListener(this::onClick);
            iv_video.setOnClickListener(this::onClick);
        }


        public void onClick(View view) {
            User me = DataManager.getInstance().getMe();
            // No request is sent when no current user is known or the current user is a listener.
            if(me == null || me.isListener()) {
                return;
            }

            final int id = view.getId();
            if (id == R.id.iv_audio) {
                // Turning the microphone off also hides the volume meter. Turning it on does not
                // show the meter again; that waits for the next bind.
                if (microEnabled) {
                    new cn.briretix.server.req.control.DisableRequest(this.id, 1).setAudioDisable().send();
                    iv_audio.setImageResource(R.drawable.voice_off_full_screen);
                    voice_view.setVisibility(View.INVISIBLE);
                } else {
                    new cn.briretix.server.req.control.EnableRequest(this.id, 1).setAudioEnable().send();
                    iv_audio.setImageResource(R.drawable.microphone_green);
                }
                microEnabled = !microEnabled;
            }
            if (id == R.id.iv_video) {
                if (videoEnabled) {
                    iv_video.setImageResource(R.drawable.camera_gray);
                    new cn.briretix.server.req.control.DisableRequest(this.id, 1).setVideoDisable().send();
                } else {
                    iv_video.setImageResource(R.drawable.camera_green);
                    new cn.briretix.server.req.control.EnableRequest(this.id, 1).setVideoEnable().send();
                }
                videoEnabled = !videoEnabled;
            }
        }
    }

}

/*
 * Renders each bound device as a row with its name, bind and last-login times, an icon chosen from
 * the device id prefix, and an unbind button. The button asks for confirmation before calling
 * DeviceUnbindCallback. setData replaces the list and removeDevice drops one entry; both redraw
 * the whole list. The owning fragment sets unbindCallback, and while it is null the unbind button
 * does nothing.
 */
package com.briretix.student.lib.mine.settings.device;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.dialog.ConfirmDialogRound;
import cn.briretix.yxt.http.model.DeviceEntity;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceAdapter extends RecyclerView.Adapter {
    /**
     * setData keeps the caller's list reference, so removeDevice mutates that same list.
     */
    private List<DeviceEntity> listData = new ArrayList<>();
    /**
     * One formatter per adapter, used on the main thread during binds; it renders in the default
     * locale and time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    Context mContext;
    DeviceUnbindCallback unbindCallback;

    public interface DeviceUnbindCallback {
        /**
         * id is the server record id that removeDevice matches on; deviceId is the device string
         * passed along for comparison.
         */
        void onDeviceToUnbind(long id, String deviceId);
    }

    public DeviceAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<DeviceEntity> list) {
        this.listData = list;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with a matching id; an unknown id changes nothing.
     */
    public void removeDevice(long id) {
        if (listData == null) {
            return;
        }
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).getId() == id) {
                listData.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.item_setting_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        // Guards against binding after the list shrank or was set to null.
        if (listData == null || position >= listData.size()) {
            return;
        }
        DeviceEntity entity = listData.get(position);
        String name = entity.getDeviceName();
        // Only null is replaced with " - "; an empty name is shown as an empty string.
        if (name == null) {
            name = " - ";
        }
        itemHolder.tvName.setText(name);
        // Both times are read as epoch milliseconds, so a value of 0 shows the 1970 epoch in local
        // time.
        Date bindTime = new Date(entity.getBindTime());
        Date lastLoginTime = new Date(entity.getLastLoginTime());
        String bindTimeString = dateFormat.format(bindTime);
        String lastLoginTimeString = dateFormat.format(lastLoginTime);
        // Pad rows put both times on one line separated by two spaces; other devices put them on
        // two lines.
        if (DeviceUtil.isPad()) {
            itemHolder.tvDesc.setText(String.format("%s %s  %s %s", mContext.getString(R.string.device_bind_time), bindTimeString,
                    mContext.getString(R.string.device_recent_time), lastLoginTimeString));
        } else {
            itemHolder.tvDesc.setText(String.format("%s %s\n%s %s", mContext.getString(R.string.device_bind_time), bindTimeString,
                    mContext.getString(R.string.device_recent_time), lastLoginTimeString));
        }
        // The PC icon is the default, reset on every bind so a recycled holder doesn't keep an
        // older icon.
        itemHolder.imgDevice.setImageResource(R.drawable.setting_device_pc);
        String deviceId = entity.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            // Only the part before the first dash is checked, lowercased. "iPad-x" gives "ipad",
            // which contains "pad". An id made only of dashes splits to an empty array, which the
            // length check skips.
            String[] terminalTypes = deviceId.split("-");
            if (terminalTypes.length > 0) {
                String terminalType = terminalTypes[0].toLowerCase();
                if (terminalType.contains("pad")) {
                    itemHolder.imgDevice.setImageResource(R.drawable.setting_device_pad);
                } else if (terminalType.contains("phone")) {
                    itemHolder.imgDevice.setImageResource(R.drawable.setting_device_phone);
                }
            }
        }
        // The tag carries the id, but the listener below uses the captured entity directly.
        itemHolder.tvUnbind.setTag(entity.getId());
        itemHolder.tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a callback assigned after binding still takes effect.
                if (unbindCallback == null) {
                    return;
                }
                final ConfirmDialogRound dialogRound = new ConfirmDialogRound(mContext, R.style.MyDialogStyle);
                dialogRound.setContent(R.string.device_unbind_tips, 0, 0);
                dialogRound.okTv.setText(R.string.commonui_ok);
                dialogRound.okTv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                if (dialogRound.imgvTipIcon != null) {
                    dialogRound.imgvTipIcon.setVisibility(View.VISIBLE);
                }
                dialogRound.titleTv.setText(R.string.unbind);
                dialogRound.setListener(new ConfirmDialogRound.ClickListener() {
                    @Override
                    public void sure() {
                        dialogRound.dismiss();
                        // The dialog closes before the callback, so the fragment's progress dialog
                        // doesn't stack on top of it.
                        unbindCallback.onDeviceToUnbind(entity.getId(), entity.getDeviceId());
                    }

                    @Override
                    public void cancle() {
                        dialogRound.dismiss();
                    }
                });
                dialogRound.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, matching the null guards in onBindViewHolder and
        // removeDevice.
        return listData == null ? 0 : listData.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDesc;
        TextView tvUnbind;
        ImageView imgDevice;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvUnbind = itemView.findViewById(R.id.tvUnbind);
            imgDevice = itemView.findViewById(R.id.imgvDevice);
        }
    }
}

/*
 * Shows a bubble-shaped tool palette as a dialog fragment and passes every tool icon tap to one
 * listener supplied from outside. onCreateView inflates the layout. onViewCreated then routes
 * clicks on the seven tool icons through onClick and hides the icons whose feature Globals reports
 * as unsupported. Taps made before setOnClickListener is called are dropped, so the host should
 * set the listener before showing the dialog.
 */
package com.briretix.plasoliveclassandroidsdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briretix.Globals;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.view.BubbleLayout;

public class ToolCaseFragment extends BaseDialogFragment {

    BubbleLayout view;
    /**
     * External receiver for all tool taps. It stays null until setOnClickListener is called, and
     * onClick checks for that.
     */
    View.OnClickListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (BubbleLayout) inflater.inflate(R.layout.fragment_toolcase, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupClickListeners(view);
        setupViewVisibility(view);
    }

    private void setupClickListeners(View view) {
        setClickListenerIfNotNull(view, R.id.iv_timer);
        setClickListenerIfNotNull(view, R.id.iv_cut);
        setClickListenerIfNotNull(view, R.id.iv_test);
        setClickListenerIfNotNull(view, R.id.iv_open_small_board);
        setClickListenerIfNotNull(view, R.id.ivRedpacket);
        setClickListenerIfNotNull(view, R.id.ivQiangdaqi);
        setClickListenerIfNotNull(view, R.id.ivTouzi);
    }

    /**
     * findViewById returns null when the layout lacks the id, so a missing icon is skipped instead
     * of crashing. Each icon calls onClick instead of the listener directly, so a listener set or
     * replaced later still gets the taps.
     */
    private void setClickListenerIfNotNull(View view, int id) {
        View element = view.findViewById(id);
        if (element != null) {
            element.setOnClickListener(this::onClick);
        }
    }

    private void setupViewVisibility(View view) {
        // 红包工具特殊处理
        View redPacket = view.findViewById(R.id.ivRedpacket);
        // The red packet icon needs both isShowStar and supportRedPacket to be true. For example,
        // if the star is shown but red packets are unsupported, the icon is set to GONE.
        if (redPacket != null && (!Globals.INSTANCE.getEnvFactory().isShowStar() || !Globals.INSTANCE.supportRedPacket())) {
            redPacket.setVisibility(View.GONE);
        }

        // 其他工具按支持情况隐藏
        setVisibilityIfNotSupported(view, R.id.iv_open_small_board, !Globals.INSTANCE.supportSmallBoard());
        setVisibilityIfNotSupported(view, R.id.ivQiangdaqi, !Globals.INSTANCE.supportQiangDaQi());
        setVisibilityIfNotSupported(view, R.id.ivTouzi, !Globals.INSTANCE.supportTouzi());
    }

    /**
     * This only ever hides an icon and never shows one. A supported tool keeps whatever visibility
     * the layout gives it.
     */
    private void setVisibilityIfNotSupported(View view, int id, boolean shouldHide) {
        if (shouldHide) {
            View element = view.findViewById(id);
            if (element != null) {
                element.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Passes along the tapped view itself, so the receiver can tell the tools apart by v.getId().
     */
    public void onClick(View v) {
        if (listener != null)
            listener.onClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

}

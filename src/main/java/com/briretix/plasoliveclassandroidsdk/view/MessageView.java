/*
 * Runs the live-class chat panel: it shows the shared message list and lets the local user type
 * and send messages. For teaching staff it also offers per-student muting and a whole-class mute
 * toggle. The constructor binds the views, wires the listeners and renders once from DataManager;
 * every view is null-checked, so a layout may leave any of them out. onAttachedToWindow then
 * subscribes to SubjectManager streams for the current user, the messages, the class-wide mute
 * flag and the user list, and refreshes on the main thread. The class-wide mute flag in
 * DataManager drives the input box, the Send button, and the toggle's label and icon.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import static autodispose2.AutoDispose.autoDisposable;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.android.ViewScopeProvider;

import cn.briretix.Globals;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.cmd.MessageInfo;
import cn.briretix.data.User;
import cn.briretix.server.req.control.DisableRequest;
import cn.briretix.server.req.control.EnableRequest;
import cn.briretix.server.req.control.NoParametersMessageRequest;
import cn.briretix.server.req.control.SendMessageRequest;
import cn.briretix.upime.ClassConfig;
import cn.briretix.upime.UpimeConfig;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.adapter.MessageAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MessageView extends LinearLayout{
    View view;
    RecyclerView rvMessage;
    TextView tvSend;
    EditText etMessage;
    RelativeLayout rlSendMessage;
    TextView tvSendMessage;
    ImageView ivSendMessage;


    private MessageAdapter messageAdapter;
    private Context context;
    /**
     * Only one popup is kept: any open one is dismissed before a new one is built, and the dismiss
     * listener resets this field to null.
     */
    private PopupWindow popupWindow;

    View sendMsgLayout;

    boolean isPad = true;


    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_message_detail, this);

        rvMessage = findViewById(R.id.rvMessage);
        tvSend = findViewById(R.id.tv_send);
        etMessage = findViewById(R.id.et_message);
        rlSendMessage = findViewById(R.id.rl_message);
        tvSendMessage = findViewById(R.id.tv_message);
        ivSendMessage = findViewById(R.id.image_message);
        sendMsgLayout = findViewById(R.id.sendMsgLayout);
        if (tvSend != null) {
            tvSend.setOnClickListener((v) -> {
                onSend();
            });
        }
        if (rlSendMessage != null){
            rlSendMessage.setOnClickListener((v) -> {
                setPermission();
            });
        }
        if (etMessage != null) {
            etMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onMsgTextChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            etMessage.setOnEditorActionListener((v, actionId, event) -> {
                onEditorAction(actionId);
                // IME_NULL is neither sent nor consumed; any other action id both sends, through
                // onEditorAction, and consumes the event.
                return actionId != EditorInfo.IME_NULL;
            });
        }

        messageAdapter = new MessageAdapter(false);
        messageAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, MessageInfo info) {
                User user = DataManager.getInstance().getUserByLoginName(info.id);
                User me = DataManager.getInstance().getMe();
                boolean isTeacher = false;
                if (me != null) {
                    // A speaker, or anyone who is not a listener, counts as staff here, so both
                    // teachers and assistants can open the per-student popup.
                    isTeacher = me.isSpeaker() || !me.isListener();
                }
                //只有老师、助教可以手动，同时点击的只能是学生
                if (user != null && user.isListener() && isTeacher) {
                    showPopup(view,user);
                }
            }
        });
        if (rvMessage != null) {
            rvMessage.setLayoutManager(new LinearLayoutManager(getContext()));
            rvMessage.setAdapter(messageAdapter);
        }

        // This first render covers the state before attachment; later changes arrive only through
        // the subscriptions made in onAttachedToWindow.
        updateSendBtnUI();
        updateMessageTextUI();
        updateMessageList();

        initView();

    }
    /**
     * The popup content is inflated on first use and reused by every later popup. Its click
     * listener is replaced on each show, so it always targets the user tapped most recently.
     */
    private View forbiddenMsgLayout;
    private TextView tvForbidden;

    private void showPopup(View view, User user) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(getContext());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> { popupWindow = null; });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        if(forbiddenMsgLayout == null) {
            forbiddenMsgLayout = LayoutInflater.from(getContext()).inflate(R.layout.popup_enable_disable_message, null);
            tvForbidden = forbiddenMsgLayout.findViewById(R.id.tvForbidden);
        }
        popupWindow.setContentView(forbiddenMsgLayout);

        // The label names the action a click will take: if the student can currently message, it
        // offers to mute them; otherwise it offers to lift the mute.
        if (user.isMessageEnable()){
            tvForbidden.setText(R.string.forbidden_words);
        }else{
            tvForbidden.setText(R.string.cancel_forbidden_words);
        }

        tvForbidden.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // The student's state is read when the click happens and the opposite is
                // requested. For example, a user whose messaging is enabled gets
                // enableMessage(name, false), which sends a DisableRequest.
                enableMessage(user.getLoginName(),!user.isMessageEnable());
            }
        });
        if (!popupWindow.isShowing()) {
            // The negative y offset of half the item's height lifts the popup so its top sits at
            // the middle of the tapped item.
            popupWindow.showAsDropDown(view,0,-view.getHeight()/2);
        }
    }

    private void enableMessage(String loginName, boolean enableMessage){
        // Only a request is sent and no local User state changes here. The adapter redraws when
        // the subjectUsers subscription emits.
        if (enableMessage){
            EnableRequest req = new EnableRequest(loginName, 1);
            req.setMessageEnable();
            req.send();

        }else{
            DisableRequest req = new DisableRequest(loginName, 1);
            req.setMessageDisable();
            req.send();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each subscription is bound to this view's scope through AutoDispose, so it ends on
        // detach; re-attaching subscribes again.
        SubjectManager.getInstance().subjectMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(ViewScopeProvider.from(this)))
                .subscribe((user) -> {
                    updateMessageTextUI();
                });
        SubjectManager.getInstance().subjectMessages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(ViewScopeProvider.from(this)))
                .subscribe((list) -> {
                    updateMessageList();
                });
        SubjectManager.getInstance().subjectMsgSendForbidden()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(ViewScopeProvider.from(this)))
                .subscribe((forbidden) -> {
                    // A class-wide mute change can change how rows render, so the list is redrawn
                    // and the button, input and toggle are all refreshed.
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }
                    updateSendBtnUI();
                    updateMessageTextUI();
                    upateMessageLimitsStatus();
                });
        SubjectManager.getInstance().subjectUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(ViewScopeProvider.from(this)))
                .subscribe((list) -> {
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only VISIBLE counts as shown; INVISIBLE and GONE both report hidden. Becoming visible
        // also marks every message read.
        DataManager.getInstance().setMessageViewVisible(visibility == VISIBLE);
        if (visibility == VISIBLE) {
            DataManager.getInstance().setAllMessagesRead();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always reports hidden, so DataManager does not keep the panel marked visible
        // after it is removed.
        DataManager.getInstance().setMessageViewVisible(false);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void initView() {
        UpimeConfig config = Globals.INSTANCE.getUpimeConfig();
        if (sendMsgLayout != null) {
            // Only a ClassConfig with enableSendMessage false hides the input row; any other
            // config type, or null, leaves it visible.
            if (config instanceof ClassConfig && !((ClassConfig) config).enableSendMessage)
            {
                sendMsgLayout.setVisibility(GONE);
            }
            else
            {
                sendMsgLayout.setVisibility(VISIBLE);
            }
        }

        User me = DataManager.getInstance().getMe();
        //禁言方案选择
        if (me != null && me.isSpeaker()) {//老师
            boolean isMessageForbidden = DataManager.getInstance().isForbiddenSendMessage();
            if (tvSendMessage != null){
                tvSendMessage.setText(isMessageForbidden?R.string.cancel_forbidden_words:R.string.forbidden_words_all);
            }
            //修改控制图标
            if (ivSendMessage != null){
                int drawable = isMessageForbidden?R.drawable.disable_send_message:R.drawable.enable_send_message;
                ivSendMessage.setImageResource(drawable);
            }
        } else {
            if (rlSendMessage != null){
                rlSendMessage.setVisibility(GONE);
            }
        }
    }

    /**
     * 更新发送消息按钮（发送）的显示
     */
    private void updateSendBtnUI() {
        User currentUser = DataManager.getInstance().getMe();
        if (currentUser != null && tvSend != null && etMessage != null) {
            boolean enable = false;
            // Staff can send whenever the trimmed text is non-empty, whatever the mute state.
            // Students also need no class-wide mute and hasMessagePower. For example, "  " trims
            // to empty and leaves the button disabled.
            if (currentUser.isAssistant() || currentUser.isSpeaker()) {
                String content = etMessage.getText().toString().trim();
                enable = !TextUtils.isEmpty(content);
            } else {
                //学生
                if (DataManager.getInstance().isForbiddenSendMessage()) {
                    //全班禁言
                    tvSend.setEnabled(false);
                } else {
                    boolean canSend = currentUser.hasMessagePower();
                    if (canSend) {
                        String content = etMessage.getText().toString().trim();
                        enable = !TextUtils.isEmpty(content);
                    } else {
                        enable = false;
                    }
                }
            }
            // This line sets the final state for every branch; in the class-mute branch enable is
            // still false, so the button stays disabled.
            tvSend.setEnabled(enable);
        }
    }

    void onMsgTextChanged() {
        updateSendBtnUI();
    }

    void onEditorAction(int actionId) {
        if (actionId != EditorInfo.IME_NULL) {
            onSend();
        }
    }

    void onSend() {
        if (etMessage != null) {
            String content = etMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                SendMessageRequest request = new SendMessageRequest();
                request.msg = MessageInfo.createSendMessage(content, "", "ALL");
                // After sending, the same message is passed to DataManager as if it had been
                // received, so the sender sees it without waiting for the server.
                request.send();


                DataManager.getInstance().onReceiveMessage(request.msg);
            }

            // The input is cleared even when the text was only whitespace and nothing was sent.
            etMessage.getText().clear();
        }
    }
    void setPermission(){
        // The current flag picks the request (11 when muted, 12 when not). The local flag is
        // flipped right away, without waiting for a reply. For example, unmuted → request 12, flag
        // becomes true, label cancel_forbidden_words, icon disable_send_message, which matches
        // what initView shows for a muted class.
        boolean isMessageForbidden = DataManager.getInstance().isForbiddenSendMessage();

        if (isMessageForbidden){
            new NoParametersMessageRequest(11).send();
        }else {
            new NoParametersMessageRequest(12).send();
        }
        DataManager.getInstance().setForbiddenSendMessage(!isMessageForbidden);
        if (tvSendMessage !=null){
            int id = isMessageForbidden?R.string.forbidden_words_all:R.string.cancel_forbidden_words;
            String text = context.getResources().getString(id);
            tvSendMessage.setText(text);
        }
        if (ivSendMessage !=null) {
            int drawable = !isMessageForbidden ? R.drawable.disable_send_message : R.drawable.enable_send_message;
            ivSendMessage.setImageResource(drawable);
        }
    }
    private void updateMessageList() {
        // The whole list from DataManager is handed to the adapter each time, never an incremental
        // change.
        messageAdapter.submitList(DataManager.getInstance().getMessages());
    }

    private void upateMessageLimitsStatus() {
        //更新整体禁言图标状态显示
        User me = DataManager.getInstance().getMe();
        // This runs for any non-listener, while initView uses isSpeaker. For an assistant the
        // toggle was already hidden in initView, so only its hidden contents change.
        if (me != null && !me.isListener()) {
            boolean isMessageForbidden = DataManager.getInstance().isForbiddenSendMessage();
            if (tvSendMessage != null){
                tvSendMessage.setText(isMessageForbidden?R.string.cancel_forbidden_words:R.string.forbidden_words_all);
            }
            if (ivSendMessage != null){
                int drawable = isMessageForbidden?R.drawable.disable_send_message:R.drawable.enable_send_message;
                ivSendMessage.setImageResource(drawable);
            }
        }
    }

    /**
     * 更新发送消息文本框的显示
     */
    private void updateMessageTextUI() {
        User currentUser = DataManager.getInstance().getMe();
        if (currentUser != null && etMessage != null) {
            boolean enable = false;
            // Staff input is always enabled. A student who is muted, by the class or through
            // lacking hasMessagePower, has any draft cleared and the box disabled with the
            // forbidden hint.
            if (currentUser.isAssistant() || currentUser.isSpeaker()) {
                enable = true;
                etMessage.setEnabled(enable);
                etMessage.setHint(R.string.msg_hint_teacher);
            } else {
                //学生
                if (DataManager.getInstance().isForbiddenSendMessage()) {
                    //全班禁言
                    etMessage.getText().clear();
                    enable = false;
                    etMessage.setEnabled(enable);
                    etMessage.setHint(R.string.msg_hint_forbidden);
                } else {
                    boolean canSend = currentUser.hasMessagePower();
                    if (canSend) {
                        enable = true;
                        etMessage.setEnabled(enable);
                        etMessage.setHint(R.string.msg_hint_student);
                    } else {
                        etMessage.getText().clear();
                        enable = false;
                        etMessage.setEnabled(enable);
                        etMessage.setHint(R.string.msg_hint_forbidden);
                    }
                }
            }
        }
    }
}

/*
 * A chat panel for class feedback whose layout depends on whether the current user is a listener.
 * Listeners see one merged, time-sorted message list, quick-reply buttons and an input row.
 * Non-listeners first see a list of conversations, and picking one switches to that conversation's
 * messages. The user and conversation streams from SubjectManager call updateUI and
 * updateMessageList whenever data changes. The conversation field is the only state that switches
 * the non-listener view between the list and the message screen.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.android.ViewScopeProvider;

import cn.briretix.Globals;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.cmd.Conversation;
import cn.briretix.cmd.MessageInfo;
import cn.briretix.data.User;
import cn.briretix.server.req.control.SendMessageRequest;
import cn.briretix.upime.ClassConfig;
import cn.briretix.upime.UpimeConfig;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.adapter.FeedBackConversationAdapter;
import com.briretix.plasoliveclassandroidsdk.adapter.MessageAdapter;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.v2.ProblemReportDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The view is built in code from layout_feedback, and every child lookup is null-checked, so a
 * layout without some controls still works.
 */
public class FeedbackView extends LinearLayout {
    View view;
    View llConversationTitle;
    ImageView ivBack;
    TextView tvName;

    View rlShortcutLayout;
    View rlSendMessage;
    RecyclerView rvFeedBack;

    ImageView ivFeedBack;
    EditText etMessage;
    TextView tvSend;
    TextView tvCannotListen;
    TextView tvNoPicture;
    TextView tvCaton;

    /**
     * The conversation a non-listener has opened, or null while the conversation list is showing;
     * isInConversation and send both depend on it.
     */
    private Conversation conversation;

    private FeedBackConversationAdapter conversationAdapter;
    private MessageAdapter messageAdapter;
    /**
     * 是否是pad，全屏的
     **/
    boolean isPad = true;

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);

        view = LayoutInflater.from(context).inflate(R.layout.layout_feedback, this);
        llConversationTitle = findViewById(R.id.llConversationTitle);
        ivBack = findViewById(R.id.ivBack);
        tvName = findViewById(R.id.tvName);

        rlShortcutLayout = findViewById(R.id.rlShortcutLayout);
        rlSendMessage = findViewById(R.id.rlSendMessage);
        rvFeedBack = findViewById(R.id.rvFeedback);
        ivFeedBack = findViewById(R.id.iv_feedback);
        etMessage = findViewById(R.id.et_message);
        tvSend = findViewById(R.id.tv_send);
        tvCannotListen = findViewById(R.id.tv_cannnot_listen);
        tvNoPicture = findViewById(R.id.tv_no_picture);
        tvCaton = findViewById(R.id.tv_caton);

        if (ivBack != null) {
            ivBack.setOnClickListener(v -> onBack());
        }
        if (tvSend != null) {
            tvSend.setOnClickListener(v -> onSend());
        }
        if (tvCannotListen != null) {
            tvCannotListen.setOnClickListener(v -> onCannotListen());
        }
        if (tvNoPicture != null) {
            tvNoPicture.setOnClickListener(v -> onNoPicture());
        }
        if (tvCaton != null) {
            tvCaton.setOnClickListener(v -> onCaton());
        }
        if (ivFeedBack != null) {
            ivFeedBack.setOnClickListener(v -> onFeedBack());
        }
        if (etMessage != null) {
            etMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onMessageTextChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Returning true consumes every IME action except IME_NULL, so a plain Enter key event
            // is passed on instead of sending.
            etMessage.setOnEditorActionListener((v, actionId, event) -> {
                onEditorAction(actionId);
                return !(actionId == EditorInfo.IME_NULL);
            });
        }

        if (rvFeedBack != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            rvFeedBack.setLayoutManager(layoutManager);
        }

        // Fields are still null while the constructor runs, so both adapters are always created
        // here, before updateUI and updateMessageList use them.
        if (conversationAdapter == null) {
            conversationAdapter = new FeedBackConversationAdapter();
            conversationAdapter.setOnItemClickListener(conversationItemClickListener);
        }

        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(true);
        }

        // Draws the current state once at construction, before the attach-time subscriptions start
        // sending updates.
        updateUI();
        updateMessageList();

    }

    /**
     * Only a ClassConfig can allow sending; any other or null config returns false, which hides
     * the input row for a non-listener inside a conversation.
     */
    private boolean enableSendMessage(){
        UpimeConfig config = Globals.INSTANCE.getUpimeConfig();
        if(config instanceof ClassConfig){
            return ((ClassConfig) config).enableSendMessage;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both subscriptions are tied to the view's attach lifetime through ViewScopeProvider, so
        // they end on detach and start again on each attach. Updates arrive on the main thread, so
        // they can touch views directly.
        SubjectManager.getInstance().subjectMe().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(ViewScopeProvider.from(this)))
                .subscribe(user -> updateUI());
        SubjectManager.getInstance().subjectConversations().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(ViewScopeProvider.from(this)))
                .subscribe(conversations -> updateMessageList());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Tells DataManager whether the panel is showing, so it follows this view's visibility
        // changes.
        DataManager.getInstance().setFeedbackViewVisible(visibility == View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching may not trigger a visibility change, so the flag is cleared here to avoid a
        // stale true.
        DataManager.getInstance().setFeedbackViewVisible(false);
    }

    /**
     * Opening a conversation marks its messages read, loads them into the message adapter and sets
     * the title before updateUI swaps the RecyclerView to the message screen.
     */
    private FeedBackConversationAdapter.OnItemClickListener conversationItemClickListener = new FeedBackConversationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Conversation conversation) {
            FeedbackView.this.conversation = conversation;
            if (FeedbackView.this.conversation != null) {
                DataManager.getInstance().setConversationMessageRead(FeedbackView.this.conversation);
                messageAdapter.submitList(FeedbackView.this.conversation.messages);
                if (tvName != null) {
                    tvName.setText(FeedbackView.this.conversation.user.getName());
                }
            }

            updateUI();
        }
    };

    /**
     * Clearing the conversation makes updateUI show the conversation list again.
     */
    void onBack() {
        this.conversation = null;
        updateUI();
    }

    void onSend() {
        if (etMessage != null) {
            send(etMessage.getText().toString().trim());
            // The input is cleared even when send drops the text; the text watcher then disables
            // the send button.
            etMessage.getText().clear();
        }
    }

    /**
     * Keeps the send button disabled while the trimmed input is empty, so whitespace-only text
     * cannot be sent by tapping.
     */
    void onMessageTextChanged() {
        if (tvSend != null && etMessage != null) {
            String text = etMessage.getText().toString().trim();
            tvSend.setEnabled(!TextUtils.isEmpty(text));
        }
    }

    void onEditorAction(int actionId) {
        if (actionId == EditorInfo.IME_NULL) {
            return;
        }
        onSend();
    }

    /**
     * The quick-reply buttons send their own trimmed label text as the message.
     */
    void onCannotListen() {
        String text = tvCannotListen.getText().toString().trim();
        send(text);
    }

    void onNoPicture() {
        String text = tvNoPicture.getText().toString().trim();
        send(text);
    }

    void onCaton() {
        String text = tvCaton.getText().toString().trim();
        send(text);
    }

    void onFeedBack() {
        // The dialog is shown before its content and window width are set. The width is two thirds
        // of the screen with integer math, multiplied first, so a 1080 px screen gives 720 and a
        // 1000 px screen gives 666.
        ProblemReportDialog dialog = new ProblemReportDialog(getContext(), R.style.toastTip);
        dialog.show();
        dialog.setStudentContent();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = Res.getScreenWidth(getContext()) * 2 / 3;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Empty text is dropped, and so is any send while no current user is known.
     */
    private void send(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        User user = DataManager.getInstance().getMe();
        if (user != null) {
            // A listener's message always goes to the current speaker with type QUESTION, whatever
            // conversation is open. A non-listener can only send inside an open conversation, to
            // that conversation's user with an empty type.
            if (user.isListener()) {
                SendMessageRequest sendMessageRequest = new SendMessageRequest();
                User speaker = DataManager.getInstance().getSpeaker();
                String target = speaker != null ? speaker.getLoginName() : "";
                sendMessageRequest.msg = MessageInfo.createSendMessage(msg,
                        target,
                        "QUESTION"
                );
                sendMessageRequest.send();
                // The outgoing message is also passed to DataManager.onReceiveMessage, so the
                // sender's own message goes through the same path as received ones.
                DataManager.getInstance().onReceiveMessage(sendMessageRequest.msg);
            } else {
                if (conversation != null) {
                    SendMessageRequest sendMessageRequest = new SendMessageRequest();
                    sendMessageRequest.msg = MessageInfo.createSendMessage(msg,
                            conversation.user.getLoginName(),
                            "");
                    sendMessageRequest.send();
                    DataManager.getInstance().onReceiveMessage(sendMessageRequest.msg);
                }
            }
        }
    }

    /**
     * Does nothing until DataManager has a current user; the user subscription calls it again when
     * one arrives.
     */
    private void updateUI() {
        User user = DataManager.getInstance().getMe();
        if (user == null) {
            return;
        }

        boolean inConversation = isInConversation();
        if (!user.isListener()) {
            if (etMessage != null) {
                etMessage.setHint(R.string.msg_hint_teacher);
            }
            if (rlShortcutLayout != null) {
                rlShortcutLayout.setVisibility(GONE);
            }

            // With no open conversation, the title and input row are hidden and the RecyclerView
            // shows the conversation adapter.
            if (!inConversation) {
                if (llConversationTitle != null) {
                    llConversationTitle.setVisibility(GONE);
                }
                if (rlSendMessage != null) {
                    rlSendMessage.setVisibility(GONE);
                }
                if (rvFeedBack != null) {
                    rvFeedBack.setAdapter(conversationAdapter);
                }
            } else {

                if (llConversationTitle != null) {
                    llConversationTitle.setVisibility(VISIBLE);
                }
                if (rlSendMessage != null) {
                    // The title is shown in a conversation, but the input row only when the class
                    // config allows sending.
                    if(enableSendMessage() == false){
                        rlSendMessage.setVisibility(GONE);
                    }else{
                        rlSendMessage.setVisibility(VISIBLE);
                    }

                }
                if (rvFeedBack != null) {
                    rvFeedBack.setAdapter(messageAdapter);
                    // Scrolling is posted so it runs after the adapter swap has been laid out,
                    // landing on the last message.
                    rvFeedBack.post(() -> {
                        if (rvFeedBack != null) {
                            rvFeedBack.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    });
                }
            }
        } else {
            if (etMessage != null) {
                etMessage.setHint(R.string.msg_hint_student);
            }
            if (llConversationTitle != null) {
                llConversationTitle.setVisibility(GONE);
            }

            if (rlShortcutLayout != null) {
                rlShortcutLayout.setVisibility(VISIBLE);
            }

            if (rlSendMessage != null) {
                rlSendMessage.setVisibility(VISIBLE);
            }

            if (rvFeedBack != null) {
                rvFeedBack.setAdapter(messageAdapter);
                rvFeedBack.post(() -> {
                    if (rvFeedBack != null) {
                        rvFeedBack.scrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                });
            }
        }


        // Swapping hints and screens does not fire the text watcher, so the send button state is
        // synced here again.
        if (tvSend != null && etMessage != null) {
            String text = etMessage.getText().toString().trim();
            tvSend.setEnabled(!TextUtils.isEmpty(text));
        }
    }

    /**
     * Runs on each conversations update. For a non-listener it refreshes the list and, if a
     * conversation is open, that conversation's messages; for a listener it rebuilds the merged
     * list.
     */
    private void updateMessageList() {
        User user = DataManager.getInstance().getMe();
        if (user == null) {
            return;
        }

        if (!user.isListener()) {
            //老师端消息列表与界面上的聊天对象为同一个
            Collection<Conversation> conversationCollection = DataManager.getInstance().getConversations().values();
            conversationAdapter.setData(conversationCollection);

            // Reloads the open conversation's messages and title, since new messages may have
            // arrived in it.
            if (conversation != null) {
                if (tvName != null) {
                    tvName.setText(conversation.user.getName());
                }
                messageAdapter.submitList(conversation.messages);
                if (rvFeedBack != null) {
                    // The 200 ms delay lets the submitted list apply before the smooth scroll to
                    // the newest item.
                    rvFeedBack.postDelayed(() -> {
                        if (rvFeedBack != null) {
                            rvFeedBack.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    }, 200);
                }

            }
        } else {
            // All conversations are flattened into one list and sorted with
            // MessageInfo.COMPARATOR, so a listener sees every message together in that order.
            Collection<Conversation> conversationCollection = DataManager.getInstance().getConversations().values();
            List<MessageInfo> list = new ArrayList<>();
            for (Conversation conversation : conversationCollection) {
                list.addAll(conversation.messages);
            }

            // An empty merge leaves the adapter's previous contents in place and skips the scroll.
            if(!list.isEmpty()){
                Collections.sort(list,MessageInfo.COMPARATOR);
                messageAdapter.submitList(list);
                if (rvFeedBack != null) {
                    rvFeedBack.postDelayed(() -> {
                        if (rvFeedBack != null) {
                            rvFeedBack.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    }, 200);
                }
            }
        }

    }

    private boolean isInConversation() {
        return conversation != null;
    }

}

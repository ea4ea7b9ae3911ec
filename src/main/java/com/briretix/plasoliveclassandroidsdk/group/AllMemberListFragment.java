/*
 * Lists all class members and gives non-listeners a top bar to start grouping and to disable
 * audio, writing or video for the whole class. The root view is inflated once and cached in a
 * field, so the widgets, adapter and click handlers survive when the view is recreated.
 * onActivityCreated fills UserListAdapter from DataManager's listeners and subscribes to the
 * SubjectManager user and red-packet score streams, which refresh the list and the grouping
 * button. Button clicks send DisableRequests or open grouping dialogs, and sure receives the
 * counts chosen in StartGroupingDialog.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.User;
import cn.briretix.server.req.control.DisableRequest;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.GroupingOperationDialog;
import com.briretix.plasoliveclassandroidsdk.view.StartGroupingDialog;
import com.briretix.plasoliveclassandroidsdk.view.v2.GroupOperationDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/*
    所有成员列表
 */
public class AllMemberListFragment extends Fragment implements StartGroupingDialog.ClickInterface {
    public static final String TAG = "AllMemberListFragment";
    /**
     * Cached root view. It is kept after onDestroyView, so onCreateView can hand back the same
     * hierarchy.
     */
    private View view;

    /**
     * These fields are package-visible so the grouped subclass can change their visibility after
     * super has run.
     */
    View topBar;            // 右侧顶部工具
    TextView tvGroupBtn;        // 开始分组
    ImageView ivPlatform;       // 全员禁止音频、书写和视频
    ImageView ivWriting;        // 全员禁止书写
    ImageView ivVideo;          // 全员禁止视频
    ImageView ivAudio;          // 全员禁言
    RecyclerView rvAllMemberList;           // 列表

    /**
     * Read from the "isPad" argument. It chooses a vertical list (true) or a two-column grid
     * (false).
     */
    private boolean isPad;

    /**
     * Obtained from the static UserListAdapter.get() and attached to the list once, when the view
     * is first inflated.
     */
    UserListAdapter adapter;

    public static AllMemberListFragment newInstance(boolean isPad) {
        AllMemberListFragment group = new AllMemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPad", isPad);
        group.setArguments(bundle);
        return group;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isPad = getArguments().getBoolean("isPad");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is removed from its old container
        // before it is returned. Otherwise adding it to the new container would throw
        // IllegalStateException. Lookups, listeners and initView run only on the first inflation.
        if (view != null) {
            ViewParent parent = view.getParent();
            if(parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.fragment_all_member_list, container, false);
            topBar = view.findViewById(R.id.topBar);
            tvGroupBtn = view.findViewById(R.id.tvGroupBtn);
            ivPlatform = view.findViewById(R.id.ivPlatform);
            ivWriting = view.findViewById(R.id.ivWriting);
            ivVideo = view.findViewById(R.id.ivVideo);
            ivAudio = view.findViewById(R.id.ivAudio);
            rvAllMemberList = view.findViewById(R.id.rvAllMemberList);

            if (tvGroupBtn != null) {
                tvGroupBtn.setOnClickListener(v -> onGroupBtnClick());
            }
            if (ivPlatform != null) {
                ivPlatform.setOnClickListener(v -> onPlatformClick());
            }
            if (ivWriting != null) {
                ivWriting.setOnClickListener(v -> onWritingClick());
            }
            if (ivVideo != null) {
                ivVideo.setOnClickListener(v -> onVideoClick());
            }
            if (ivAudio != null) {
                ivAudio.setOnClickListener(v -> onAudioClick());
            }

            // initView must run after the lookups above, because it uses rvAllMemberList, topBar
            // and ivVideo.
            initView();
        }
        return view;
    }

    private void initView() {
        // pad 版通讯录全部采用列表形式
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        rvAllMemberList.setLayoutManager(layoutManager);
        adapter = UserListAdapter.get();
        rvAllMemberList.setAdapter(adapter);

        boolean isVideo = DataManager.getInstance().isVideoClass();
        // Listeners, including an unknown current user, get no top bar. For others, the video icon
        // appears only in a video class.
        if(isListener()) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            ivVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }

    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        if (isPad) {
            return new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        }
        return new GridLayoutManager(getContext(), 2);
    }

    /**
     * A missing current user counts as a listener, so the top bar stays hidden until the user is
     * known.
     */
    private boolean isListener() {
        User user = DataManager.getInstance().getMe();
        return user == null || user.isListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the grouping-button rule once for the current data. The user subscription below
        // applies it again on each update.
        updateGroupButtonVisibility();
        // 听众更新
        SubjectManager.getInstance().subjectUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> {
                    // This subscription is disposed when the view is destroyed and made again for
                    // the next view.
                    adapter.notifyDataSetChanged();
                    updateGroupButtonVisibility();
                });

        SubjectManager.getInstance().subjectRedpacketAllScore()
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(o -> {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });

        // Hands the adapter the current listener list and forces a full refresh, so the list is
        // filled before the first user event arrives.
        adapter.submitList(DataManager.getInstance().getListeners());
        adapter.notifyDataSetChanged();

    }

    // 听众不足两人或助教时 隐藏分组按钮
    protected void updateGroupButtonVisibility() {
        List<User> users = DataManager.getInstance().getListeners();
        // Example: two listeners and a teacher show the button, while one listener or an assistant
        // user hides it. The check uses the listener count, not the total number of members.
        if (users.size() > 1 && !isAssistant()) {
            tvGroupBtn.setVisibility(View.VISIBLE);
        } else {
            tvGroupBtn.setVisibility(View.GONE);
        }
    }

    private boolean isAssistant() {
        User me = DataManager.getInstance().getMe();
        return me != null && me.isAssistant();
    }

    /**
     * A one-class session opens StartGroupingDialog sized by the listener count, for example 5
     * listeners gives a count of 5. Any other session gets an informational dialog instead.
     */
    void onGroupBtnClick() {
        if(DataManager.getInstance().isOneClass()) {
            StartGroupingDialog dialog = new StartGroupingDialog(this.getContext(), R.style.toastTip, DataManager.getInstance().getListeners().size());
            // The width is changed after show(), once the dialog's window exists. dp2px converts
            // 340dp to pixels for the screen density.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setGroupCount();
            // Registers this fragment so that sure is called with the values chosen in the dialog.
            dialog.setClickInterface(this);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = Res.dp2px(this.getContext(), 340f);
            window.setAttributes(params);
        } else {
            GroupOperationDialog dialog = new GroupOperationDialog(getContext());
            // The dialog has only an OK button, and OK just closes it, so this path only informs
            // the user.
            dialog.hideCancel();
            dialog.setContent(R.string.general_prompt, R.string.multi_class_group);
            dialog.setClickOKButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    void onPlatformClick() {
        // The three disable flags are chained onto one request, so the audio, writing and video
        // restrictions go out in a single send.
        new DisableRequest("", 1).setAudioDisable().setDrawDisable().setVideoDisable().send();
    }

    void onWritingClick() {
        // Each single-purpose button sends its own request with one flag, using the same
        // constructor arguments as onPlatformClick.
        DisableRequest request = new DisableRequest("", 1);
        request.setDrawDisable();
        request.send();
    }

    void onVideoClick() {
        DisableRequest request = new DisableRequest("", 1);
        request.setVideoDisable();
        request.send();
    }

    void onAudioClick() {
        DisableRequest request = new DisableRequest("", 1);
        request.setAudioDisable();
        request.send();
    }

    @Override
    public void sure(int groupCount, int autoGroup) {
        new GroupingOperationDialog(groupCount, null, autoGroup).
                show(getChildFragmentManager(), "GroupingOperationDialog");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


}

/*
 * Lists the class's speakers followed by its assistants and offers an invite dialog. onCreateView
 * finds the views, wires the invite button and hides it for listeners or when there is no invite
 * code. onActivityCreated then runs initView, which sets the layout, picks the heading by online
 * mode and creates the adapter. initView also fills the list and re-fills it whenever the user
 * stream emits; that subscription lasts until the fragment's view is destroyed.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.Globals;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.User;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.group.adapter.TeacherAdapter;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.v2.InviteCodeDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "SpeakerListFragment";

    private View view;
    TextView tvCount;

    TextView tvInvite;

    RecyclerView rvSpeakerList;

    private TeacherAdapter adapter;
    private Context context;

    public static Fragment newInstance() {
        return new SpeakerListFragment();
    }

    public SpeakerListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_speaker_list, container, false);
        tvCount = view.findViewById(R.id.tvCount);
        tvInvite = view.findViewById(R.id.tvInvite);
        rvSpeakerList = view.findViewById(R.id.rvSpeakerList);

        tvInvite.setOnClickListener(this);
        // Captured for initView's adapter and layout manager, so initView must run after
        // onCreateView.
        context = getContext();
        // 观众不展示邀请
        if ((DataManager.getInstance().getMe() != null && DataManager.getInstance().getMe().isListener())
                || Globals.INSTANCE.getInviteCode() == null) {
            tvInvite.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The adapter must be set before updateSpeakerList, which calls adapter.setData.
     */
    protected void initView() {
        rvSpeakerList.setLayoutManager(getLayoutManager());
        //根据onlineMode来标注欢迎标语是1对1还是小班课
        if (Globals.INSTANCE.getOnlineMode() == 1) {
            tvCount.setText(R.string.general_onlinemode_one);
        } else {
            tvCount.setText(R.string.general_onlinemode_many);
        }
        adapter = new TeacherAdapter(context);
        rvSpeakerList.setAdapter(adapter);

        updateSpeakerList();
        // Disposal is pinned to the view's ON_DESTROY, so refreshes stop once the view is gone.
        SubjectManager.getInstance()
                .subjectUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> {
                    updateSpeakerList();
                });

    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        // One column on a pad, two on a phone.
        return new GridLayoutManager(context, Globals.INSTANCE.isPad(context) ? 1 : 2);
    }

    private void updateSpeakerList() {
        // A fresh list is built each time: speakers first, then assistants, with no
        // de-duplication. Example: two speakers and one assistant give three items, with the
        // speakers at positions 0 and 1.
        List<User> datas = new ArrayList<>();
        datas.addAll(DataManager.getInstance().getSpeakers());
        datas.addAll(DataManager.getInstance().getAssistants());
        adapter.setData(datas);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only tvInvite is registered with this listener, so the id check selects it.
        if (R.id.tvInvite == id) {
            // Without a speaker the click does nothing.
            if (DataManager.getInstance().getSpeaker() != null) {
                InviteCodeDialog dialog = new InviteCodeDialog(getContext(), R.style.toastTip);
                dialog.show();
                // Once shown, the dialog ignores outside touches and its window width is fixed at
                // 390 dp, converted to pixels for this screen's density.
                dialog.setCanceledOnTouchOutside(false);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                layoutParams.width = Res.dp2px(getContext(), 390);
                dialogWindow.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

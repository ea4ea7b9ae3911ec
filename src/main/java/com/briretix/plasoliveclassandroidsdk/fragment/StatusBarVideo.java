/*
 * Shows a status bar beside the classroom board, with a collapsible list of camera videos, and
 * keeps that list in step with the class state. onAttach picks up the host activity's contract,
 * and onCreateView inflates the layout and wires the status buttons. onActivityCreated then builds
 * the camera list from the contract's helper and subscribes to group and user updates that
 * refilter it. The helper calls back here when a video enters or leaves full screen, so that user
 * is removed from or returned to the list.
 */
package com.briretix.plasoliveclassandroidsdk.fragment;

import static autodispose2.AutoDispose.autoDisposable;
import static autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider.from;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.bridge.AVManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.User;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.adapter.CameraListAdapter;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.v2.CameraVideoView;
import com.briretix.plasoliveclassandroidsdk.view.v2.CameraVideoViewHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class StatusBarVideo extends StatusBar implements View.OnClickListener, CameraVideoViewHelper.Callback {

    RecyclerView cameraListView;
    private CameraListAdapter cameraListAdapter;

    ImageView showVideoImage;
    ImageView hideVideoImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // The contract is optional: if the host activity does not implement it, contract stays
        // null and the camera list gets no helper.
        if(activity instanceof AudioClassRightContract){
            contract = (AudioClassRightContract) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        contract = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_audio_right, null);
        cameraListView = view.findViewById(R.id.cameraList);
        showVideoImage = view.findViewById(R.id.show_video_image);
        hideVideoImage = view.findViewById(R.id.hide_video_image);

        ViewStub vs;
        // Picks the stub by container width: a container wider than 150dp gets the large stub, so
        // one 120dp wide, or a null container, gets the little one and also shows the top status
        // view.
        if(container != null && container.getWidth() > Res.dp2px(getContext(), 150)){
            vs = view.findViewById(R.id.vs_large);
        }else{
            vs = view.findViewById(R.id.vs_little);
            View screenTopStatusView = view.findViewById(R.id.hs_little);
            if(screenTopStatusView != null){
                screenTopStatusView.setVisibility(View.VISIBLE);
            }
        }

        // Only the chosen stub is inflated, so the views looked up below exist only in the variant
        // it contains.
        if (vs != null) {
            vs.inflate();
        }

        // These lookups must follow vs.inflate(), because the status bar views come from the
        // inflated stub; any of them may be null if that variant lacks them.
        llStatusBar = view.findViewById(R.id.ll_statusbar);
        tv_quality_detail = view.findViewById(R.id.tv_quality_detail);
        rlSet = view.findViewById(R.id.rlSet);
        rlMember = view.findViewById(R.id.rlMember);
        rlMessage = view.findViewById(R.id.rlMessage);
        tvHandsUpCount = view.findViewById(R.id.tvHandsUpCount);
        tvMsgCount = view.findViewById(R.id.tvMsgCount);

        View llNetwork = view.findViewById(R.id.llNetwork);
        if(llNetwork != null) {
            llNetwork.setOnClickListener(this);
        }

        if(rlMessage != null) {
            rlMessage.setOnClickListener(this);
        }
        if(rlSet != null) {
            rlSet.setOnClickListener(this);
        }
        if(rlMember != null) {
            rlMember.setOnClickListener(this);
        }
        // Hides the settings entry unless the device is a pad.
        if(rlSet != null && activity!=null && !activity.isPad()){
            rlSet.setVisibility(View.GONE);
        }

        // Runs showDelay once the engine reports true; the subscription is tied to this fragment's
        // lifecycle, so it stops when the fragment goes away.
        AVManager.getInstance().getEngineNotNull()
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(from(this)))
                .subscribe(show -> {
                    if(show){
                        showDelay();
                    }
                });
        return view;
    }

    /**
     * Set only in onAttach and cleared in onDetach; initVideoListView reads it, so the camera
     * helper is hooked up only while attached.
     */
    private AudioClassRightContract contract;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list must be built before the subscriptions below, because their handlers call
        // cameraListAdapter.
        super.onActivityCreated(savedInstanceState);
        initVideoListView();
        initListener();

        // Each group-setting change refilters the list; the hide button is shown only when the
        // list has items and is currently expanded. If the list is collapsed, the buttons set in
        // initListener are left alone.
        SubjectManager.getInstance().subjectGroupInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(groupSetting -> {
                    cameraListAdapter.filterData();
                    if(cameraListAdapter.getItemCount() != 0 && cameraListView.getVisibility() == View.VISIBLE){
                        if(hideVideoImage.getVisibility() != View.VISIBLE){
                            hideVideoImage.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Same refilter and hide-button rule as the group-info handler, driven by changes to the
        // user list; both are disposed on ON_DESTROY.
        SubjectManager.getInstance().subjectUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(autoDisposable(from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> {
                    cameraListAdapter.filterData();
                    if(cameraListAdapter.getItemCount() != 0 && cameraListView.getVisibility() == View.VISIBLE){
                        if(hideVideoImage.getVisibility() != View.VISIBLE){
                            hideVideoImage.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Registers this fragment as the helper's callback so that full-screen changes reach
     * onEnterFullScreen and onExitFullScreen; without a contract or helper, the adapter runs with
     * no helper.
     */
    private void initVideoListView(){
        cameraListView.setLayoutManager(new LinearLayoutManager(getContext()));
        cameraListAdapter = new CameraListAdapter();

        if(contract != null){
            CameraVideoViewHelper cameraVideoHelper = contract.getCameraVideoHelper();
            if(cameraVideoHelper != null){
                cameraVideoHelper.setCallback(this);
                cameraListAdapter.setCameraVideoViewHelper(cameraVideoHelper);
            }
        }

        cameraListView.setAdapter(cameraListAdapter);
    }

    @Override
    public void onExitFullScreen(CameraVideoView cameraVideoView) {
        if(cameraListAdapter != null){
            // The view's tag carries the User it shows; untagged views are ignored.
            User user = (User) cameraVideoView.getTag();
            if(user != null){
                cameraListAdapter.addData(user);
            }
        }
    }

    @Override
    public void onEnterFullScreen(CameraVideoView cameraVideoView, Runnable runnable) {
        if(cameraListAdapter != null){
            User user = (User) cameraVideoView.getTag();
            if(user != null){
                cameraListAdapter.removeData(user, runnable);
                cameraVideoView.setFullScreen(false);
            }
        }
    }

    private void initListener(){
        // The two images act as one toggle: show expands the list and swaps in the hide image, and
        // hide does the reverse.
        showVideoImage.setOnClickListener(v -> {
            showVideoImage.setVisibility(View.GONE);
            hideVideoImage.setVisibility(View.VISIBLE);
            cameraListView.setVisibility(View.VISIBLE);
        });
        hideVideoImage.setOnClickListener(v -> {
            showVideoImage.setVisibility(View.VISIBLE);
            hideVideoImage.setVisibility(View.GONE);
            cameraListView.setVisibility(View.GONE);
        });
    }

    /**
     * Implemented by the host activity to share the camera view helper with this fragment.
     */
    public interface AudioClassRightContract{
        CameraVideoViewHelper getCameraVideoHelper();
    }
}

/*
 * Hosts the teaching-center web page and serves the JavaScript bridge calls it makes. The page URL
 * comes from SingleUrlGetter, using the "state_back_button" argument. Bridge methods start a
 * player through a sticky PlayerListEvent, enter a live class chosen by task type, toggle
 * fullscreen by flipping inmain and broadcasting navigation hide or show, and open a join-class
 * dialog. Bridge calls arrive off the UI thread, so UI work is posted with runOnUiThread.
 * Lifecycle callbacks keep BackManager's listener in step with visibility, the back key is
 * forwarded to the page with the result decided by inmain, and the dialog is dismissed when the
 * view is destroyed.
 */
package com.briretix.student.lib.web;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.base.dialog.liveclass.joinexp.JoinExperiencedClassDialog;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.liveclass.fastlive.util.EnterFastLiveManager;
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager;
import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil;
import cn.briretix.yxt.base.p403.WebWrapperUtil;
import cn.briretix.yxt.http.model.ClassInfo;
import cn.briretix.yxt.http.model.event.PlayerListEvent;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.google.gson.Gson;
import com.briretix.student.lib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingFragment extends SinglePageFragment implements BackManager.BackListener {
    private static final String TAG = TeachingFragment.class.getName();

    /**
     * Set to the hosting activity in onCreateView, and used later by bridge methods to broadcast
     * and start the player.
     */
    Context mContext;

    /**
     * Stays true until the page asks for fullscreen; onBackPressed returns its negation.
     */
    boolean inmain = true;
    /**
     * Created on first joinClass and reused until dismissJoinClass clears it.
     */
    private Dialog mJoinExperiencedClassDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_teaching, container, false);
        mRoot = root.findViewById(R.id.teaching_layout_new);
        mContext = getActivity();
        initWebView(root);
        return root;
    }

    @Override
    public String getName() {
        return "教研中心";
    }

    public void initWebView(View root) {
        final Bundle args = getArguments();
        // Stays false when the fragment was created without arguments.
        boolean parameter = false;
        if (args != null) {
            parameter = args.getBoolean("state_back_button");
        }

        final String teachingCenterUrl = SingleUrlGetter.teachingFragment(mContext, parameter);
        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.teaching_layout_new);
        webView = WebViewWrapper.create(getActivity(), layout, this, teachingCenterUrl);
        mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
    }

    @Override
    public void onResume() {
        // 响应resume
        JsUtil.exeAppForeground(webView);
        // Registers for back presses only while the fragment is visible.
        if (isVisible()) {
            BackManager.setBackListener(this);
        }
        super.onResume();
        // Passing true sets the status bar to white.
        setStatusBarColor(true);
    }

    @Override
    public void onPause() {
        // 响应pause
        BackManager.setBackListener(null);
        super.onPause();
        JsUtil.exeAppBackground(webView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BackManager.setBackListener(hidden ? null : this);
    }

    @JavascriptInterface
    public void upimeBridge_player(int type, String params) {
        // Only type 5 is handled; calls with any other type do nothing.
        if (type == 5) {
            Intent intent = new Intent();
            String encode = null;
            try {
                // URL-encodes the raw params, so "a b" becomes "a+b", before wrapping them in the
                // event.
                encode = URLEncoder.encode(params, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The sticky post keeps the event available to subscribers that register after it is
            // sent.
            EventBus.getDefault().postSticky(new PlayerListEvent(encode));
            WebWrapperUtil.startP403Player(mContext, intent);
        }
    }

    @Override
    @JavascriptInterface
    public void upimeBridge_launch(String params) {
        YXTLog.i(TAG, "Params of upimeBridge_launch. params: " + params);
        // Null or empty params are ignored.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        FragmentActivity activity = getActivity();
        try {
            // params must be a JSON array; only its first element is read as the class
            // description.
            JSONArray jsonArray = new JSONArray(params);
            final JSONObject jsonObject = (JSONObject) jsonArray.get(0);
            // Parsing and navigation run on the UI thread, because bridge calls arrive on another
            // thread.
            activity.runOnUiThread(() -> {
                final Gson gson = new Gson();
                ClassInfo classInfo = gson.fromJson(jsonObject.toString(), ClassInfo.class);
                // Any picture-in-picture mode is asked to close before entering the class.
                EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
                // A web task goes to the fast-live screen with the ids passed as strings, and any
                // other task type goes through EnterClassManager with int ids.
                if (classInfo.taskType == LiveInfoEntityUtil.TASK_TYPE_WEB) {
                YXTLog.i(TAG, "enterFastLive.");
                EnterFastLiveManager.toFastLiveActivity(requireContext(), YxtAppUtil.getOem(),
                        classInfo.myid.toString(), String.valueOf(classInfo.orgId), classInfo.isPreview);
                } else {
                    // liveclassOrgId is cast to int and myid narrowed with intValue() to fit
                    // ClassParams' int fields.
                    EnterClassManager.ClassParams classParams = new EnterClassManager.ClassParams(
                            (int) classInfo.liveclassOrgId, classInfo.myid.intValue(), classInfo.title,
                            classInfo.taskGen, false, false, false,
                            false);
                YXTLog.i(TAG, "enterClass: params=" + classParams);
                EnterClassManager.Companion.getInstance().enterClass(getActivity(), classParams);
            }
            });

        } catch (Exception e) {
            // Catches JSON errors and failures before the UI post; exceptions inside the lambda
            // are raised later on the UI thread, outside this try.
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void tokenError(String params) {
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    @JavascriptInterface
    public void requireFullscreen(String params) {
        YXTLog.d(TAG, "requireFullscreen, params:" + params);
        boolean isFullscreen = false;
        // Accepts a JSON array such as "[true]", reading its first element as a boolean, or a bare
        // string where only exactly "true" counts.
        if (params.startsWith("[")) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                isFullscreen = (boolean) jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isFullscreen = params.equals("true");

        }
        if (isFullscreen) {
            // Leaving main mode makes onBackPressed return true and asks listeners to hide the
            // navigation.
            inmain = false;
            getActivity().sendBroadcast(new Intent("main na hide"));
        } else {
            // Back in main mode, onBackPressed returns false and the navigation is shown again.
            inmain = true;
            getActivity().sendBroadcast(new Intent("main na show"));
        }
    }


    @Override
    public boolean onBackPressed() {
        //响应原生返回事件
        JsUtil.exeWinNativeBack(webView);
        return !inmain;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is torn down, so it does not outlive the
        // fragment's view.
        dismissJoinClass();
        super.onDestroyView();
    }

    @JavascriptInterface
    public void joinClass(String params){
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Bridge calls arrive off the UI thread, so the dialog is shown through a UI post, and
            // nothing happens once the fragment is detached.
            activity.runOnUiThread(() -> joinClass());
        }
    }

    private void joinClass() {
        // Returns without showing anything when the fragment is no longer attached.
        if (getContext() == null) {
            return;
        }
        if (mJoinExperiencedClassDialog == null) {
            mJoinExperiencedClassDialog = new JoinExperiencedClassDialog(getContext());
        }
        // Prevents showing the same dialog twice.
        if (!mJoinExperiencedClassDialog.isShowing()) {
            mJoinExperiencedClassDialog.show();
        }
    }

    private void dismissJoinClass() {
        if (mJoinExperiencedClassDialog != null && mJoinExperiencedClassDialog.isShowing()) {
            mJoinExperiencedClassDialog.dismiss();
            // Clearing the reference makes the next joinClass build a new dialog with the current
            // context.
            mJoinExperiencedClassDialog = null;
        }
    }

    private void setStatusBarColor(boolean isShort) {
        // true selects white, and false selects the app's statusBarColor resource.
        requireActivity().getWindow().setStatusBarColor(isShort ? Color.WHITE
                : getResources().getColor(R.color.statusBarColor));
    }
}

/*
 * Shows a payment page in a WebView and, on a background thread, asks the server once a second
 * whether the payment with the given request id has finished. A status of 3 or 2 stops the polling
 * and, back on the main thread, broadcasts the success or failure action with the request id and
 * removes this fragment. Any other status, including 1 and failed requests, keeps the loop going.
 * The volatile mPolling flag is shared by both threads: onDestroyView clears it, so the loop ends
 * at its next check.
 */
package com.briretix.student.lib.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.base.HttpConfig;
import cn.briretix.yxt.http.util.EnvUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;
import com.briretix.student.lib.databinding.FragmentPayBinding;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信 H5 支付页（PayService 加在订单页上）：打开支付地址（args url，带 Referer），
 * 然后每秒查询 checkpay.do（args reqId）：3 成功、2 失败时发出 "pay succ"/"pay_fail"
 * （isDetailPay 时为 detail 版本）并移除自己，1 继续等待。
 */
public class payFragment extends Fragment {

    private static final String TAG = "payFragment";
    private static final long POLL_INTERVAL_MS = 1000L;

    private FragmentPayBinding mBinding;
    private WebViewWrapper mWebView;
    /**
     * Tied to the main looper, because finishWith sends broadcasts and changes the fragment
     * manager.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a clear made on the main thread is seen by the polling thread.
     */
    private volatile boolean mPolling;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentPayBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        mWebView = new WebViewWrapper(requireActivity());
        mWebView.attachTo(mBinding.activityMain);
        mWebView.setProperty();
        mWebView.setJavaScriptEnabled(true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", EnvUtil.getMainApiRoute());
        mWebView.loadUrl(args.getString("url"), headers);
        // Set before poll starts, otherwise the loop would end at once.
        mPolling = true;
        poll(args.getString("reqId"), args.getBoolean("isDetailPay", false));
    }

    private void poll(String reqId, boolean isDetailPay) {
        new Thread(() -> {
            while (mPolling) {
                int status = checkPay(reqId);
                // Example: status 3 with isDetailPay false broadcasts "pay succ"; status 2 with
                // isDetailPay true broadcasts "pay_fail_detail".
                if (status == 3 || status == 2) {
                    mPolling = false;
                    String action = status == 3 ? (isDetailPay ? "pay succ detail" : "pay succ")
                            : (isDetailPay ? "pay_fail_detail" : "pay_fail");
                    mHandler.post(() -> finishWith(new Intent(action).putExtra("data", reqId)));
                    return;
                }
                try {
                    // An interrupt ends the thread without any broadcast.
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /** checkpay 的 status：1 等待，2 失败，3 成功；请求出错按等待算。 */
    private int checkPay(String reqId) {
        String url = EnvUtil.getMainApiRoute() + "briretix_mall/pay/checkpay.do?requestid=" + reqId
                + "&token=" + HttpConfig.getEncodeToken();
        try (Response response = DataService.getService().getHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // A code other than 0, or none (-1), counts as failure 2; with code 0 a missing status
            // counts as waiting 1. Example: code 0 with status 3 gives 3, code 5 gives 2.
            return json.optInt("code", -1) == 0 ? json.optInt("status", 1) : 2;
        } catch (Exception e) {
            YXTLog.e(TAG, "checkpay failed: " + e);
            // Network and parse errors count as waiting, so the loop tries again a second later.
            return 1;
        }
    }

    private void finishWith(Intent broadcast) {
        // A null context means the fragment is already detached, so nothing is sent.
        if (getContext() == null) {
            return;
        }
        // setPackage limits the broadcast to receivers inside this app.
        requireContext().sendBroadcast(broadcast.setPackage(requireContext().getPackageName()));
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Ends the poll loop at its next check; the WebView is destroyed with the view.
        mPolling = false;
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroyView();
    }
}

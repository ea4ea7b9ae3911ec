/*
 * The student's order list (mine page -> order, notification type 15). Pages of orders come from
 * the server's order list (HttpService.getMyOrder) as the server keeps them; pull-to-refresh loads
 * the first page again and scrolling to the end loads the next one. Each row's buttons come back
 * through SMyOrderAdapter.ClickListener: paying goes to PayService, a group order shares its
 * product, the refund of the products chosen in the refund dialogs is asked (HttpService.applyRefund),
 * the contract opens its page (the signing page while the student still has to sign, else its
 * preview), the address is edited in place, a voucher is verified on its pick-up page, and every
 * other tap opens the order detail route.
 */
package com.briretix.student.lib.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.PayService;
import com.briretix.student.lib.databinding.FragmentMyOrderLayoutBinding;
import com.briretix.student.lib.mine.order.address.ModifyAddressDialogFragment;
import com.briretix.student.lib.mine.order.view.MutiProductRefundDialogFragment;
import com.briretix.student.lib.mine.order.view.SOrderShareDialogFragment;
import com.briretix.student.lib.mine.order.view.SingleProductRefundDialogFragment;
import com.briretix.student.lib.model.MyOrderEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.activity.CommonWebFragment;
import cn.briretix.yxt.base.global.FragmentContainerBuilder;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.MyOrderRequest;
import cn.briretix.yxt.http.api.request.OrderContractPreviewReq;
import cn.briretix.yxt.http.api.request.OrderRefundRequest;
import cn.briretix.yxt.http.api.request.OrderSignInitiateReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.http.model.ProductBean;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Answers each row's buttons through onClick and keeps the paging state (pageNum, total, loading,
 * requestId) that loadPage and the scroll listener share.
 */
public class SMyOrderActivity extends BaseActivity implements SMyOrderAdapter.ClickListener {

    private static final String TAG = "SMyOrderActivity";
    private static final int PAGE_SIZE = 20;
    /** The route of the order detail screen, and its extras (as BaseWebViewFragment sends them). */
    public static final String ORDER_DETAIL_ROUTE = "/app/MarketOrderDetailActivity";
    private static final String EXTRA_ORDER_SN = "extra_order_sn";
    private static final String EXTRA_ORDER_DETAIL_ACTION = "extra_order_detail_action";
    private static final String ADDRESS_SCREEN = "com.briretix.student.lib.mine.order.address.ModifyAddressActivity";
    private static final String PICKUP_PAGE = "com.briretix.student.lib.mine.order.SVerifyPickupOrderFragment";

    private FragmentMyOrderLayoutBinding binding;
    private SMyOrderAdapter adapter;
    /**
     * The last page that loaded successfully; the scroll listener asks for pageNum + 1, and it
     * only moves forward when a reply is applied.
     */
    private int pageNum = 1;
    /**
     * The order count the server reports; more pages are asked for only while the adapter holds
     * fewer rows than this.
     */
    private int total;
    /**
     * Stops the scroll listener from starting a second load while one is running; it is cleared
     * only when the latest request answers.
     */
    private boolean loading;
    /**
     * Bumped on every load so that only the newest reply is applied. For example, page 2 goes out
     * as id 3, then a pull-to-refresh sends page 1 as id 4; when page 2 comes back, 3 != 4 and it
     * is dropped.
     */
    private int requestId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentMyOrderLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.title.setText(R.string.my_order);
        binding.backRl.setOnClickListener(v -> finish());
        adapter = new SMyOrderAdapter(this);
        adapter.setListener(this);
        binding.recycleView.setLayoutManager(new LinearLayoutManager(this));
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list is at its bottom. For example,
                // with total 45 and 40 rows shown after page 2, this asks for page 3; once all 45
                // rows are shown it asks for nothing.
                if (!recyclerView.canScrollVertically(1) && !loading && adapter.getData().size() < total) {
                    loadPage(pageNum + 1);
                }
            }
        });
        binding.refreshLayout.setOnRefreshListener(() -> loadPage(1));
        loadPage(1);
    }

    /**
     * Fetches one page off the main thread and applies the answer on the main thread; page 1
     * replaces the list, while a later page is handed to the adapter after the rows already there.
     */
    private void loadPage(int page) {
        loading = true;
        // Taken before the request so that both result handlers can compare it against whatever
        // requestId has become by the time they run.
        int id = ++requestId;
        MyOrderRequest request = new MyOrderRequest();
        request.setPageNum(page);
        request.setPageSize(PAGE_SIZE);
        // The call runs synchronously on the io scheduler and its body is parsed with Gson;
        // anything thrown in here reaches the error handler below, and AutoDispose drops the
        // result once the activity's lifecycle ends.
        Observable.fromCallable(() -> new Gson().fromJson(
                        RetrofitHelper.getHttpService().getMyOrder(request).execute().body().string(), MyOrderEntity.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(entity -> {
                    // A reply for an older request is ignored entirely and does not clear loading,
                    // because the newer request still owns it.
                    if (id != requestId) {
                        return;
                    }
                    loading = false;
                    binding.refreshLayout.setRefreshing(false);
                    // A reply the server marks as failed (code not 0, or no obj) empties the
                    // screen only on page 1; for a later page the rows already shown stay, and
                    // since pageNum stays where it was, the next scroll to the bottom asks for the
                    // same page again.
                    if (entity.getCode() != 0 || entity.getObj() == null) {
                        if (page == 1) {
                            showEmpty();
                        }
                        return;
                    }
                    // Recorded only here, after a usable reply, so a failed page is never counted
                    // as loaded.
                    pageNum = page;
                    total = entity.getObj().getTotal();
                    if (page == 1) {
                        // A refresh starts from an empty adapter; without this, page 1 would be
                        // added after the rows already shown.
                        adapter.clearData();
                    }
                    adapter.setData(entity.getObj().getList());
                    // Checked after adding, so a page 1 with an empty list shows the empty state
                    // instead of a blank list.
                    if (adapter.getData().isEmpty()) {
                        showEmpty();
                    } else {
                        binding.slError.showContent();
                    }
                }, throwable -> {
                    // Transport or parse errors show the error view whatever the page number,
                    // unlike a server-side failure, which empties only page 1.
                    if (id != requestId) {
                        return;
                    }
                    loading = false;
                    binding.refreshLayout.setRefreshing(false);
                    YXTLog.e(TAG, "order list: " + throwable);
                    binding.slError.showError();
                });
    }

    private void showEmpty() {
        binding.slError.showEmpty(R.string.mine_no_order);
    }

    @Override
    public void onClick(int position, int viewId) {
        // The position indexes the adapter's current data, so it must come from the same list the
        // adapter is showing.
        MyOrderEntity.ObjBean.ListBean order = adapter.getData().get(position);
        if (viewId == R.id.instanly_pay) {
            // An order still gathering its group is shared rather than paid.
            if (order.getPay_status() == SMyOrderAdapter.IN_GROUP) {
                SOrderShareDialogFragment.Companion.newInstance(order).show(getSupportFragmentManager(), "share");
            } else {
                List<String> providers = OrgSettingUtil.Companion.getInstance().getPayProvider();
                // WeChat Pay is used only when the org's providers include WeChat and leave out
                // Alipay; every other case, including a null list, pays with Alipay. For example,
                // [WeChat, Alipay] gives ALI_PAY_TYPE.
                int type = providers != null && providers.contains(PayService.WECHAT_PAY) && !providers.contains(PayService.ALIPAY_PAY)
                        ? PayService.WECHAT_PAY_TYPE : PayService.ALI_PAY_TYPE;
                new PayService().payOrder(type, order.getOrder_sn(), this, false);
            }
        } else if (viewId == R.id.delete_order_tv && order.isOrderCanRefund()) {
            chooseRefund(order);
        } else if (viewId == R.id.tv_modify_address) {
            // A pad edits the address in a dialog over the list; a phone starts the address
            // screen, passing the order number under the "consignee" extra.
            if (DeviceUtil.isPad()) {
                ModifyAddressDialogFragment.Companion.getInstance(order.getOrder_sn()).show(getSupportFragmentManager(), "address");
            } else {
                // ModifyAddressActivity.gotoModifyActivity's intent; the address screen and the
                // pick-up page are named by class, as FragmentContainerActivity's table does.
                startActivity(new Intent().setClassName(this, ADDRESS_SCREEN).putExtra("consignee", order.getOrder_sn()));
            }
        } else if (viewId == R.id.tv_contract) {
            openContract(order);
        } else if (viewId == R.id.pickup_order) {
            // The pick-up page is hosted by the common fragment container, takes no title bar, and
            // is given the order number to verify.
            new FragmentContainerBuilder(this)
                    .putExtra("fragment_content_class", PICKUP_PAGE)
                    .putExtra("no_title_bar", true)
                    .putExtra("pickup_order_sn", order.getOrder_sn())
                    .start();
        } else {
            // Any view id not matched above, such as a tap on the row itself, opens the detail
            // with an empty action.
            openDetail(order.getOrder_sn(), "");
        }
    }

    private void chooseRefund(MyOrderEntity.ObjBean.ListBean order) {
        // More than one product lets the student pick which products to refund; otherwise the
        // single-product dialog is used. Both dialogs report back to onRefundSelected.
        if (order.getProductList().size() > 1) {
            MutiProductRefundDialogFragment.Companion.newInstance(order)
                    .setOnSelectListener(this::onRefundSelected)
                    .show(getSupportFragmentManager(), "refund");
        } else {
            SingleProductRefundDialogFragment.Companion.newInstance(order)
                    .setOnSelectListener(this::onRefundSelected)
                    .show(getSupportFragmentManager(), "refund");
        }
    }

    /** Asks the refund of the chosen products; the list then shows the order as the server has it. */
    private void onRefundSelected(String orderSn, List<? extends ProductBean> products) {
        OrderRefundRequest request = new OrderRefundRequest();
        request.setOrderSn(orderSn);
        // The server is sent product ids only, collected in the order the dialog returned the
        // products.
        List<Integer> productIds = new ArrayList<>();
        for (ProductBean product : products) {
            productIds.add(product.getProduct_id());
        }
        request.setProductIds(productIds);
        // Any answer that arrives, whatever its content, reloads page 1 so the list shows the
        // order's new state; only a thrown error goes to showFailure.
        Observable.fromCallable(() -> RetrofitHelper.getHttpService().applyRefund(request).execute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(response -> loadPage(1), this::showFailure);
    }

    private void openContract(MyOrderEntity.ObjBean.ListBean order) {
        // Decided once, on the main thread, from the pay status the row had when it was tapped.
        boolean sign = order.getPay_status() == SMyOrderAdapter.WAITING_STUDENT_SIGN;
        Observable.fromCallable(() -> {
                    // While the student still has to sign, the server starts a signing and returns
                    // that page's URL; otherwise it returns the contract preview's URL. Either way
                    // the URL opens in the common web screen.
                    if (sign) {
                        OrderSignInitiateReq request = new OrderSignInitiateReq();
                        request.setOrderSn(order.getOrder_sn());
                        return RetrofitHelper.getHttpService().initiateContractSign(request).execute().body().getUrl();
                    }
                    OrderContractPreviewReq request = new OrderContractPreviewReq();
                    request.setOrderSn(order.getOrder_sn());
                    return RetrofitHelper.getHttpService().contractPreview(request).execute().body().getUrl();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(url -> CommonWebFragment.Companion.launchActivityFrom(this, url), this::showFailure);
    }

    /**
     * Every failure is logged, but only an ErrorResp carries a server message worth a toast; other
     * errors stay silent for the user.
     */
    private void showFailure(Throwable throwable) {
        YXTLog.e(TAG, "order request: " + throwable);
        if (throwable instanceof ErrorResp) {
            ToastUtil.showShort(this, ((ErrorResp) throwable).getMsg());
        }
    }

    /**
     * The extra keys are the ones the detail screen reads; this screen always passes an empty
     * action.
     */
    private void openDetail(String orderSn, String action) {
        ARouter.getInstance().build(ORDER_DETAIL_ROUTE)
                .withString(EXTRA_ORDER_SN, orderSn)
                .withString(EXTRA_ORDER_DETAIL_ACTION, action)
                .navigation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from payment, the address page or the detail: the orders as the server has
        // them now.
        if (adapter.getData().size() > 0) {
            // Reached only once rows exist. The first onResume, right after onCreate, finds the
            // list empty, so onCreate's own load is not repeated; a list that was empty is not
            // reloaded here either.
            loadPage(1);
        }
    }
}

/*
 * The order detail (route /app/MarketOrderDetailActivity), opened by the order list and by the
 * mall page's marketOrderDetail bridge with the order number (extra_order_sn) and the action that
 * led there (extra_order_detail_action, e.g. "refund" after the refund choice). The order is read
 * from the server's order list (HttpService.getMyOrder, page by page until its number turns up),
 * its shipping address from getAddressByOrderSn. It shows the status, the products, the delivery or
 * pick-up (with the logistics company, tracking number and time of a shipped order), the number (copied on a tap), the time and the money, and offers paying an unpaid order
 * (PayService, answered by the "pay succ detail" / "pay_fail_detail" broadcasts), changing the
 * address of an order with a physical product and opening the pick-up page of a voucher.
 */
package com.briretix.student.lib.mine.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.PayService;
import com.briretix.student.lib.databinding.OrderDetailLayoutBinding;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.util.TimeUtil;
import com.google.gson.Gson;

import java.util.List;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.global.FragmentContainerBuilder;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.StringResUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.MyOrderRequest;
import cn.briretix.yxt.http.api.request.OrderDetailRequest;
import cn.briretix.yxt.http.model.ProductBean;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.StringUtil;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * ARouter registers this activity under SMyOrderActivity.ORDER_DETAIL_ROUTE, so a lookup of that
 * path opens it.
 */
@Route(path = SMyOrderActivity.ORDER_DETAIL_ROUTE)
public class MarketOrderDetailActivity extends BaseActivity {

    private static final String TAG = "MarketOrderDetailActivity";
    private static final String EXTRA_ORDER_SN = "extra_order_sn";
    private static final String EXTRA_ORDER_DETAIL_ACTION = "extra_order_detail_action";
    /**
     * These screens are named by class string and opened through setClassName or
     * fragment_content_class.
     */
    private static final String ADDRESS_SCREEN = "com.briretix.student.lib.mine.order.address.ModifyAddressActivity";
    private static final String PICKUP_PAGE = "com.briretix.student.lib.mine.order.SVerifyPickupOrderFragment";
    /**
     * The page size findOrder asks for, so an order on page 3 costs three requests.
     */
    private static final int PAGE_SIZE = 20;

    private OrderDetailLayoutBinding binding;
    /**
     * Read from the intent and compared with each item through TextUtils.equals.
     */
    private String orderSn;
    /**
     * The order show last drew.
     */
    private MyOrderEntity.ObjBean.ListBean order;

    /**
     * The filter registers only two actions. "pay succ detail" toasts and reloads the order, and
     * the other one, "pay_fail_detail", toasts the buy error.
     */
    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("pay succ detail".equals(intent.getAction())) {
                ToastUtil.showShort(context, R.string.pay_success);
                load();
            } else {
                ToastUtil.showShort(context, R.string.buy_err);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OrderDetailLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        orderSn = getIntent().getStringExtra(EXTRA_ORDER_SN);
        // The action is only logged.
        YXTLog.i(TAG, "order " + orderSn + ", action " + getIntent().getStringExtra(EXTRA_ORDER_DETAIL_ACTION));
        binding.backRoot.setOnClickListener(v -> finish());
        binding.content.setLayoutManager(new LinearLayoutManager(this));
        // Copies orderSn from the intent, not the label text, and is used by both the icon and the
        // number.
        View.OnClickListener copy = v -> StringResUtil.copyTextToClipboard(this, TAG, orderSn);
        binding.ivCopy.setOnClickListener(copy);
        binding.orderNumber.setOnClickListener(copy);
        binding.payTv.setText(R.string.pay_order);
        binding.payOrderRl.setOnClickListener(v -> pay());
        binding.tvBottomChangeAddress.setText(R.string.modify_address);
        // The address screen receives the order number under the extra "consignee".
        binding.rlBottomChangeAddress.setOnClickListener(v ->
                startActivity(new Intent().setClassName(this, ADDRESS_SCREEN).putExtra("consignee", orderSn)));
        binding.ttPickupDetail.setText(R.string.order_pickup_detail);
        binding.llJumpPickupDetail.setOnClickListener(v -> new FragmentContainerBuilder(this)
                .putExtra("fragment_content_class", PICKUP_PAGE)
                .putExtra("no_title_bar", true)
                .putExtra("pickup_order_sn", orderSn)
                .start());
        IntentFilter filter = new IntentFilter("pay succ detail");
        filter.addAction("pay_fail_detail");
        // From TIRAMISU on, the registration must state whether it is exported. NOT_EXPORTED
        // limits it to this app's broadcasts, and older versions take no flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // First opened, or back from payment or the address page: the order as the server has it.
        load();
    }

    private void load() {
        // findOrder's blocking calls run on the io scheduler, and the result is shown on the main
        // thread. AutoDispose ends the subscription with the lifecycle. A missing order and a
        // network failure both end in the not-found toast.
        Observable.fromCallable(this::findOrder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::show, throwable -> {
                    YXTLog.e(TAG, "order " + orderSn + ": " + throwable);
                    ToastUtil.showShort(this, R.string.order_not_found);
                });
    }

    /** The order of the list pages whose number is orderSn. */
    private MyOrderEntity.ObjBean.ListBean findOrder() throws Exception {
        MyOrderRequest request = new MyOrderRequest();
        request.setPageSize(PAGE_SIZE);
        for (int page = 1; ; page++) {
            request.setPageNum(page);
            MyOrderEntity entity = new Gson().fromJson(
                    RetrofitHelper.getHttpService().getMyOrder(request).execute().body().string(), MyOrderEntity.class);
            List<MyOrderEntity.ObjBean.ListBean> list = entity.getObj() == null ? null : entity.getObj().getList();
            if (list == null || list.isEmpty()) {
                throw new IllegalStateException("no order " + orderSn);
            }
            for (MyOrderEntity.ObjBean.ListBean item : list) {
                if (TextUtils.equals(orderSn, item.getOrder_sn())) {
                    return item;
                }
            }
        }
    }

    /**
     * Every optional part's visibility is set again here, because show runs again after each
     * reload.
     */
    private void show(MyOrderEntity.ObjBean.ListBean order) {
        this.order = order;
        binding.orderStatusTv.setText(statusText(order));
        binding.orderNumber.setText(getString(R.string.order_number_label, order.getOrder_sn()));
        binding.orderCreateTime.setText(getString(R.string.order_time, TimeUtil.format(order.getDate_added(), TimeUtil.formatStringHMS)));
        // Adds up the product totals, in the same unit as money_paid. Totals 3000 and 2000 with
        // 4000 paid give an amount of 5000 and a visible discount row of 1000. When the paid sum
        // reaches the amount, the discount row is hidden.
        int amount = 0;
        for (ProductBean product : order.getProductList()) {
            amount += product.getTotal();
        }
        binding.orderAmount.setText(getString(R.string.order_amount_label, StringUtil.converMoneyToString(amount)));
        binding.orderDiscountRoot.setVisibility(amount > order.getMoney_paid() ? View.VISIBLE : View.GONE);
        binding.orderDiscount.setText(getString(R.string.order_discount_label, StringUtil.converMoneyToString(amount - order.getMoney_paid())));
        binding.orderRealPayments.setText(getString(R.string.order_real_payments_label, StringUtil.converMoneyToString(order.getMoney_paid())));
        // The row callback does nothing here.
        StudentProductAdapter<ProductBean> products = new StudentProductAdapter<>(this, () -> { });
        products.setPayment(order.getPayment_method());
        products.setItems(order.getProductList());
        binding.content.setAdapter(products);
        binding.llGroupStatus.setVisibility(order.getPay_status() == SMyOrderAdapter.IN_GROUP ? View.VISIBLE : View.GONE);
        binding.tvGroupStatus.setText(R.string.grouping);
        // The contract opens from the order list's row; no answer carries a consultant.
        binding.llContractTip.setVisibility(View.GONE);
        binding.rlBottomContract.setVisibility(View.GONE);
        binding.rlBottomViewLogistics.setVisibility(View.GONE);
        binding.cancleOrderRl.setVisibility(View.GONE);
        binding.courseConsultantRoot.setVisibility(View.GONE);
        binding.tvRemainder.setVisibility(View.GONE);
        binding.llPickupDetailPicked.setVisibility(View.GONE);
        // Shipping type 1 shows delivery and address, type 2 shows pick-up, and any other value
        // hides both. Type 1 with no logistics company shows the address but no tracking rows.
        boolean delivery = order.getShippingType() == 1;
        boolean shipped = delivery && !TextUtils.isEmpty(order.getLogisticsCompany());
        binding.llLogisticsCompany.setVisibility(shipped ? View.VISIBLE : View.GONE);
        binding.llLogisticsTrackingNumber.setVisibility(shipped ? View.VISIBLE : View.GONE);
        binding.llDeliveryTime.setVisibility(shipped ? View.VISIBLE : View.GONE);
        if (shipped) {
            binding.tvLogisticsCompany.setText(getString(R.string.order_logistics_company_label, order.getLogisticsCompany()));
            binding.tvLogisticsTrackingNumber.setText(getString(R.string.order_tracking_number_label, order.getTrackingNumber()));
            binding.tvDeliveryTime.setText(getString(R.string.order_delivery_time_label, TimeUtil.format(order.getDeliveryTime(), TimeUtil.formatStringHMS)));
        }
        boolean voucher = order.getShippingType() == 2;
        binding.llLogisticsOrPickup.setVisibility(delivery || voucher ? View.VISIBLE : View.GONE);
        binding.tvLogisticsOrPickup.setText(voucher ? R.string.order_pickup : R.string.order_delivery);
        binding.llLogisticsDetail.setVisibility(delivery ? View.VISIBLE : View.GONE);
        binding.llPositionDetail.setVisibility(delivery ? View.VISIBLE : View.GONE);
        binding.llPickupDetail.setVisibility(voucher ? View.VISIBLE : View.GONE);
        binding.llPickupType.setVisibility(View.GONE);
        binding.llPickupWorkTime.setVisibility(View.GONE);
        binding.llPickupPhoneNumber.setVisibility(View.GONE);
        // The pay button shows only for a waiting-pay order when the org has at least one
        // provider.
        List<String> providers = OrgSettingUtil.Companion.getInstance().getPayProvider();
        binding.payOrderRl.setVisibility(order.getPay_status() == SMyOrderAdapter.WAITING_PAY_ORDER
                && providers != null && !providers.isEmpty() ? View.VISIBLE : View.GONE);
        // True when any product has containRealItem 1.
        boolean real = false;
        for (ProductBean product : order.getProductList()) {
            real |= product.getContainRealItem() == 1;
        }
        // The address can be changed only for a finished order with a real product whose
        // extraStatus is not 1, the value statusText words as delivered.
        binding.rlBottomChangeAddress.setVisibility(real && order.getPay_status() == SMyOrderAdapter.FINISHI_ORDER
                && order.getExtraStatus() != 1 ? View.VISIBLE : View.GONE);
        // The address is fetched after each show of a delivery order. A failure is only logged and
        // leaves the earlier text in place.
        if (delivery) {
            loadAddress();
        }
    }

    private void loadAddress() {
        OrderDetailRequest request = new OrderDetailRequest();
        request.setOrderSn(orderSn);
        RetrofitHelper.getService().getAddressByOrderSn(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(address -> {
                    // A null or empty receiver or mobile fills the label with "".
                    binding.tvLogisticsUserName.setText(getString(R.string.order_receiver_label, TextUtils.isEmpty(address.getReceiver()) ? "" : address.getReceiver()));
                    binding.tvLogisticsUserPhoneNumber.setText(getString(R.string.order_mobile_label, TextUtils.isEmpty(address.getMobile()) ? "" : address.getMobile()));
                    binding.tvPositionDistricts.setText(address.getDistricts());
                    binding.tvPositionAddress.setText(address.getAddress());
                }, throwable -> YXTLog.e(TAG, "address of " + orderSn + ": " + throwable));
    }

    /** The status as the order list words it, less the row's buttons. */
    private String statusText(MyOrderEntity.ObjBean.ListBean order) {
        // A team order whose successTime is 0. This changes only the three refund wordings.
        boolean groupFailed = order.getTeamOrder() != null && order.getTeamOrder().getSuccessTime() == 0;
        // order_status 4 is checked before any pay status.
        if (order.getOrder_status() == 4) {
            return getString(R.string.drop_out);
        }
        switch (order.getPay_status()) {
            case SMyOrderAdapter.WAITING_PAY_ORDER:
                return getString(R.string.waiting_pay_order);
            case SMyOrderAdapter.WAITING_STUDENT_SIGN:
            // Both signing states read as paid when the contract is signed after payment, and as
            // waiting for payment otherwise.
            case SMyOrderAdapter.WAITING_ORG_SIGN:
                return getString(order.getContractSignType() == SMyOrderAdapter.CONTRACT_SIGN_TYPE_AFTER_PAY
                        ? R.string.payed_order : R.string.waiting_pay_order);
            case SMyOrderAdapter.CANCLE_ORDER:
                return getString(R.string.close_order);
            case SMyOrderAdapter.DELETE_ORDER:
                return getString(R.string.delete_order);
            case SMyOrderAdapter.FINISHI_ORDER:
                // A finished order reads as delivered when extraStatus is 1, or when it is a
                // type-2 order with a non-zero write-off type.
                boolean pickedUp = order.getShippingType() == 2 && order.getWriteOffInfo() != null
                        && order.getWriteOffInfo().getWriteOffType() != 0;
                return getString(order.getExtraStatus() == 1 || pickedUp ? R.string.delivered : R.string.payed_order);
            case SMyOrderAdapter.IN_GROUP:
                return getString(R.string.grouping);
            case SMyOrderAdapter.REFUND_SUCCESSFUL:
                return getString(groupFailed ? R.string.group_failed_refunded : R.string.refunded);
            case SMyOrderAdapter.REFUNDING:
                return getString(groupFailed ? R.string.group_failed_refunding : R.string.refunding);
            case SMyOrderAdapter.REFUND_FAILED:
                return getString(groupFailed ? R.string.group_failed_refund_failed : R.string.refund_failed);
            case SMyOrderAdapter.REQUEST_REFUND:
                return getString(R.string.refund_request);
            default:
                // An unknown pay status leaves the status text empty.
                return "";
        }
    }

    private void pay() {
        List<String> providers = OrgSettingUtil.Companion.getInstance().getPayProvider();
        // WeChat is chosen only when the providers include it and exclude Alipay. Everything else
        // uses Alipay, including a null list or one holding both.
        int type = providers != null && providers.contains(PayService.WECHAT_PAY) && !providers.contains(PayService.ALIPAY_PAY)
                ? PayService.WECHAT_PAY_TYPE : PayService.ALI_PAY_TYPE;
        // The outcome comes back through the two broadcasts that payReceiver listens for.
        new PayService().payOrder(type, orderSn, this, true);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}

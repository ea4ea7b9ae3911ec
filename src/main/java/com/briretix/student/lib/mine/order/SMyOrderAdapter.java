/*
 * Binds a list of order records to RecyclerView rows, each showing the order time, a status label,
 * up to three products in a nested list, a price and points line, and a set of action buttons.
 * onBindViewHolder picks the status text and which buttons are visible from the order status, the
 * pay status, the contract sign type and the delivery fields. A refundable order and the
 * adapter-wide pickup flag then override those buttons. Every button and every product tap reports
 * back through one ClickListener as a row position plus the id of the view pressed, so the host
 * decides what each action does.
 */
package com.briretix.student.lib.mine.order;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.model.ProductBean;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MyOrderEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own View.OnClickListener for the buttons of every row; each button's row position
 * travels in its R.id.tag_position tag, which is set during binding.
 */
public class SMyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * Backing list, handed out by reference through getData; its order defines the positions sent
     * to the listener.
     */
    public  ArrayList<MyOrderEntity.ObjBean.ListBean> dataList = new ArrayList<>();
    /**
     * Host callback; onClick calls it without a null check, so setListener must be called before a
     * row button can be pressed.
     */
    ClickListener mlistener;
    /**
     * Values compared with getPay_status() in onBindViewHolder; the order-status test there uses
     * the literal 4 rather than these names.
     */
    public static final int WAITING_PAY_ORDER=0;
    public static final int SHIPPED = 1;//发货
    public static final int CANCLE_ORDER = 2;//取消
    public static final int DELETE_ORDER = 3;//删除
    public static final int DROP_OUT = 4;//退课
    /**
     * Values compared with getContractSignType(): 1 means the contract is signed before payment
     * and 2 means after.
     */
    public static final int CONTRACT_SIGN_TYPE_NONE = 0;//无合同
    public static final int CONTRACT_SIGN_TYPE_BEFORE_PAY = 1;//支付前签署
    public static final int CONTRACT_SIGN_TYPE_AFTER_PAY = 2;//支付后签署
    public static final int FINISHI_ORDER = 10;//10、订单完成
    public static final int IN_GROUP = 9;//9、拼团中
    public static final int REFUND_SUCCESSFUL = 11;//11、退款成功
    public static final int REFUNDING = 12;//12、退款中
    public static final int REFUND_FAILED = 13;//13、退款失败
    public static final int REQUEST_REFUND = 14;//14、申请退款
    public static final int WAITING_STUDENT_SIGN = 15;//15、待学员签约
    public static final int WAITING_ORG_SIGN = 16;//16、待机构签约

    private Context mContext;
    /**
     * Reassigned on every bind, so it refers only to the product adapter of the row bound last;
     * each row's nested list keeps its own instance.
     */
    private StudentProductAdapter mStudentProductAdapter;
    /**
     * When true, every row shows the pickup button, and the refund button that a refundable order
     * would show stays hidden.
     */
    private Boolean mPickupFlag = false;

    public SMyOrderAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends rather than replaces, so a refresh needs clearData first; the notifyDataSetChanged
     * here is what makes the earlier clear visible too.
     */
    public void setData(List<MyOrderEntity.ObjBean.ListBean> list){
        dataList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, not a copy, so edits made through it show in the adapter at the next
     * notify.
     */
    public ArrayList<MyOrderEntity.ObjBean.ListBean> getData(){
        return dataList;
    }
    /**
     * Empties the list without notifying RecyclerView; setData or another notify must follow so
     * the rows on screen match the data.
     */
    public void clearData(){
        dataList.clear();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is never consulted.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.my_order_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final MyOrderEntity.ObjBean.ListBean bean = dataList.get(position);
        // A null entry skips binding entirely.
        if (bean == null)
            return;
        //资源处理
        mStudentProductAdapter = new StudentProductAdapter(mContext,new ProductDetailListener(position));
        // A new product adapter is created on each bind with a ProductDetailListener holding this
        // position, so a product tap reports R.id.content for this row; it receives the payment
        // method before it receives the items.
        mStudentProductAdapter.setPayment(bean.getPayment_method());
        myViewHolder.content.setAdapter(mStudentProductAdapter);
        List<ProductBean> productLists = bean.getProductList();
        // Rows show at most three products. When ObjectUtils.isOutOfBounds reports the list as out
        // of bounds for 3, the whole list is used; otherwise only its first three entries are
        // used. For example, five products show three, and the detail link below appears because
        // the size is over 3.
        if (ObjectUtils.isOutOfBounds(productLists,3)){
            mStudentProductAdapter.setItems(productLists);
        }else{
            List<ProductBean> product_three_list = productLists.subList(0,3);
            mStudentProductAdapter.setItems(product_three_list);
        }
        //资源处理 结束

        if (mPickupFlag){
            // The pickup button follows the adapter-wide flag on every row.
            myViewHolder.tvPickupOrder.setVisibility(View.VISIBLE);
        }else{
            myViewHolder.tvPickupOrder.setVisibility(View.GONE);
        }
        // The more-products link appears only when products were cut off above, that is, when
        // there are more than three.
        myViewHolder.productDetail.setVisibility(productLists != null && productLists.size() > 3 ? View.VISIBLE : View.GONE);
        // Modify-address and logistics start hidden on every bind because holders are reused; only
        // the completed and refund-request branches switch them back on.
        myViewHolder.tvModifyAddress.setVisibility(View.GONE);
        myViewHolder.tvViewLogistics.setVisibility(View.GONE);
        myViewHolder.itemView.setVisibility(View.VISIBLE);
        myViewHolder.deleteOrder.setText(myViewHolder.deleteOrderText);
        //设置订单时间
        String date = String.format(mContext.getString(R.string.order_time), TimeUtil.format(bean.getDate_added(),TimeUtil.formatStringHMS));
        // Fills the order_time format string with getDate_added() rendered through
        // TimeUtil.formatStringHMS.
        myViewHolder.orderTime.setText(date);
        // On phones both header texts are set to 12 (setTextSize(float) takes sp); on pads the
        // size from the layout is kept.
        if (!DeviceUtil.isPad()){
            myViewHolder.orderTime.setTextSize(12);
            myViewHolder.orderStatus.setTextSize(12);
        }
        // The contract button starts hidden; only the pay-status branches that need it turn it on.
        myViewHolder.tvContract.setVisibility(View.GONE);

        //设置订单状态
        if (bean.getOrder_status() == 4/*退课*/) {
            // Order status 4 is tested before any pay status. A row in that state shows the
            // drop-out label with no cancel, pay or delete button, whatever its pay status is.
            myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.drop_out));
            myViewHolder.cancleOrder.setVisibility(View.GONE);
            myViewHolder.instanlyPay.setVisibility(View.GONE);
            myViewHolder.deleteOrder.setVisibility(View.GONE);
            myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
        } else {
            // Each pay-status branch sets the status text and the cancel, pay and delete buttons;
            // the status colour is the same alert red in every branch.
            int payStatus = bean.getPay_status();
            myViewHolder.orderStatus.setText("");
            myViewHolder.cancleOrder.setVisibility(View.GONE);
            myViewHolder.instanlyPay.setVisibility(View.GONE);
            myViewHolder.deleteOrder.setVisibility(View.GONE);
            if (payStatus == WAITING_PAY_ORDER/* 支付 未支付订单*/) {
                // For an unpaid order, the pay button appears only when OrgSettingUtil reports at
                // least one pay provider; cancel stays available either way.
                List<String> payList = OrgSettingUtil.Companion.getInstance().getPayProvider();
                if (payList == null || payList.size() == 0){//未配置支付方式 隐藏立即支付
                    myViewHolder.instanlyPay.setVisibility(View.GONE);
                    myViewHolder.cancleOrder.setVisibility(View.VISIBLE);
                }else{
                    myViewHolder.instanlyPay.setText(mContext.getString(R.string.pay_order));
                    myViewHolder.instanlyPay.setVisibility(View.VISIBLE);
                    myViewHolder.cancleOrder.setVisibility(View.VISIBLE);
                }
                myViewHolder.deleteOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
                //设置合同按钮显示
                if (bean.getContractSignType() == CONTRACT_SIGN_TYPE_BEFORE_PAY){
                    // A contract signed before payment can be viewed while the order waits for
                    // payment; other sign types keep the button hidden.
                    myViewHolder.tvContract.setVisibility(View.VISIBLE);
                    myViewHolder.tvContract.setText(mContext.getString(R.string.view_contract));
                    myViewHolder.tvContract.setBackgroundResource(R.drawable.order_corner_red_bg);
                }else{
                    myViewHolder.tvContract.setVisibility(View.GONE);
                }
            } else if(payStatus == WAITING_STUDENT_SIGN){//待学员签约
                // While the student still has to sign, the contract button becomes a yellow sign
                // button and paying is hidden. With sign type 1, payment still follows the
                // signing, so the row reads as awaiting payment and can be cancelled. Any other
                // sign type reads as paid and cannot be cancelled.
                myViewHolder.instanlyPay.setVisibility(View.GONE);
                //设置合同按钮显示
                myViewHolder.tvContract.setVisibility(View.VISIBLE);
                myViewHolder.tvContract.setText(mContext.getString(R.string.sign_contract));
                myViewHolder.tvContract.setBackgroundResource(R.drawable.order_corner_contract_yellow_bg);
                if (bean.getContractSignType() == CONTRACT_SIGN_TYPE_BEFORE_PAY){//支付前签署
                    myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
                    myViewHolder.cancleOrder.setVisibility(View.VISIBLE);
                }else{//支付后签署
                    myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.payed_order));
                    myViewHolder.cancleOrder.setVisibility(View.GONE);
                }
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
                myViewHolder.deleteOrder.setVisibility(View.GONE);
            }else if (payStatus == WAITING_ORG_SIGN){
                if (bean.getContractSignType() == CONTRACT_SIGN_TYPE_BEFORE_PAY) {
                    // Same pay-provider check as the unpaid branch: with no provider, only cancel
                    // is offered.
                    List<String> payList1 = OrgSettingUtil.Companion.getInstance().getPayProvider();
                    if (payList1 == null || payList1.size() == 0){//未配置支付方式 隐藏立即支付
                        myViewHolder.instanlyPay.setVisibility(View.GONE);
                        myViewHolder.cancleOrder.setVisibility(View.VISIBLE);
                    }else{
                        myViewHolder.instanlyPay.setText(mContext.getString(R.string.pay_order));
                        myViewHolder.instanlyPay.setVisibility(View.VISIBLE);
                        myViewHolder.cancleOrder.setVisibility(View.VISIBLE);
                    }
                    myViewHolder.tvContract.setVisibility(View.GONE);
                    myViewHolder.deleteOrder.setVisibility(View.GONE);
                    myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
                    myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
                }else{
                    myViewHolder.instanlyPay.setVisibility(View.GONE);
                    //设置合同按钮显示
                    myViewHolder.tvContract.setVisibility(View.VISIBLE);
                    myViewHolder.tvContract.setText(mContext.getString(R.string.view_contract));
                    myViewHolder.tvContract.setBackgroundResource(R.drawable.order_corner_red_bg);
                    if (bean.getContractSignType() == CONTRACT_SIGN_TYPE_AFTER_PAY){
                        myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.payed_order));
                    }else {
                        myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.waiting_pay_order));
                    }
                    myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
                    myViewHolder.cancleOrder.setVisibility(View.GONE);
                    myViewHolder.deleteOrder.setVisibility(View.GONE);
                }
            }else if (payStatus == CANCLE_ORDER/* 关闭*/) {
                // A closed order offers only the delete button.
                myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.close_order));
                myViewHolder.deleteOrder.setVisibility(View.VISIBLE);
                myViewHolder.instanlyPay.setVisibility(View.GONE);
                myViewHolder.cancleOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
            }else if (payStatus == DELETE_ORDER/*删除*/) {
                // A deleted order hides the whole row view, so the status text set after this line
                // is never seen.
                myViewHolder.itemView.setVisibility(View.GONE);
                myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.delete_order));
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
            }else if(payStatus == FINISHI_ORDER/**订单完成*/){
                if (bean.getExtraStatus() == 1/**已交付*/){
                    myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.delivered));
                    if (OrgSettingUtil.Companion.getInstance().isManyDeliverGood() && isShowModifyAddressBtn(bean)){//开启了多交付 && 交易权益中带实物商品
                        myViewHolder.tvModifyAddress.setVisibility(View.VISIBLE);
                    }
                    //判断物流
                    if (bean.getShippingType() == 1){//物流发货
                        myViewHolder.tvViewLogistics.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Shipping type 2 with a non-zero write-off type also reads as delivered;
                    // because of the &&, getWriteOffInfo() is read only for type 2. All other
                    // completed orders read as paid and offer a change of address when they hold a
                    // physical product.
                    if (bean.getShippingType() == 2/**电子卡券*/ && bean.getWriteOffInfo().getWriteOffType()/**核销方式*/ != 0){
                        myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.delivered));//电子卡券物品类型 到店核销已交付
                    }else{
                        myViewHolder.orderStatus.setText(mContext.getResources().getString(R.string.payed_order));
                        if (isShowModifyAddressBtn(bean)){
                            myViewHolder.tvModifyAddress.setVisibility(View.VISIBLE);
                        }
                    }
                }
                //设置合同
                if (bean.getContractSignType() == CONTRACT_SIGN_TYPE_BEFORE_PAY || bean.getContractSignType() == CONTRACT_SIGN_TYPE_AFTER_PAY){
                    // Reached for either contract sign type 1 or 2, so any contracted order can
                    // view its contract once complete; type 0 leaves the button hidden.
                    myViewHolder.tvContract.setVisibility(View.VISIBLE);
                    myViewHolder.tvContract.setText(mContext.getString(R.string.view_contract));
                    myViewHolder.tvContract.setBackgroundResource(R.drawable.order_corner_red_bg);
                }
                myViewHolder.cancleOrder.setVisibility(View.GONE);
                myViewHolder.instanlyPay.setVisibility(View.GONE);
                myViewHolder.deleteOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
            }else if (payStatus == IN_GROUP/*拼团中*/){
                myViewHolder.orderStatus.setText(mContext.getString(R.string.grouping));
                myViewHolder.cancleOrder.setVisibility(View.GONE);
                myViewHolder.instanlyPay.setVisibility(View.VISIBLE);
                myViewHolder.deleteOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));

                myViewHolder.instanlyPay.setText(mContext.getString(R.string.share_group));
            }else if(payStatus == REFUND_SUCCESSFUL/*退款成功*/){
                // A team order with a success time of 0 picks the group-failed wording of the
                // refund text, while a null team order uses the plain wording. The same test
                // repeats for the refunding and refund-failed states.
                if ((bean.getTeamOrder() != null) && bean.getTeamOrder().getSuccessTime() == 0){//拼团退款成功 拼团失败退款
                    myViewHolder.orderStatus.setText(mContext.getString(R.string.group_failed_refunded));
                }else{
                    myViewHolder.orderStatus.setText(mContext.getString(R.string.refunded));
                }
                myViewHolder.cancleOrder.setVisibility(View.GONE);
                myViewHolder.instanlyPay.setVisibility(View.GONE);
                myViewHolder.deleteOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
            }else if(payStatus == REFUNDING/*退款中*/){
                if ((bean.getTeamOrder() != null) && bean.getTeamOrder().getSuccessTime() == 0){//拼团 正在退款  拼团失败退款中
                    myViewHolder.orderStatus.setText(mContext.getString(R.string.group_failed_refunding));
                }else{
                    myViewHolder.orderStatus.setText(mContext.getString(R.string.refunding));
                }
                myViewHolder.cancleOrder.setVisibility(View.GONE);
                myViewHolder.instanlyPay.setVisibility(View.GONE);
                myViewHolder.deleteOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
            }else if(payStatus == REFUND_FAILED/*退款失败*/){
                if ((bean.getTeamOrder() != null) && bean.getTeamOrder().getSuccessTime() == 0){//拼团失败 发起退款失败
                    myViewHolder.orderStatus.setText(mContext.getString(R.string.group_failed_refund_failed));
                }else{
                    myViewHolder.orderStatus.setText(mContext.getString(R.string.refund_failed));
                }
                myViewHolder.cancleOrder.setVisibility(View.GONE);
                myViewHolder.instanlyPay.setVisibility(View.GONE);
                myViewHolder.deleteOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
            }else if(payStatus == REQUEST_REFUND/* 申请退款 */){
                myViewHolder.orderStatus.setText(mContext.getString(R.string.refund_request));
                myViewHolder.cancleOrder.setVisibility(View.GONE);
                myViewHolder.instanlyPay.setVisibility(View.GONE);
                myViewHolder.deleteOrder.setVisibility(View.GONE);
                myViewHolder.orderStatus.setTextColor(mContext.getColor(R.color.color_alert_red));
                if (isShowModifyAddressBtn(bean)){
                    myViewHolder.tvModifyAddress.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs after the status branches and overrides them. A refundable order turns the delete
        // button into a refund-request button, hides it again while the pickup flag is set, and
        // removes pay and cancel.
        if (bean.isOrderCanRefund()){
            myViewHolder.deleteOrder.setText(mContext.getString(R.string.refund_request));
            if (mPickupFlag){
                myViewHolder.deleteOrder.setVisibility(View.GONE);
            }else {
                myViewHolder.deleteOrder.setVisibility(View.VISIBLE);
            }
            myViewHolder.instanlyPay.setVisibility(View.GONE);
            myViewHolder.cancleOrder.setVisibility(View.GONE);
        }
        //设置支付金额
        if (bean.getPayment_method() != null){
            // Only a payment method whose text begins with TCOIN (indexOf == 0) shows the coin
            // amount; every other method shows the money paid with a ¥ sign, as does a null method
            // in the else at the end.
            if (bean.getPayment_method().indexOf("TCOIN") == 0){
                int tcoin = bean.getTcoin_amount();
                int points = bean.getPoints();
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                // The coin text is the converted amount followed by the t_coin label, and only the
                // label is shrunk to 12sp converted to pixels.
                priceBuilder.append(StringUtil.converMoneyToString(tcoin))
                        .append(getTextPartTextSize(mContext.getResources().getString(R.string.t_coin),mContext.getResources().getString(R.string.t_coin), ViewUtil.sp2px(mContext,12)));
                // With no coins paid but points used, only the points show and the price is blank;
                // with neither coins nor points, the zero coin price shows.
                if (tcoin <= 0){//T币支付不大于0
                    if (points == 0){
                        myViewHolder.orderPrice.setText(priceBuilder);
                        myViewHolder.tv_jifen.setText("");
                    }else {
                        myViewHolder.orderPrice.setText("");
                        myViewHolder.tv_jifen.setText(getTextPartTextSize(points + mContext.getResources().getString(R.string.my_record),mContext.getResources().getString(R.string.my_record),ViewUtil.sp2px(mContext,12)));
                    }
                }else{
                    // When coins and points are both used, both show, and the points text gets a
                    // small "+" in front.
                    if (points == 0){
                        myViewHolder.orderPrice.setText(priceBuilder);
                        myViewHolder.tv_jifen.setText("");
                    }else {
                        myViewHolder.orderPrice.setText(priceBuilder);
                        SpannableStringBuilder jifenBuilder = new SpannableStringBuilder();
                        jifenBuilder.append(getTextPartTextSize("+","+", ViewUtil.sp2px(mContext,12))).append(getTextPartTextSize(points + mContext.getResources().getString(R.string.my_record),mContext.getResources().getString(R.string.my_record), ViewUtil.sp2px(mContext,12)));
                        myViewHolder.tv_jifen.setText(jifenBuilder);
                    }
                }

            }else{
                int pay = bean.getMoney_paid();
                int points = bean.getPoints();
                // With nothing paid and no points, the raw value shows: a pay of 0 gives "¥0",
                // with only the ¥ shrunk. With nothing paid but points used, the price is blank
                // and only the points show.
                if (pay <= 0){//支付金额不大于0
                    if (points == 0){
                        myViewHolder.orderPrice.setText(getTextPartTextSize("¥"+pay,"¥", ViewUtil.sp2px(mContext,12)));
                        myViewHolder.tv_jifen.setText("");
                    }else {
                        myViewHolder.orderPrice.setText("");
                        myViewHolder.tv_jifen.setText(getTextPartTextSize(points + mContext.getResources().getString(R.string.my_record),mContext.getResources().getString(R.string.my_record),ViewUtil.dp2px(mContext,12)));
                    }
                }else{
                    String moneyPiad = StringUtil.converMoneyToString(pay);
                    SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                    priceBuilder.append(getTextPartTextSize("¥","¥", ViewUtil.sp2px(mContext,12)));
                    // Only the part from the first dot onward is shrunk. If converMoneyToString
                    // gave "12.50", the pattern is ".50", so "12" keeps the view's size and ".50"
                    // is drawn at 12sp. With no dot the pattern is empty and no digits are singled
                    // out.
                    priceBuilder.append(getTextPartTextSize(moneyPiad,moneyPiad.contains(".")?moneyPiad.substring(moneyPiad.indexOf(".")):"", ViewUtil.sp2px(mContext,12)));
                    if (points == 0){
                        myViewHolder.orderPrice.setText(priceBuilder);
                        myViewHolder.tv_jifen.setText("");
                    }else {
                        myViewHolder.orderPrice.setText(priceBuilder);
                        SpannableStringBuilder jifenBuilder = new SpannableStringBuilder();
                        jifenBuilder.append(getTextPartTextSize("+","+", ViewUtil.sp2px(mContext,12))).append(getTextPartTextSize(points + mContext.getResources().getString(R.string.my_record),mContext.getResources().getString(R.string.my_record), ViewUtil.sp2px(mContext,12)));
                        myViewHolder.tv_jifen.setText(jifenBuilder);
                    }
                }
            }

        }else {
            // A null payment method takes the same money path as the non-coin branch above, with
            // the same zero, points and decimal handling.
            int pay = bean.getMoney_paid();
            int points = bean.getPoints();
            if (pay <= 0){//支付金额不大于0
                if (points == 0){
                    myViewHolder.orderPrice.setText(getTextPartTextSize("¥"+pay,"¥", ViewUtil.sp2px(mContext,12)));
                    myViewHolder.tv_jifen.setText("");
                }else {
                    myViewHolder.orderPrice.setText("");
                    myViewHolder.tv_jifen.setText(getTextPartTextSize(points + mContext.getResources().getString(R.string.my_record),mContext.getResources().getString(R.string.my_record), ViewUtil.dp2px(mContext,12)));
                }
            }else{
                String moneyPiad = StringUtil.converMoneyToString(pay);
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                priceBuilder.append(getTextPartTextSize("¥","¥", ViewUtil.sp2px(mContext,12)));
                priceBuilder.append(getTextPartTextSize(moneyPiad,moneyPiad.contains(".")?moneyPiad.substring(moneyPiad.indexOf(".")):"", ViewUtil.sp2px(mContext,12)));
                if (points == 0){
                    myViewHolder.orderPrice.setText(priceBuilder);
                    myViewHolder.tv_jifen.setText("");
                }else {
                    myViewHolder.orderPrice.setText(priceBuilder);
                    SpannableStringBuilder jifenBuilder = new SpannableStringBuilder();
                    jifenBuilder.append(getTextPartTextSize("+","+", ViewUtil.sp2px(mContext,12))).append(getTextPartTextSize(points + mContext.getResources().getString(R.string.my_record),mContext.getResources().getString(R.string.my_record), ViewUtil.sp2px(mContext,12)));
                    myViewHolder.tv_jifen.setText(jifenBuilder);
                }
            }
        }
        // Listeners and position tags are set again on every bind so that a reused holder reports
        // the position it shows now; onClick reads the tag back.
        myViewHolder.itemView.setOnClickListener(this);
        myViewHolder.cancleOrder.setOnClickListener(this);
        myViewHolder.instanlyPay.setOnClickListener(this);
        myViewHolder.deleteOrder.setOnClickListener(this);
        myViewHolder.tvPickupOrder.setOnClickListener(this);
        myViewHolder.tvModifyAddress.setOnClickListener(this);
        myViewHolder.tvViewLogistics.setOnClickListener(this);
        myViewHolder.tvContract.setOnClickListener(this);
        myViewHolder.root.setOnClickListener(this);
        myViewHolder.productDetail.setOnClickListener(this);

        myViewHolder.cancleOrder.setTag(R.id.tag_position, position);
        myViewHolder.instanlyPay.setTag(R.id.tag_position, position);
        myViewHolder.deleteOrder.setTag(R.id.tag_position, position);
        myViewHolder.tvModifyAddress.setTag(R.id.tag_position, position);
        myViewHolder.tvViewLogistics.setTag(R.id.tag_position, position);
        myViewHolder.tvPickupOrder.setTag(R.id.tag_position, position);
        myViewHolder.tvContract.setTag(R.id.tag_position, position);
        myViewHolder.root.setTag(R.id.tag_position, position);
        myViewHolder.productDetail.setTag(R.id.tag_position, position);
    }

    /**
     * Returns true as soon as one product has getContainRealItem() == 1, and it expects
     * getProductList() to be non-null. For example, flags 0, 1, 0 stop at the second product and
     * return true, while an empty list returns false.
     */
    private boolean isShowModifyAddressBtn(MyOrderEntity.ObjBean.ListBean orderInfo){
        boolean isHaveContainRealProduct = false;
        for (int j = 0; j < orderInfo.getProductList().size(); j++) {
            if (orderInfo.getProductList().get(j).getContainRealItem() == 1) {//只要有实物商品 就可以修改地址
                isHaveContainRealProduct = true;
                break;
            }
        }
        return isHaveContainRealProduct;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Replaces any earlier listener; the same instance serves button clicks and product taps.
     */
    public void setListener(ClickListener listener){
        this.mlistener = listener;
    }

    /**
     * Passes the pressed view's id on unchanged, together with the row position taken from the tag
     * set in onBindViewHolder; ids that match no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancle_order_tv:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.cancle_order_tv);
                break;
            case R.id.delete_order_tv:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.delete_order_tv);
                break;
            case R.id.instanly_pay:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.instanly_pay);
                break;
            case R.id.pickup_order:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.pickup_order);
                break;
            case R.id.tv_modify_address:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.tv_modify_address);
                break;
            case R.id.tv_contract:
                // Only the contract button goes through ViewUtil.disallowClick before the
                // callback.
                ViewUtil.disallowClick(view);
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.tv_contract);
                break;
            case R.id.tv_view_logistics:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.tv_view_logistics);
                break;
            case R.id.product_detail:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.product_detail);
                break;
            case R.id.root:
                mlistener.onClick((Integer) view.getTag(R.id.tag_position),R.id.root);
                break;
            default:
                break;
        }
    }

    /**
     * Inner, non-static class, so it can reach mContext for the nested list's layout manager;
     * views are looked up once per holder and reused across binds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout root;
        private TextView orderStatus;
        private TextView orderTime;
        private TextView cancleOrder;
        private TextView deleteOrder;
        private TextView instanlyPay;
        private TextView orderPrice;
        private TextView tv_jifen;
        private RecyclerView content;
        private TextView tvPickupOrder;
        private TextView tvModifyAddress;
        private TextView tvViewLogistics;
        private TextView tvContract;
        private TextView productDetail;
        private CharSequence deleteOrderText;

        public MyViewHolder(View itemView){
            super(itemView);
            root=(LinearLayout) itemView.findViewById(R.id.root);
            orderStatus = (TextView)itemView.findViewById(R.id.order_status_tv);
            orderTime = (TextView)itemView.findViewById(R.id.order_time_tv);
            cancleOrder = (TextView)itemView.findViewById(R.id.cancle_order_tv);
            deleteOrder = (TextView)itemView.findViewById(R.id.delete_order_tv);
            deleteOrderText = deleteOrder.getText();
            instanlyPay = (TextView)itemView.findViewById(R.id.instanly_pay);
            orderPrice = (TextView)itemView.findViewById(R.id.order_price);
            // The points text lives in the view with the id price_unit.
            tv_jifen = (TextView)itemView.findViewById(R.id.price_unit );
            content=(RecyclerView)itemView.findViewById(R.id.content);
            productDetail = (TextView) itemView.findViewById(R.id.product_detail);
            tvModifyAddress = (TextView)itemView.findViewById(R.id.tv_modify_address);
            tvViewLogistics = (TextView)itemView.findViewById(R.id.tv_view_logistics);
            tvPickupOrder = (TextView)itemView.findViewById(R.id.pickup_order);
            tvContract = (TextView)itemView.findViewById(R.id.tv_contract);
            // The nested product list uses a LinearLayoutManager in its default vertical
            // orientation.
            content.setLayoutManager(new LinearLayoutManager(mContext));
        }
    }
    /**
     * Receives the row position and the id of the clicked view: one of the button ids from
     * onClick, or R.id.content for a product tap.
     */
    public interface ClickListener{
        public void onClick(int position,int viewId);
    }

    /**
     * Returns source with the first occurrence of patitern set to size pixels (AbsoluteSizeSpan
     * with dip false), which is why callers pass sp2px values; the rest keeps the TextView's size.
     * An absent pattern gives indexOf -1 and an unstyled string. For example, ("+", "+", 36) spans
     * index 0 to 1.
     */
    public static SpannableString getTextPartTextSize(String source,String patitern,int size){
        int start = source.indexOf(patitern);
        SpannableString ss = new SpannableString(source);
        if (start >= 0){
            ss.setSpan(new AbsoluteSizeSpan(size,false),start,(start + patitern.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Ties a product tap in a row's nested list back to that row's position, fixed when the row
     * was bound; unlike onClick, it returns quietly when mlistener is null.
     */
    private class ProductDetailListener implements StudentProductAdapter.OnItemClickListener{
        private int position;

        public ProductDetailListener(int position){
            this.position = position;
        }
        @Override
        public void onItemClick() {
            if (mlistener == null)
                return;
            mlistener.onClick(position, R.id.content);
        }
    }

    /**
     * Boxed Boolean; onBindViewHolder unboxes it in if (mPickupFlag), so it must never be set to
     * null.
     */
    public Boolean getmPickupFlag() {
        return mPickupFlag;
    }

    /**
     * Applies only to rows bound after the call; rows already on screen change only when they are
     * rebound or notified.
     */
    public void setmPickupFlag(Boolean mPickupFlag) {
        this.mPickupFlag = mPickupFlag;
    }
}

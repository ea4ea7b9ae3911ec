/*
 * Part of the backend stand-in (see StubServer): the user's mall orders and their shipping
 * address, and the payment pages the app asks (PayService). Payment stays in force: the stand-in
 * opens a payment request for an unpaid order but never reports it paid (checkpay answers status
 * 2, not paid), so no order becomes paid through it. A refund asked for some products of a
 * refundable order puts the order in "refund requested" (pay status 14) and those products out of
 * refund; an order with a contract has a contract page (its number made at the first ask), and an
 * order waiting for the student's signature gets the signing page of it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class OrderApi implements Api {

    static final int PAY_STATUS_UNPAID = 0;
    /** An order paid and not yet delivered (blocks account deactivation). */
    static final int STATUS_PAID_UNFINISHED = 1;
    /** PayService.errorDialog: the order was paid already. */
    static final int PAY_REPEAT = 1;
    /** checkpay status: 1 waiting, 2 failed / not paid, 3 paid. */
    static final int CHECK_NOT_PAID = 2;
    static final int PAY_STATUS_REQUEST_REFUND = 14;
    static final int PAY_STATUS_WAITING_STUDENT_SIGN = 15;

    @Override
    public void register(Routes routes) {
        routes.add("/yxt/servlet/mall/order/student/list", this::orders);
        routes.add("/api/getAddressByOrderSn", this::address);
        routes.add("/api/updateAddress", this::updateAddress);
        routes.add("/yxt/servlet/mall/order/student/refund", this::refund);
        routes.add("/mallgo/tk/contract/preview", call -> contractPage(call, false));
        routes.add("/mallgo/tk/contract/sign/initiate", call -> contractPage(call, true));
        routes.add("/mallgo/tk/contract/page", this::contract);
        routes.add("/briretix_mall/payment.jsp", this::payment);
        routes.add("/briretix_mall/pay/checkpay.do", this::checkPay);
        routes.add("/api/getPayWxMiniId", call -> {
            call.user();
            JsonObject answer = new JsonObject();
            answer.addProperty("miniId", "");
            return Api.ok(answer);
        });
    }

    static JsonObject order(Call call, JsonObject user) {
        String orderSn = call.str("orderSn");
        JsonObject order = orderSn == null ? null : call.state().find("orders", "order_sn", orderSn);
        if (order == null || order.get("userId").getAsLong() != ClassApi.myId(user)) {
            throw new Call.Refused(Call.NOT_FOUND, "订单不存在");
        }
        return order;
    }

    /** MyOrderEntity: the user's orders, newest first, one page (pageNum from 1), optionally by order_status. */
    private Object orders(Call call) {
        JsonObject user = call.user();
        int status = call.integer("status", -1);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : call.state().findAll("orders", "userId", ClassApi.myId(user))) {
            JsonObject order = item.getAsJsonObject();
            if (status < 0 || order.get("order_status").getAsInt() == status) {
                found.add(order);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("date_added").getAsLong(), a.get("date_added").getAsLong()));
        int pageNum = Math.max(1, call.integer("pageNum", 1));
        int pageSize = Math.max(1, call.integer("pageSize", 20));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(found.size(), pageNum * pageSize); i++) {
            // the product an order is shared by: its first one
            JsonObject order = found.get(i).deepCopy();
            JsonArray products = order.has("productList") ? order.getAsJsonArray("productList") : new JsonArray();
            if (products.size() > 0) {
                for (String field : new String[]{"product_id", "product_name", "product_img"}) {
                    order.add(field, products.get(0).getAsJsonObject().get(field));
                }
            }
            list.add(order);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("total", found.size());
        return Api.ok(answer);
    }

    private Object address(Call call) {
        JsonObject order = order(call, call.user());
        JsonObject answer = order.has("shipping") && order.get("shipping").isJsonObject()
                ? order.getAsJsonObject("shipping").deepCopy() : new JsonObject();
        answer.add("orderSn", order.get("order_sn"));
        return Api.ok(answer);
    }

    /** Changes the shipping address of an order not shipped yet (shippingType 1 = delivery). */
    private Object updateAddress(Call call) {
        JsonObject order = order(call, call.user());
        if (order.get("order_status").getAsInt() > STATUS_PAID_UNFINISHED) {
            throw new Call.Refused(Call.FORBIDDEN, "订单已发货，不能修改地址");
        }
        JsonObject shipping = new JsonObject();
        for (String field : new String[]{"receiver", "mobile", "districts", "address"}) {
            shipping.addProperty(field, call.need(field));
        }
        order.add("shipping", shipping);
        return Api.ok(null);
    }

    /** OrderRefundRequest {orderSn, productIds}: only products the order lets refund. */
    private Object refund(Call call) {
        JsonObject order = order(call, call.user());
        JsonArray ids = call.arr("productIds");
        if (!order.has("orderCanRefund") || !order.get("orderCanRefund").getAsBoolean() || ids == null || ids.size() == 0) {
            throw new Call.Refused(Call.FORBIDDEN, "订单不能退款");
        }
        java.util.List<JsonObject> chosen = new java.util.ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject product = null;
            for (JsonElement item : order.getAsJsonArray("productList")) {
                if (item.getAsJsonObject().get("product_id").getAsLong() == id.getAsLong()) {
                    product = item.getAsJsonObject();
                }
            }
            if (product == null || !product.has("canRefund") || !product.get("canRefund").getAsBoolean()) {
                throw new Call.Refused(Call.FORBIDDEN, "商品不能退款");
            }
            chosen.add(product);
        }
        for (JsonObject product : chosen) {
            product.addProperty("canRefund", false);
        }
        order.addProperty("pay_status", PAY_STATUS_REQUEST_REFUND);
        order.addProperty("orderCanRefund", false);
        return Api.ok(null);
    }

    /** The url of the order's contract page; signing only while the order waits for the student's. */
    private Object contractPage(Call call, boolean sign) {
        JsonObject order = order(call, call.user());
        if (!order.has("contractSignType") || order.get("contractSignType").getAsInt() == 0) {
            throw new Call.Refused(Call.NOT_FOUND, "订单没有合同");
        }
        if (sign && order.get("pay_status").getAsInt() != PAY_STATUS_WAITING_STUDENT_SIGN) {
            throw new Call.Refused(Call.FORBIDDEN, "合同无需签署");
        }
        if (!order.has("contractNo")) {
            order.addProperty("contractNo", call.state().randomHex(8));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "http://" + call.header("Host") + "/mallgo/tk/contract/page?contractNo="
                + order.get("contractNo").getAsString() + (sign ? "&sign=1" : ""));
        return Api.ok(answer);
    }

    /** The contract page: the order's number and products. */
    private Object contract(Call call) {
        JsonObject order = call.state().find("orders", "contractNo", call.need("contractNo"));
        if (order == null) {
            throw new Call.Refused(Call.NOT_FOUND, "合同不存在");
        }
        StringBuilder html = new StringBuilder("<html><body><h1>合同</h1><p>")
                .append(order.get("order_sn").getAsString()).append("</p><ul>");
        for (JsonElement product : order.getAsJsonArray("productList")) {
            html.append("<li>").append(product.getAsJsonObject().get("product_name").getAsString()).append("</li>");
        }
        return new Call.Bytes("text/html; charset=utf-8", html.append("</ul></body></html>")
                .toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Opens a payment request for an unpaid order of the token's user (PayService's flat reply). */
    private Object payment(Call call) {
        JsonObject user = call.user();
        JsonObject order = order(call, user);
        if (order.get("pay_status").getAsInt() != PAY_STATUS_UNPAID) {
            throw new Call.Refused(PAY_REPEAT, "订单已支付");
        }
        State state = call.state();
        String requestId = state.randomHex(8);
        JsonObject payment = new JsonObject();
        payment.addProperty("requestid", requestId);
        payment.add("orderSn", order.get("order_sn"));
        payment.addProperty("provider", call.str("provider"));
        state.list("payments").add(payment);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("requestid", requestId);
        answer.addProperty("action", "WEIXIN".equals(call.str("provider"))
                ? "{\"mweb_url\":[\"http://" + call.header("Host") + "/briretix_mall/wxpay?requestid=" + requestId + "\"]}"
                : "alipay_sdk=stub&requestid=" + requestId);
        return answer;
    }

    /** The payment never completes here: status 2 (not paid) for a known request, code 2 otherwise. */
    private Object checkPay(Call call) {
        call.user();
        JsonObject answer = new JsonObject();
        boolean known = call.state().find("payments", "requestid", call.need("requestid")) != null;
        answer.addProperty("code", known ? 0 : 2);
        answer.addProperty("status", CHECK_NOT_PAID);
        return answer;
    }
}

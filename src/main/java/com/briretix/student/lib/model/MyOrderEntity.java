/*
 * The whole answer of the order list (HttpService.getMyOrder): the envelope's code and msg, and
 * in obj one page of the user's orders. Money is in cents, times in ms.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.http.model.ProductBean;

/**
 * Every field of these types is private with a getter and no setter, except ListBean's three
 * public product fields, so holders of an answer read it but cannot change it through this API.
 */
public class MyOrderEntity {
    private int code;
    private String msg;
    private ObjBean obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        private int total;
        /**
         * The list starts empty, so a newly built ObjBean returns an empty list, not null. getList
         * hands out this same list object, so a caller's changes to it show here.
         */
        private List<ListBean> list = new ArrayList<>();

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Serializable lets an order row travel in an Intent or Bundle. Its TeamOrder and
         * WriteOffInfo are Serializable too, so they go along with it.
         */
        public static class ListBean implements Serializable {
            private int order_id;
            private String order_sn;
            private long date_added;
            private int order_status;
            private int pay_status;
            /**
             * This is in cents: a money_paid of 1999 stands for 19.99 of the main unit.
             */
            private int money_paid;
            private String payment_method;
            private int tcoin_amount;
            private int points;
            /** 1 delivery, 2 electronic voucher (picked up with a write-off). */
            private int shippingType;
            private TeamOrder teamOrder;
            private int contractSignType;
            /** 1: delivered. */
            private int extraStatus;
            private boolean orderCanRefund;
            /**
             * This is read together with shippingType 2, the voucher case that has a write-off.
             */
            private WriteOffInfo writeOffInfo;
            /** How a delivered order (shippingType 1) was shipped; deliveryTime in ms. */
            private String logisticsCompany;
            private String trackingNumber;
            private long deliveryTime;
            /**
             * This starts empty, like ObjBean's list. The product_* fields below are separate
             * public fields with no getters, read and written directly.
             */
            private List<ProductBean> productList = new ArrayList<>();
            /** The product shared from the order (the first one). */
            public int product_id;
            public String product_name;
            public String product_img;

            public int getOrder_id() {
                return order_id;
            }

            public String getOrder_sn() {
                return order_sn;
            }

            public long getDate_added() {
                return date_added;
            }

            public int getOrder_status() {
                return order_status;
            }

            public int getPay_status() {
                return pay_status;
            }

            public int getMoney_paid() {
                return money_paid;
            }

            public String getPayment_method() {
                return payment_method;
            }

            public int getTcoin_amount() {
                return tcoin_amount;
            }

            public int getPoints() {
                return points;
            }

            public int getShippingType() {
                return shippingType;
            }

            public TeamOrder getTeamOrder() {
                return teamOrder;
            }

            public int getContractSignType() {
                return contractSignType;
            }

            public int getExtraStatus() {
                return extraStatus;
            }

            /**
             * The boolean getter takes the "is" prefix of the JavaBean naming, not "get".
             */
            public boolean isOrderCanRefund() {
                return orderCanRefund;
            }

            public WriteOffInfo getWriteOffInfo() {
                return writeOffInfo;
            }

            public String getLogisticsCompany() {
                return logisticsCompany;
            }

            public String getTrackingNumber() {
                return trackingNumber;
            }

            public long getDeliveryTime() {
                return deliveryTime;
            }

            /**
             * This returns the list itself, so changes made through it reach this order.
             */
            public List<ProductBean> getProductList() {
                return productList;
            }
        }

        /** The group-buying order the order belongs to; successTime 0 while the group is not formed. */
        public static class TeamOrder implements Serializable {
            /**
             * As a primitive long, an unset successTime reads 0, the same value that means the
             * group is not yet formed.
             */
            private long successTime;
            private String teamOrderId;

            public long getSuccessTime() {
                return successTime;
            }

            public String getTeamOrderId() {
                return teamOrderId;
            }
        }

        /** How a voucher order is picked up; 0 = no write-off. */
        public static class WriteOffInfo implements Serializable {
            /**
             * As a primitive int, an unset writeOffType reads 0, which counts as no write-off.
             */
            private int writeOffType;

            public int getWriteOffType() {
                return writeOffType;
            }
        }
    }
}

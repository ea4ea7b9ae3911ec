/*
 * One product of a mall order. Prices are in cents (total) and points (totalPoint); status 4 means
 * the course was dropped; sevenDaysRefund 1 means refundable within seven days; containRealItem 1
 * means a physical item is shipped with it.
 */
package cn.briretix.yxt.http.model;

import java.io.Serializable;

public class ProductBean implements Serializable {
    private int product_id;
    private String product_name;
    private String product_img;
    private int total;
    private int totalPoint;
    private int status;
    private int sevenDaysRefund;
    private boolean canRefund;
    private int containRealItem;

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_img() {
        return product_img;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public int getStatus() {
        return status;
    }

    public int getSevenDaysRefund() {
        return sevenDaysRefund;
    }

    public boolean isCanRefund() {
        return canRefund;
    }

    public int getContainRealItem() {
        return containRealItem;
    }
}

/*
 * A coupon of the user: the amount and threshold in cents, which products and users it applies to,
 * whether it stacks, and its validity period (milliseconds).
 */
package cn.briretix.yxt.http.model;

public class CouponsEntity {
    private int price;
    /** 0 no threshold, 1 from limitPrice on. */
    private int useConditionType;
    private int limitPrice;
    /** 0 all products, 1 some. */
    private int applyProductType;
    /** 0 all users, 1 new users, 2 users without an order, 3 chosen users. */
    private int applyUserType;
    /** 1 stacks with other offers. */
    private int useMode;
    private long activeBegin;
    private long activeEnd;

    public int getPrice() {
        return price;
    }

    public int getUseConditionType() {
        return useConditionType;
    }

    public int getLimitPrice() {
        return limitPrice;
    }

    public int getApplyProductType() {
        return applyProductType;
    }

    public int getApplyUserType() {
        return applyUserType;
    }

    public int getUseMode() {
        return useMode;
    }

    public long getActiveBegin() {
        return activeBegin;
    }

    public long getActiveEnd() {
        return activeEnd;
    }
}

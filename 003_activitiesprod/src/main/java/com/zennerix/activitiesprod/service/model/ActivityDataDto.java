/*
 * Holds an activity's click and unique-visitor counts and derives clicks per visitor, returning 0
 * below a minimum visitor count; the ratio is stored in repeatCoupons for the no-argument getter.
 */
package com.zennerix.activitiesprod.service.model;

public class ActivityDataDto {

    private int clicks;
    private int uv;
    private double repeatCoupons;

    public void setUv(int uv) {
        this.uv = uv;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public void setRepeatCoupons(int repeatCoupons) {
        this.repeatCoupons = repeatCoupons;
    }

    public int getUv() {
        return uv;
    }

    public double getRepeatCoupons() {
        return repeatCoupons;
    }

    /**
     * 点击/uv
     * @param dafaultView 最低uv 不满足即为0
     * @return 返回复抵率 --- 表示每个用户点击多少次
     */
    public double getRepeatCoupons(Integer dafaultView) {
        if (uv == 0) {
            return 0;
        }

        // A null minimum throws NullPointerException on unboxing.
        if (uv < dafaultView) {
            return 0;
        }

        // Widening clicks to double avoids integer division: 30 clicks over 12 visitors gives 2.5,
        // not 2.
        repeatCoupons = Double.valueOf(clicks) / uv;
        return repeatCoupons;
    }
}

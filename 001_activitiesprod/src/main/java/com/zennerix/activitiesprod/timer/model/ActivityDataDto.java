/*
 * Holds click, unique-visitor and repeat-coupon counts for an activity, and can derive a
 * percentage of clicks over visitors.
 */
package com.zennerix.activitiesprod.timer.model;

import java.math.BigDecimal;

public class ActivityDataDto {

    private int clicks;
    private int uv;
    private int repeatCoupons;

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

    public int getRepeatCoupons() {
        return repeatCoupons;
    }

    /**
     * Returns null when uv is zero, which avoids a division by zero, or when uv is below the given
     * minimum. Otherwise it rounds clicks/uv half-down to two places, multiplies by 100 and stores
     * the result in repeatCoupons. For example, 37 clicks and 120 uv give 0.308, which rounds to
     * 0.31 and yields 31.
     */
    public Integer getRepeatCoupons(Integer dafaultView){
        if( uv == 0 ){
            return null;
        }
        if(uv < dafaultView){
            return null;
        }

        repeatCoupons = new BigDecimal(clicks).divide( new BigDecimal(uv),2 , BigDecimal.ROUND_HALF_DOWN ).multiply( new BigDecimal(100) ).intValue();
        return repeatCoupons;
    }
}

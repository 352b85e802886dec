/*
 * Picks an activity id at random, in proportion to its weight.
 */
package com.zennerix.activitiesprod.common.utils;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 按权重随机选取活动
 */
public final class ActivityRandomUtils {

    /** 屏蔽 **/
    private ActivityRandomUtils() {}

    /**
     * 按权重随机返回一个活动id，权重不大于0的活动不会被选中；没有正权重时返回null
     */
    public static Long randomByRate(Map<Long, Double> rates) {
        // rates must not be null; an empty map gives a total of 0 and so returns null.
        double total = 0;
        for (Double rate : rates.values()) {
            total += positive(rate);
        }
        if (total <= 0) {
            return null;
        }
        // Chooses a point in [0, total) and walks the entries in the map's iteration order,
        // subtracting each positive weight. For {1: 2.0, 2: -1.0, 3: 3.0}, total is 5; a point of
        // 3.5 becomes 1.5 after id 1, skips id 2, and reaches -1.5 at id 3, so 3 is returned.
        double point = ThreadLocalRandom.current().nextDouble(total);
        Long last = null;
        for (Map.Entry<Long, Double> entry : rates.entrySet()) {
            double rate = positive(entry.getValue());
            if (rate <= 0) {
                continue;
            }
            last = entry.getKey();
            point -= rate;
            if (point < 0) {
                return last;
            }
        }
        // Falls back to the last positively weighted id in case floating-point rounding keeps
        // point from dropping below zero.
        return last;
    }

    /**
     * Null and negative weights count as zero.
     */
    private static double positive(Double rate) {
        return rate == null || rate < 0 ? 0 : rate;
    }
}

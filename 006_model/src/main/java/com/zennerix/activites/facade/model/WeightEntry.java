/*
 * Serializable weight record for one activity, holding a repeat-click rate, a uv count and an
 * intervention factor. Its natural order is by descending score, where score is the repeat-click
 * rate times the factor. getWeight scales only the rate and ignores the factor.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;

/**
 * 活动权重：按 复抵率 x 干预因子 从大到小排序
 */
public class WeightEntry implements Serializable, Comparable<WeightEntry> {

    private static final long serialVersionUID = 1L;

    private Integer activityId;

    private double repeatClicks;

    /**
     * uv is stored and exposed but is not used by getWeight or by the ordering.
     */
    private int uv;

    private Integer interventionFactor;

    /**
     * The no-argument constructor leaves activityId and interventionFactor null and the numbers at
     * 0, and there are no setters to change them.
     */
    public WeightEntry() {
    }

    public WeightEntry(Integer activityId, double repeatClicks, int uv, Integer interventionFactor) {
        this.activityId = activityId;
        this.repeatClicks = repeatClicks;
        this.uv = uv;
        this.interventionFactor = interventionFactor;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public double getRepeatClicks() {
        return repeatClicks;
    }

    public int getUv() {
        return uv;
    }

    public Integer getInterventionFactor() {
        return interventionFactor;
    }

    /**
     * 权重：每百个用户的点击数
     */
    public int getWeight() {
        // Scales by 100 and rounds half up; for example, a rate of 0.237 gives 23.7, which rounds
        // to 24.
        return (int) Math.round(repeatClicks * 100);
    }

    private double score() {
        // A null factor counts as 0, so such entries score 0 and sort after every entry with a
        // positive score.
        return repeatClicks * (interventionFactor == null ? 0 : interventionFactor);
    }

    @Override
    public int compareTo(WeightEntry other) {
        // The arguments are swapped so larger scores come first; for example, 0.5 times 2 = 1.0
        // sorts ahead of 0.8 times 1 = 0.8.
        return Double.compare(other.score(), score());
    }
}

/*
 * Checks that ActivityRandomUtils.randomByRate never returns an id whose weight is 0, and returns
 * null once every weight is 0.
 */
package com.zennerix.activitiesprod.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ActivityRandomUtilsTest {

    @Test
    public void neverPicksZeroWeightAndNullWithoutAnyWeight() {
        Map<Long, Double> rates = new HashMap<>();
        rates.put(1L, 0.0);
        rates.put(2L, 5.0);
        rates.put(3L, 0.0);
        // With only activity 2 weighted, each of 200 draws must return it.
        for (int i = 0; i < 200; i++) {
            assertEquals(Long.valueOf(2L), ActivityRandomUtils.randomByRate(rates));
        }
        rates.put(2L, 0.0);
        assertNull(ActivityRandomUtils.randomByRate(rates));
    }
}
